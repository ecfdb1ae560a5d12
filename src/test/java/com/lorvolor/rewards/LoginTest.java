package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void memberLogsInAndHomeShowsTheirDashboard() {
		Register login = open(Register.class);
		type(login, R.id.edt_login_email, "40010001");
		type(login, R.id.edt_login_pwd, "1234");
		click(login, R.id.btn_login);
		assertEquals("Successfully Logged in", dialogMessage());
		SharedPreferences prefs = login.getSharedPreferences("stride_rite", 0);
		assertFalse(prefs.getBoolean("login_req", true));
		assertEquals("40010001", prefs.getString("id", ""));

		press(AlertDialog.BUTTON_POSITIVE);
		HomePage home = follow(login, HomePage.class);
		assertEquals("hi, dana", text(home, R.id.txt_name));
		assertEquals(" 80", text(home, R.id.txt_evb));
		assertEquals(" 01/05/13", text(home, R.id.txt_mem));
		assertEquals("Whitlock", prefs.getString("name", ""));
		assertEquals("02139", prefs.getString("zip", ""));
		assertEquals("1234", prefs.getString("pin", ""));
	}
}
