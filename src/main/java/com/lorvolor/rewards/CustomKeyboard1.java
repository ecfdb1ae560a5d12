package com.lorvolor.rewards;

import android.app.Activity;

/** The CustomKeyboard under the name the two-keypad screens (Reward_Forgot, Reward_ChangePin) use. */
public class CustomKeyboard1 extends CustomKeyboard {

	public CustomKeyboard1(Activity host, int viewid, int layoutid) {
		super(host, viewid, layoutid);
	}
}
