package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTest {

	/** Types on the login screen's own keypad, as the user does ('<' is the delete key). */
	private static void keypad(Register login, int field, String keys) {
		login.findViewById(field).requestFocus();
		KeyboardView keyboard = (KeyboardView) login.findViewById(R.id.keyboard);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// The listener is fetched by reflection because its getter is not public. This drives the
		// same handler the keys call.
		OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
		for (char c : keys.toCharArray()) {
			listener.onKey(c == '<' ? Keyboard.KEYCODE_DELETE : c, null);
		}
	}

	@Test
	public void memberLogsInAndHomeShowsTheirDashboard() {
		Register login = open(Register.class);
		// Nine digits and then a delete leave "40010001", which shows that delete removes the last
		// digit.
		keypad(login, R.id.edt_login_email, "400100012<");
				keypad(login, R.id.edt_login_pwd, "1234");
		assertEquals("40010001", text(login, R.id.edt_login_email));
		click(login, R.id.btn_login);
		assertEquals("Successfully Logged in", dialogMessage());
		SharedPreferences prefs = login.getSharedPreferences("stride_rite", 0);
		// login_req and id are saved as soon as the login succeeds. Name, zip and the pin hash are
		// saved only after home has loaded.
		assertFalse(prefs.getBoolean("login_req", true));
		assertEquals("40010001", prefs.getString("id", ""));

		press(AlertDialog.BUTTON_POSITIVE);
		HomePage home = follow(login, HomePage.class);
		assertEquals("hi, dana", text(home, R.id.txt_name));
		assertEquals(" 80", text(home, R.id.txt_evb));
		assertEquals(" 01/05/13", text(home, R.id.txt_mem));
		assertEquals("Whitlock", prefs.getString("name", ""));
		assertEquals("02139", prefs.getString("zip", ""));
		assertEquals(SplashScrren.pinHash("40010001", "1234"), prefs.getString("pin", ""));
	}

	@Test
	public void wrongPinUnknownNumberAndEmptyFieldsAreRefused() {
		Register login = open(Register.class);
		// A wrong pin, an unknown number and an empty pin all get the same message, and none of
		// them writes to preferences.
		String[][] tries = { { "40010001", "9999" }, { "49999999", "1234" }, { "40010001", "" } };
		for (String[] attempt : tries) {
			type(login, R.id.edt_login_email, attempt[0]);
			type(login, R.id.edt_login_pwd, attempt[1]);
			click(login, R.id.btn_login);
			assertEquals("Please enter valid Reward & Pin numbers", dialogMessage());
			ShadowAlertDialog.reset();
		}
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.getSharedPreferences("stride_rite", 0).contains("login_req"));
	}

	@Test
	public void aSecondAttemptThatCannotReachTheServerShowsTheBusyBannerNotTheFirstOutcome() {
		Register login = open(Register.class);
		type(login, R.id.edt_login_email, "40010001");
		type(login, R.id.edt_login_pwd, "9999");
		click(login, R.id.btn_login);
		assertEquals("Please enter valid Reward & Pin numbers", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);

		server.stop();
		type(login, R.id.edt_login_pwd, "1234");
		click(login, R.id.btn_login);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertNotNull(login.findViewById(R.id.refresh));
	}

	@Test
	public void offlineShowsTheBannerWhoseRefreshResubmitsTheSavedLogin() {
		// Offline, login shows the banner without sending anything. After going online, refresh
		// restarts Register with the typed pin kept and submits it.
		offline();
		Register login = open(Register.class);
		type(login, R.id.edt_login_email, "40010001");
		type(login, R.id.edt_login_pwd, "1234");
		click(login, R.id.btn_login);
		assertEquals(View.VISIBLE, login.findViewById(R.id.refresh).getVisibility());

		online();
		click(login, R.id.refresh);
		Register again = follow(login, Register.class);
		assertEquals("1234", text(again, R.id.edt_login_pwd));
		assertEquals("Successfully Logged in", dialogMessage());
	}
}
