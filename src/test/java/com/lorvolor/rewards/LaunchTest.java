/*
 * Launches the app the way the launcher does and checks where the splash leads. With no saved
 * login it goes to the login screen; with one it goes to home or to a new-pin request, depending
 * on whether the saved pin still matches; offline it goes straight home. It also builds every
 * activity that the manifest declares.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class LaunchTest extends AppTest {

	/** Launches the app as Android would and lets the 2 s splash pass. */
	private static Intent launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		SplashScrren splash = Robolectric.buildActivity(SplashScrren.class, launch).setup().get();
		// Nothing starts until the splash delay has passed on the main looper.
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	private static void saveLogin(String pin) {
		RuntimeEnvironment.getApplication().getSharedPreferences("stride_rite", 0).edit()
				.putBoolean("login_req", false).putString("id", "40010001").putString("pin", SplashScrren.pinHash("40010001", pin))
				.putString("name", "Whitlock").putString("zip", "02139").commit();
	}

	@Test
	public void freshInstallGoesFromTheSplashToTheLogIn() {
		assertEquals(Register.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void savedLoginOpensHomeWhileThePinMatchesAndAsksForANewPinOnceItChanged() {
		saveLogin("1234");
		assertEquals(HomePage.class.getName(), launch().getComponent().getClassName());

		// A hash of "9999" no longer matches the member's pin, so the splash asks for a new pin
		// for that id.
		saveLogin("9999");
		Intent next = launch();
		assertEquals(EnterPin.class.getName(), next.getComponent().getClassName());
		assertEquals("40010001", next.getStringExtra("id"));
	}

	@Test
	public void savedLoginOfflineOpensHomeStraightAway() {
		saveLogin("9999");
		offline();
		// Offline, the same mismatching pin still opens home.
		assertEquals(HomePage.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void everyDeclaredActivityOpens() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			// Each activity is built with the default intent, and any exception during setup fails
			// the test.
			Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
		}
	}
}
