/*
 * Shows one store's details and map location from string extras on the launching intent, or a
 * no-network screen when the connectivity check fails. On the connected path, onCreate fills the
 * name, hours, address, phone and distance text, adds a marker whose icon depends on the store
 * type, then centres and zooms the camera. It also wires the directions, call, tab-bar, home and
 * close buttons. Coordinates arrive as strings under "lat" and "lon" and are parsed to doubles
 * each time they are used. The header reads member name, balance and since-date from static fields
 * on HomePage, so those are read as they stand when this screen opens.
 */
package com.lorvolor.rewards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Store_Locator_Map extends FragmentActivity {
	/**
	 * Assigned only on the connected path when the "add1" extra is present; otherwise it stays
	 * null.
	 */
	GoogleMap gmaps;
	TextView txt_dis;
	ImageView img_dir,imaView3_call,imageVie3_finish;

	ConnectionDetector connectionDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionDetector=new ConnectionDetector(Store_Locator_Map.this);
		// The connectivity result picks which layout is inflated, so each branch looks up only
		// views that exist in its own layout.
		if(!connectionDetector.isConnectingToInternet()){
			setContentView(R.layout.nonetwork_dialog);
			ImageView close=(ImageView)findViewById(R.id.closee);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
			});
			Button refresh=(Button)findViewById(R.id.refresh);
			refresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Relaunching this same activity runs the connectivity check again in a fresh
					// onCreate, and finish() keeps the offline copy off the back stack.
					Intent refresh=new Intent(Store_Locator_Map.this, Store_Locator_Map.class);
					startActivity(refresh);
					finish();
				}
			});
			Button hme=(Button)findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent refresh=new Intent(Store_Locator_Map.this, HomePage.class);
					startActivity(refresh);
					finish();
				}
			});
		}
		else{

			setContentView(R.layout.activity_store__locator__map);
			txt_dis = (TextView)findViewById(R.id.textView5);
			final Intent intent=getIntent();
			img_dir =(ImageView)findViewById(R.id.img_dir);
			imaView3_call =(ImageView)findViewById(R.id.imaView3);
			imageVie3_finish =(ImageView)findViewById(R.id.imageVie3);
			imageVie3_finish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			TextView txt_hrs=(TextView)findViewById(R.id.textView3);
			final TextView txt_add1=(TextView)findViewById(R.id.textView6);
			final TextView txt_phon=(TextView)findViewById(R.id.textView7);
			// Store fields are filled only when "add1" is present; without it the labels keep
			// their layout text, but the call, tab and close buttons below are still wired.
			if(intent.hasExtra("add1")){
				// Any exception here, such as a missing extra or a non-numeric coordinate, is
				// printed, and the remaining steps of this block (marker, camera, directions
				// listener) are skipped.
				try{


				TextView txt_name=(TextView)findViewById(R.id.textView2);
				txt_name.setText(intent.getStringExtra("store_na"));
				txt_hrs.setText(intent.getStringExtra("stor_hrs"));
				// The second address line is kept only when longer than one character, so "Suite
				// 4" gives four lines, while "" or " " gives "add1", then "city, state zip".
				if(intent.getStringExtra("add2").length()>1){
					txt_add1.setText(intent.getStringExtra("add1")+"\n"+intent.getStringExtra("add2")+"\n"+intent.getStringExtra("city")+", "+intent.getStringExtra("state") +" "+intent.getStringExtra("zip"));
				}	else{
					txt_add1.setText(intent.getStringExtra("add1")+"\n"+intent.getStringExtra("city")+", "+intent.getStringExtra("state") +" "+intent.getStringExtra("zip"));
				}

               txt_phon.setText(intent.getStringExtra("phone"));
				// A "dis" of "2.5" shows "within 2.5 miles"; the value is shown as passed, with no
				// rounding.
				txt_dis.setText("within "+intent.getStringExtra("dis")+" miles");
				gmaps = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
				// Turns on the map's own current-location layer alongside the store marker.
				gmaps.setMyLocationEnabled(true);
				// marker colour depends on the store type
				if(intent.getStringExtra("store_type").equalsIgnoreCase("PARTNER STORE")){
				gmaps.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lon")))).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_green_1)).title(intent.getStringExtra("store_na")));
				}
				if(intent.getStringExtra("store_type").equalsIgnoreCase("OUTLET STORE")){
				gmaps.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lon")))).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_red_1)).title(intent.getStringExtra("store_na")));
				}
				if(intent.getStringExtra("store_type").equalsIgnoreCase("CORPORATE STORE")){
					gmaps.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lon")))).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_blue_1)).title(intent.getStringExtra("store_na")));
				}



				// Centres on the store before the directions listener is set; the same point is
				// centred again below just before the zoom.
				gmaps.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lon")))));
				img_dir.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
					// Passes the raw "lat" and "lon" strings on unchanged, not the parsed doubles.
					startActivity(new Intent(Store_Locator_Map.this, Map_Drive.class).putExtra("lat", intent.getStringExtra("lat")).putExtra("lon", intent.getStringExtra("lon")));
					}
				});
				final LatLng storePosition = new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lon")));
				CameraUpdate center =
						CameraUpdateFactory.newLatLng(storePosition);
				// Zoom level 10 is applied by the animation after the instant centre move, so the
				// map lands on the store first and then zooms in.
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(10);
				gmaps.moveCamera(center);
				gmaps.animateCamera(zoom);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			imaView3_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dials whatever text the phone label currently shows, so without store extras
					// it calls the layout's default text; ACTION_CALL places the call directly and
					// needs the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+txt_phon.getText().toString()));
					startActivity(callIntent);
				}
			});
			txt_phon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+txt_phon.getText().toString()));
					startActivity(callIntent);
				}
			});

			ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
			ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
			ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
			ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
			ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
			// Swaps in this tab's icon so the store locator entry is marked as the current
			// section.
			img_3.setImageResource(R.drawable.storelocator);
			Button hme = (Button) findViewById(R.id.homebtn);

			hme.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Unlike the offline home button, this finishes before starting HomePage; both
					// orders leave this screen off the back stack.
					finish();
					startActivity(new Intent(Store_Locator_Map.this, HomePage.class));

				}
			});
			img_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(Store_Locator_Map.this, RewardCard.class));
				}
			});
			img_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(Store_Locator_Map.this, EarnedReward.class));
				}
			});
			img_3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens StoreLocator on top of this screen rather than returning to an earlier
					// instance.
					startActivity(new Intent(Store_Locator_Map.this, StoreLocator.class));
				}
			});
			img_4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(Store_Locator_Map.this, ShopNow.class));
				}
			});
			img_5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(Store_Locator_Map.this, Preference.class));
				}
			});


			ImageView imageView = (ImageView) findViewById(R.id.txt_cls);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
			TextView txt_name = (TextView) findViewById(R.id.txt_name);
			TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
			// Appends to the label's existing text with a space separator, so the layout text acts
			// as a prefix for the static value.
			txt_mem.append(" " + HomePage.MEMBER_SINCE);
			txt_evb.append(" " + HomePage.EV_BALANCE);
			txt_name.setText("hi, " + HomePage.FIRST_NAME);
		}

	}
}
