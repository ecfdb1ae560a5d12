/*
 * Covers the settings screen and the PIN change flow against the reward server. A member is
 * identified by rewards number, last name and zip, then a new PIN is tapped on a keypad or typed.
 * Results are checked through alert dialogs, later log-ins and stored preferences. Some tests
 * reach the screens from the home page, while others set Constants.loy_id or pass intent extras
 * and open the screens directly. Tests that stop the server idle the main looper for 30 seconds
 * and then expect the refresh layout.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class SettingsTest extends AppTest {

	/**
	 * Signs member 40010001 in and follows the settings icon on the home page to Preference.
	 */
	private static Preference settings() {
		HomePage home = HomeTest.home("40010001");
		click(home, R.id.imageView5);
		return follow(home, Preference.class);
	}

	private static void row(Preference settings, int position) {
		((ListView) settings.findViewById(R.id.lst_pref)).performItemClick(null, position, position);
		// idle lets whatever the tapped row starts finish before the test reads the screen.
		idle();
	}

	/**
	 * Fills the three identity fields and submits; it returns the same screen so a call can chain
	 * straight into follow.
	 */
	private static Reward_ChangePin identify(Reward_ChangePin change, String id, String lastName, String zip) {
		type(change, R.id.edt_rwd, id);
		type(change, R.id.edt_name, lastName);
		type(change, R.id.edt_zip, zip);
		click(change, R.id.btn_submit);
		return change;
	}

	private static String logIn(String pin) {
		// Clearing the recorded dialogs first means the message read afterwards comes from this
		// log-in, not from an earlier dialog.
		ShadowAlertDialog.reset();
		Register login = open(Register.class);
		type(login, R.id.edt_login_email, "40010001");
		type(login, R.id.edt_login_pwd, pin);
		click(login, R.id.btn_login);
		return dialogMessage();
	}

	@Test
	public void changePinSetsTheNewPinForTheNextLogIn() {
		Preference settings = settings();
		row(settings, 0);
		Reward_ChangePin change = identify(follow(settings, Reward_ChangePin.class), "40010001", "Whitlock", "02139");
		Preference_Changepin newPin = follow(change, Preference_Changepin.class);
		// The keys are tapped in this order, so the new PIN is 4321.
		for (int key : new int[] { R.id.four, R.id.three, R.id.two, R.id.one }) {
			click(newPin, key);
		}
		click(newPin, R.id.submit);
		assertEquals("Your pin number updated successfully", dialogMessage());
		// Confirming the success dialog leads back to HomePage.
		press(AlertDialog.BUTTON_POSITIVE);
		follow(newPin, HomePage.class);

		// Afterwards only the new PIN logs in, and the old 1234 is refused.
		assertEquals("Successfully Logged in", logIn("4321"));
		assertEquals("Please enter valid Reward & Pin numbers", logIn("1234"));
	}

	@Test
	public void changePinRefusesMissingFieldsAnotherNumberAMismatchAndShortPins() {
		// Sets the signed-in member directly instead of going through the log-in screen.
		Constants.loy_id = "40010001";
		Reward_ChangePin change = open(Reward_ChangePin.class);
		// Each case gives rewards number, last name and zip, then the dialog it must raise: the
		// first three each lack a field, the fourth names a different member than the one signed
		// in, and the last has a zip that does not match.
		String[][] cases = { { "", "", "", "Please enter a valid rewards #" },
				{ "40010001", "", "", "Please enter your last name" },
				{ "40010001", "Whitlock", "", "Please enter a zip code" },
				{ "40010002", "Ferrell", "60614", "This Rewards Number does not exist with this phone.  Please register!" },
				{ "40010001", "Whitlock", "60614", "Please enter valid Rewards #, last name & zip code" } };
		for (String[] c : cases) {
			identify(change, c[0], c[1], c[2]);
			assertEquals(c[3], dialogMessage());
			// Reset so the next case cannot read this case's dialog.
			ShadowAlertDialog.reset();
		}
		// No case may move on to the PIN screen.
		assertNull(shadowOf(change).getNextStartedActivity());

		// The PIN screen is opened directly with the member id and an empty new_pin extra.
		Preference_Changepin newPin = open(Preference_Changepin.class,
				new Intent().putExtra("id", "40010001").putExtra("new_pin", ""));
		click(newPin, R.id.submit);
		assertEquals("please enter PIN", dialogMessage());
		// A single digit is too short, and that has its own message.
		click(newPin, R.id.seven);
		click(newPin, R.id.submit);
		assertEquals("please enter a 4 digit PIN", dialogMessage());
	}

	@Test
	public void aMemberWithoutAPinIsAskedToCreateOne() {
		Constants.loy_id = "40010002";
		Reward_ChangePin change = identify(open(Reward_ChangePin.class), "40010002", "Ferrell", "60614");
		// Member 40010002 has no PIN yet, so the PIN screen asks for one to be created.
		assertEquals("create a 4 digit PIN", text(follow(change, Preference_Changepin.class), R.id.texView));
	}

	@Test
	public void aLookupThatCannotReachTheServerShowsTheBusyBanner() {
		Constants.loy_id = "40010001";
		Reward_ChangePin change = open(Reward_ChangePin.class);
		// Stopping the server after the screen is up makes the identity lookup fail.
		server.stop();
		identify(change, "40010001", "Whitlock", "02139");
		assertNull(shadowOf(change).getNextStartedActivity());
		// Moving the main looper 30 seconds on lets delayed work run before the refresh view is
		// expected.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertNotNull(change.findViewById(R.id.refresh));
	}

	@Test
	public void aNewPinTheServerRefusesOrNeverGetsIsNeitherConfirmedNorSaved() {
		// 49999999 is an id the server does not know, so the update is refused.
		Preference_Changepin unknown = open(Preference_Changepin.class,
				new Intent().putExtra("id", "49999999").putExtra("new_pin", ""));
		type(unknown, R.id.edt_pin, "4321");
		click(unknown, R.id.submit);
		assertEquals("Your pin number could not be updated", dialogMessage());

		Preference_Changepin newPin = open(Preference_Changepin.class,
				new Intent().putExtra("id", "40010001").putExtra("new_pin", ""));
		click(newPin, R.id.seven);
		click(newPin, R.id.submit);
		// The too-short dialog is kept so the test can check it stays dismissed after the later
		// submit.
		AlertDialog tooShort = ShadowAlertDialog.getLatestAlertDialog();
		press(AlertDialog.BUTTON_POSITIVE);
		type(newPin, R.id.edt_pin, "7531");
		// The server stops just before the valid PIN is submitted, so the request cannot reach it.
		server.stop();
		click(newPin, R.id.submit);
		assertFalse(tooShort.isShowing());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertNotNull(newPin.findViewById(R.id.refresh));
		// A PIN the server never confirmed must not be saved under the pin key.
		assertFalse(newPin.getSharedPreferences("stride_rite", 0).contains("pin"));
	}

	@Test
	public void checkForUpdateVersionAndTheRewardCardIcon() {
		Preference settings = settings();
		row(settings, 1);
		// Row 1 opens the app's store page with ACTION_VIEW.
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.lorvolor.rewards", store.getDataString());

		row(settings, 2);
		// Row 2 swaps the list for the version text, and txt_cls swaps them back.
		assertEquals(View.GONE, settings.findViewById(R.id.lst_pref).getVisibility());
		assertEquals("ANDROID VER 1.0 BUILD A302", text(settings, R.id.version));
		click(settings, R.id.txt_cls);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.lst_pref).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.version).getVisibility());

		// imageView1 leads to the reward card.
		click(settings, R.id.imageView1);
		follow(settings, RewardCard.class);
	}
}
