package com.lorvolor.rewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rewardserver.RewardServer;

/**
 * The app's start under its host, Robolectric: `mvn -q test -Dtest=AppLauncher`. Starts the server
 * stand-in unless one answers, launches SplashScrren as Android would, lets the splash pass and
 * prints the screen reached with its visible texts. (Not named *Test, so the suite skips it.)
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		RewardServer server = null;
		try (Socket answer = new Socket("127.0.0.1", 443)) {
			System.out.println("Using the server that answers on 127.0.0.1:443");
		} catch (Exception none) {
			server = RewardServer.start("stubs/server/data.xml");
		}
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashScrren.class, launch).setup().get();
		// Two seconds of main-looper time lets the splash's delayed start fire. Before that,
		// getNextStartedActivity returns null.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The screen is built from the class name in the started intent, so any destination the
		// splash picks works.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * A hidden view is skipped together with its subtree. An empty TextView prints its hint in
	 * brackets instead.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
