/* Stand-in for Google Maps (Play services), which is not served here: just the members the app calls. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The map panel: a plain coloured placeholder view, and the GoogleMap the app draws on. */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	/**
	 * Never null here; the real one could be null.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.rgb(200, 230, 201));
		return view;
	}
}
