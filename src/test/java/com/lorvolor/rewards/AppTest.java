/*
 * Base class for the Robolectric screen tests. It holds the RewardServer each test talks to, plus
 * helpers that open screens, follow the intents they start, type, click and read dialogs. Each
 * helper that acts ends by draining the paused main looper, so replies posted back to the UI
 * thread have run before the test asserts. The network helpers set what ConnectivityManager
 * reports as the active network.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rewardserver.RewardServer;

/**
 * Runs each test against a fresh rewards server stand-in (stubs/server/data.xml), with the app's
 * AsyncTasks run in line, and with the shared statics the screens leave behind cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	RewardServer server;

	@Before
	public void startServer() throws Exception {
		server = RewardServer.start("stubs/server/data.xml");
		// Runs each AsyncTask's background work on the thread that calls execute, so the request
		// is done by the time the following idle runs its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Field f : Constants.class.getFields()) {
			if (!f.getName().equals("url")) {
				// Resets every public field of Constants except url: Strings to "", ints to 0, and
				// any other type to false, which set accepts only for boolean fields.
				f.set(null, f.getType() == String.class ? "" : f.getType() == int.class ? (Object) 0 : false);
			}
		}
		HomePage.FIRST_NAME = HomePage.MEMBER_SINCE = HomePage.LAST_NAME = HomePage.ZIP_CODE = "";
		HomePage.EV_BALANCE = "0";
		EnterPin.loyId = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Opens the screen that the given one started last, checking that it is the expected one. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Takes an intent off the activity's record of started activities, so a later call won't
		// see it again. When nothing was started, next is null and getComponent throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	static void idle() {
		// Runs only the tasks that are already due and does not move the clock, so delayed posts
		// need ShadowLooper.idleMainLooper with a duration.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns the latest dialog even after it was dismissed; the result is null only when no
		// dialog was shown since the last reset.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Presses the latest dialog's button (AlertDialog.BUTTON_POSITIVE and so on). */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static void offline() {
		// A null active network is what the app sees as being offline.
		network(null);
	}

	static void online() {
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void network(NetworkInfo active) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
	}
}
