/*
 * Drives Reward_Forgot, where a member identifies with rewards number, last name and zip, through
 * to EnterPin and back to the login screen. It also covers the screen's validation messages and
 * what happens when the server stops answering.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ForgotPinTest extends AppTest {

	/**
	 * Fills the three fields and submits, then returns the same screen so the call can be chained
	 * with follow.
	 */
	private static Reward_Forgot identify(Reward_Forgot forgot, String id, String lastName, String zip) {
		type(forgot, R.id.edt_rwd, id);
		type(forgot, R.id.edt_name, lastName);
		type(forgot, R.id.edt_zip, zip);
		click(forgot, R.id.btn_submit);
		return forgot;
	}

	@Test
	public void forgotPinSetsANewPinThatLogsIn() {
		Register login = open(Register.class);
		click(login, R.id.txt_log_forgot_pwd);
		Reward_Forgot forgot = identify(follow(login, Reward_Forgot.class), "40010001", "whitlock", "02139");

		EnterPin enterPin = follow(forgot, EnterPin.class);
		assertEquals("40010001", enterPin.getIntent().getStringExtra("id"));
		for (int key : new int[] { R.id.five, R.id.six, R.id.seven, R.id.eight }) {
			click(enterPin, key);
		}
		click(enterPin, R.id.submit);
		assertEquals("Your pin has been saved", dialogMessage());
		// The saved prefs keep the last name as it was typed (lower case here) and the zip.
		SharedPreferences prefs = enterPin.getSharedPreferences("stride_rite", 0);
		assertEquals("whitlock", prefs.getString("name", ""));
		assertEquals("02139", prefs.getString("zip", ""));
		press(AlertDialog.BUTTON_POSITIVE);

		// Ok on the saved dialog returns to Register with the rewards number filled in, and the
		// new pin then logs in.
		Register again = follow(enterPin, Register.class);
		assertEquals("40010001", text(again, R.id.edt_login_email));
		type(again, R.id.edt_login_pwd, "5678");
		click(again, R.id.btn_login);
		assertEquals("Successfully Logged in", dialogMessage());
	}

	@Test
	public void aSecondLookupThatCannotReachTheServerOpensNoPinScreen() {
		Reward_Forgot forgot = identify(open(Reward_Forgot.class), "40010001", "whitlock", "02139");
		assertEquals(EnterPin.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());

		// With the server gone, the second lookup starts nothing, and the refresh view shows only
		// after 30 s of looper time have passed.
		server.stop();
		identify(forgot, "40010003", "Nandakumar", "02459");
		assertNull(shadowOf(forgot).getNextStartedActivity());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertNotNull(forgot.findViewById(R.id.refresh));
	}

	@Test
	public void missingFieldsAndAMismatchGetTheirOwnMessages() {
		Reward_Forgot forgot = open(Reward_Forgot.class);
		// Each row fills one more field than the row before. The last row has a zip that doesn't
		// match the member, so the combined message shows.
		String[][] cases = { { "", "", "", "Please enter a valid rewards #" },
				{ "40010001", "", "", "Please enter your last name" },
				{ "40010001", "Whitlock", "", "Please enter a zip code" },
				{ "40010001", "Whitlock", "60614", "Please enter valid Rewards #, last name & zip code" } };
		for (String[] c : cases) {
			identify(forgot, c[0], c[1], c[2]);
			assertEquals(c[3], dialogMessage());
			ShadowAlertDialog.reset();
		}
		assertNull(shadowOf(forgot).getNextStartedActivity());
	}
}
