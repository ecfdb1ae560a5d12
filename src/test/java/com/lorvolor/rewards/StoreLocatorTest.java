/*
 * Exercises the store locator: a zip comes from the device location or is typed in, the search
 * shows the nearest stores in a list and on a map, and a store's screen can place a call or start
 * driving directions. The map screens use a GoogleMap that records its markers in the order they
 * are added, along with its camera, so tests read both back through map. Other tests cover zips
 * with no stores, bad zips, a device with no location, a stopped server, going offline and stale
 * search results. The last test restores a list without its search and requires location updates
 * to stop once that screen is destroyed.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rewardserver.RewardServer;

public class StoreLocatorTest extends AppTest {

	/** Puts the device at a place, as the network provider reports it. */
	private static LocationManager locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		return manager;
	}

	/**
	 * Types the zip and submits, returning the same screen so calls can chain.
	 */
	private static StoreLocator search(StoreLocator locator, String zip) {
		type(locator, R.id.edt_zip, zip);
		click(locator, R.id.btn_submit);
		return locator;
	}

	private static GoogleMap map(android.support.v4.app.FragmentActivity screen) {
		// getMap gives the map of the fragment with id map, so the markers and camera read from it
		// are the ones the screen set.
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void gpsZipFindsTheNearestStoresOnListAndMapAndTheStoreCanBeCalledAndReached() {
		locate(42.3647, -71.1042);
		StoreLocator locator = open(StoreLocator.class);
		// The zip field is filled in from the device location before anything is typed.
		assertEquals("02139", text(locator, R.id.edt_zip));
		click(locator, R.id.btn_submit);

		Store_Locator_List list = follow(locator, Store_Locator_List.class);
		ListView stores = (ListView) list.findViewById(R.id.lst_store);
		assertEquals(3, stores.getAdapter().getCount());
		View first = stores.getAdapter().getView(0, null, stores);
		assertEquals("Kendall Square", ((TextView) first.findViewById(R.id.textView)).getText().toString());
		assertEquals("350 Main St\nCambridge, MA 02142", ((TextView) first.findViewById(R.id.textView2)).getText().toString());
		// Distances are shown to one decimal place with a mi suffix.
		assertEquals("0.9 mi", ((TextView) first.findViewById(R.id.txt_miles)).getText().toString());

		// btn1 switches to the map layout.
		click(list, R.id.btn1);
		assertEquals(View.VISIBLE, list.findViewById(R.id.lin).getVisibility());
		List<Integer> icons = new ArrayList<Integer>();
		for (Marker marker : map(list).getMarkers()) {
			icons.add(marker.getIcon().getResourceId());
		}
		// There is one marker per store, in list order, each with its own colour of icon.
		assertEquals(List.of(R.drawable.map_blue_1, R.drawable.map_red_1, R.drawable.map_green_1), icons);
		// The camera centres on the first store: 42.3625 is the latitude the directions link below
		// gives as that store's destination.
		assertEquals(42.3625, map(list).getCameraPosition().target.latitude, 1e-9);

		stores.performItemClick(null, 0, 0);
		// Tapping a row opens that store's map screen with its hours, its full address and a
		// single marker.
		Store_Locator_Map store = follow(list, Store_Locator_Map.class);
		assertEquals("Kendall Square", text(store, R.id.textView2));
		assertEquals("Mon-Sat 10am-9pm, Sun 11am-6pm", text(store, R.id.textView3));
		assertEquals("350 Main St\nSuite 2\nCambridge, MA 02142", text(store, R.id.textView6));
		assertEquals("within 0.9 miles", text(store, R.id.textView5));
		assertEquals(1, map(store).getMarkers().size());
		// Row 1 opens a second screen with its own address; store still refers to the first
		// screen, so the calls below are about the first store.
		stores.performItemClick(null, 1, 1);
		assertEquals("88 Boylston St\nBoston, MA 02116", text(follow(list, Store_Locator_Map.class), R.id.textView6));

		click(store, R.id.imaView3);
		// The phone icon starts ACTION_CALL with the store's number.
		Intent call = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:617-555-0111", call.getDataString());

		click(store, R.id.img_dir);
		// The directions icon starts Map_Drive; opening Map_Drive with that intent makes it start
		// the maps link, which the application shadow records.
		open(Map_Drive.class, shadowOf(store).getNextStartedActivity());
		Intent drive = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The link runs from the device location set by locate to the store's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=42.3647,-71.1042&daddr=42.3625,-71.0862", drive.getDataString());
	}

	@Test
	public void zipsWithoutStoresUnknownOrEmptyAndNoLocation() {
		StoreLocator locator = open(StoreLocator.class);
		// With no location provider enabled, the screen raises a dialog whose positive button
		// opens the location settings.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(locator).getNextStartedActivity().getAction());

		// Each zip is paired with the dialog it must raise: a known zip with no stores, an unknown
		// zip, and a zip too short to be one.
		String[][] zips = { { "59001", "No Stores found nearby" }, { "12345", "Please enter a valid zip code" },
				{ "021", "Please enter a valid zip code" } };
		for (String[] zip : zips) {
			search(locator, zip[0]);
			assertEquals(zip[1], dialogMessage());
		}
		ShadowAlertDialog.reset();
		// An empty zip raises no dialog and starts nothing.
		search(locator, "");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(locator).getNextStartedActivity());
	}

	@Test
	public void anEarlierSearchDoesNotTurnAZipWithoutStoresIntoAnEmptyList() {
		StoreLocator first = search(open(StoreLocator.class), "02139");
		follow(first, Store_Locator_List.class);

		// As on a device, the screen's requests finish after it has resumed.
		List<Runnable> background = new ArrayList<Runnable>();
		// From here AsyncTasks are held back and run only through run, after the new screen has
		// resumed.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		StoreLocator again = open(StoreLocator.class);
		run(background);
		type(again, R.id.edt_zip, "59001");
		click(again, R.id.btn_submit);
		// The 59001 search must end in the no-stores dialog, not in a list screen built from the
		// earlier 02139 results.
		run(background);
		assertEquals("No Stores found nearby", dialogMessage());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aRefreshAfterTheServerBusyScreenWhileOfflineWaitsForTheNetwork() throws Exception {
		server.stop();
		StoreLocator locator = search(open(StoreLocator.class), "02139");
		// Idling 30 seconds lets the failed search show the server-busy layout with its refresh
		// button.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		offline();
		click(locator, R.id.refresh);
		// Refreshing while offline restarts StoreLocator, which then waits for the network.
		StoreLocator noNetwork = follow(locator, StoreLocator.class);
		online();
		// The server starts again on the original data before the second refresh, which must lead
		// through StoreLocator to the list.
		server = RewardServer.start("stubs/server/data.xml");
		click(noNetwork, R.id.refresh);
		follow(follow(noNetwork, StoreLocator.class), Store_Locator_List.class);
	}

	@Test
	public void aListBroughtBackWithoutItsSearchShowsServerBusyAndLeavingItStopsLocationUpdates() {
		LocationManager manager = locate(42.3647, -71.1042);
		StoreLocator.str_zip = ""; // as when Android brings the list back in a new process
		ActivityController<Store_Locator_List> list = Robolectric.buildActivity(Store_Locator_List.class).setup();
		// With no zip to search, the list shows its busy layout, found here by its close view,
		// once the looper has moved 30 seconds on.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertNotNull(list.get().findViewById(R.id.close));
		// Destroying the list must remove every location listener it registered.
		list.pause().stop().destroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Runs the held tasks one at a time in the order they were queued, idling after each so their
	 * results reach the main thread; the list is checked again each time because a task may queue
	 * more.
	 */
	private static void run(List<Runnable> background) {
		while (!background.isEmpty()) {
			background.remove(0).run();
			idle();
		}
	}
}
