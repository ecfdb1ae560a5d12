/*
 * Covers the missing-credit claim screens: the in-store chain of one field per step ending in the
 * amount, the online claim form, the after-scan amount screen, the customer-service phone links,
 * and the footer that hides for the keyboard. Steps pass their values on through the Constants
 * miss_ fields, so several tests set those fields directly and open a late step on its own. Server
 * replies are checked through the dialog they show, and the server is stopped and restarted to
 * reach the retry path behind the refresh view.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import rewardserver.RewardServer;

public class MissingCreditTest extends AppTest {

	/**
	 * This is the message for a store number the server can't match; the retry test expects it
	 * both before and after a resend.
	 */
	private static final String STORE = "Please confirm the store number on your receipt. Still not working? Please call customer service at (555) 010-0199";

	/** Fills one step's field and presses next, returning the step it goes on to. */
	private static <T extends Activity> T next(Activity step, int field, String value, Class<T> nextStep) {
		type(step, field, value);
		click(step, R.id.btn_next);
		return follow(step, nextStep);
	}

	/** Picks a day a week ago on the step's date picker, as the user does. */
	private static Calendar pickDate(Activity step) {
		click(step, R.id.img_dates);
		Calendar day = Calendar.getInstance();
		// A week back stays in the past whatever day the test runs.
		day.add(Calendar.DAY_OF_MONTH, -7);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Only the positive button delivers the date to the step, and idle runs what it posts.
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		return day;
	}

	/** Home, "missing credit?", in store, through the steps to the amount. */
	private static Missing_Credit_Five toAmount(String store) {
		HomePage home = HomeTest.home("40010001");
		((ListView) home.findViewById(R.id.list)).performItemClick(null, 5, 5);
		Missing_Credit hub = follow(home, Missing_Credit.class);
		click(hub, R.id.btn_in_store);
		Missing_Credit_One one = follow(hub, Missing_Credit_One.class);
		// Every step's field has the id edt_reg_no, so next fills whatever that step asks for:
		// transaction 4821, register 7, then the store.
		Missing_Credit_Two two = next(one, R.id.edt_reg_no, "4821", Missing_Credit_Two.class);
		Ms_En_Three three = next(two, R.id.edt_reg_no, "7", Ms_En_Three.class);
		Missing_Credit_Four four = next(three, R.id.edt_reg_no, store, Missing_Credit_Four.class);
		Calendar day = pickDate(four);
		// The field shows the picked day as MM/dd/yy, while Next stores it in Constants.miss_4_str
		// as yyyy-MM-dd with noon as the time.
		assertEquals(new SimpleDateFormat("MM/dd/yy").format(day.getTime()), text(four, R.id.edt_dat));
		click(four, R.id.btn_next);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd 12:00:00").format(day.getTime()), Constants.miss_4_str);
		return follow(four, Missing_Credit_Five.class);
	}

	@Test
	public void inStoreClaimGoesThroughEveryStepAndIsAccepted() {
		Missing_Credit_Five five = toAmount("1234");
		type(five, R.id.edt_reg_no, "1234");
		// The amount field reads its digits as cents: typing 1234 shows $12.34.
		assertEquals("$12.34", text(five, R.id.edt_reg_no));
		click(five, R.id.btn_next);
		follow(five, Missing_Credit_Six.class);
	}

	@Test
	public void theSameClaimAgainAndAStoreThatIsNoStoreAreRefused() {
		Missing_Credit_Five five = toAmount("1234");
		String date = Constants.miss_4_str;
		type(five, R.id.edt_reg_no, "1234");
		click(five, R.id.btn_next);
		follow(five, Missing_Credit_Six.class);
		// The earlier steps' values are set back by hand so that a fresh amount step sends exactly
		// the same claim.
		Constants.miss_1_str = "4821";
		Constants.miss_2_str = "7";
		Constants.miss_3_str = "1234";
		Constants.miss_4_str = date;
		Missing_Credit_Five again = open(Missing_Credit_Five.class);
		type(again, R.id.edt_reg_no, "1234");
		click(again, R.id.btn_next);
		assertEquals("We already have this transaction to process if you feel this is an error please call Customer Service at (555) 010-0199",
				dialogMessage());

		// The server doesn't know a store number of 9999, and Ok on the message returns to the
		// store step.
		Constants.miss_3_str = "9999";
		click(again, R.id.btn_next);
		assertEquals(STORE, dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		follow(again, Ms_En_Three.class);
	}

	@Test
	public void eachStepChecksItsFieldAndPrevKeepsEarlierSteps() {
		Missing_Credit_One one = open(Missing_Credit_One.class);
		// 0000 counts as no transaction at all, while 123 fails the four-digit rule.
		String[][] transaction = { { "", "Please Enter Transaction #" }, { "0000", "Please Enter Transaction #" },
				{ "123", "Please enter 4 digit order #" } };
		for (String[] c : transaction) {
			type(one, R.id.edt_reg_no, c[0]);
			click(one, R.id.btn_next);
			assertEquals(c[1], dialogMessage());
		}
		Missing_Credit_Two two = next(one, R.id.edt_reg_no, "4821", Missing_Credit_Two.class);
		type(two, R.id.edt_reg_no, "000");
		click(two, R.id.btn_next);
		assertEquals("Enter the Register #", dialogMessage());
		Ms_En_Three three = next(two, R.id.edt_reg_no, "7", Ms_En_Three.class);
		String[][] store = { { "", "Enter the Store #" }, { "12", "Please enter 4 digit Store #" } };
		for (String[] c : store) {
			type(three, R.id.edt_reg_no, c[0]);
			click(three, R.id.btn_next);
			assertEquals(c[1], dialogMessage());
		}
		// Prev opens the earlier step, which still shows the value entered there.
		click(three, R.id.btn_prev);
		two = follow(three, Missing_Credit_Two.class);
		assertEquals("7", text(two, R.id.edt_reg_no));
		click(two, R.id.btn_prev);
		assertEquals("4821", text(follow(two, Missing_Credit_One.class), R.id.edt_reg_no));

		Missing_Credit_Four four = open(Missing_Credit_Four.class);
		click(four, R.id.btn_next);
		assertEquals("Please Enter the date", dialogMessage());
		Missing_Credit_Five five = open(Missing_Credit_Five.class);
		click(five, R.id.btn_next);
		assertEquals("Enter the order total", dialogMessage());
		// Zero is treated as a missing total, with or without the dollar sign.
		for (String zero : new String[] { "0", "$0" }) {
			type(five, R.id.edt_reg_no, zero);
			click(five, R.id.btn_next);
			assertEquals("Enter the order total", dialogMessage());
		}
	}

	@Test
	public void onlineClaimIsAcceptedOnceAndEmptyFieldsAreRefused() {
		Missing_Credit hub = open(Missing_Credit.class);
		click(hub, R.id.btn_onl);
		Missing_Onl_1 online = follow(hub, Missing_Onl_1.class);
		click(online, R.id.btn_submit);
		assertEquals("Please Enter the order #", dialogMessage());
		type(online, R.id.edt_order, "700123");
		click(online, R.id.btn_submit);
		assertEquals("Please Enter the date", dialogMessage());
		pickDate(online);
		click(online, R.id.btn_submit);
		assertEquals("Enter the order total", dialogMessage());
		type(online, R.id.edt_total, "64.50");
		// The form was opened without going through home, so the member number is set by hand
		// before the submit that is accepted.
		Constants.loy_id = "40010001";
		click(online, R.id.btn_submit);
		follow(online, Missing_Onl_4.class);

		Missing_Onl_1 again = open(Missing_Onl_1.class);
		type(again, R.id.edt_order, "700123");
		// Copying the date text from the first form makes the second claim identical, and the
		// server answers that it already has it.
		type(again, R.id.edt_dat, text(online, R.id.edt_dat));
		type(again, R.id.edt_total, "64.50");
		click(again, R.id.btn_submit);
		assertEquals("We already have this transaction to process if you feel this is an error please call Customer Service at (555) 010-0199",
				dialogMessage());
	}

	@Test
	public void thePhoneIconAndNumberCallCustomerServiceOrDialWithoutTheCallPermission() {
		Missing_Credit hub = open(Missing_Credit.class);
		// With CALL_PHONE granted, both the icon and the number start ACTION_CALL. Without it,
		// they fall back to ACTION_DIAL, and both cases use the same tel: URI.
		for (String action : new String[] { Intent.ACTION_CALL, Intent.ACTION_DIAL }) {
			if (action.equals(Intent.ACTION_CALL)) {
				shadowOf(hub.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
			} else {
				shadowOf(hub.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
			}
			for (int id : new int[] { R.id.img_phone, R.id.textView6 }) {
				click(hub, id);
				Intent call = shadowOf(hub).getNextStartedActivity();
				assertEquals(action, call.getAction());
				assertEquals("tel:18005550100", call.getDataString());
			}
		}
	}

	@Test
	public void aRetryAfterTheServerBusyScreenResubmitsOnlyOnce() throws Exception {
		Constants.loy_id = "40010001";
		Constants.miss_1_str = "4821";
		Constants.miss_2_str = "7";
		Constants.miss_3_str = "9999";
		Constants.miss_4_str = "2026-12-01 12:00:00";
		Missing_Credit_Five five = open(Missing_Credit_Five.class);
		type(five, R.id.edt_reg_no, "1234");
		click(five, R.id.btn_next);
		assertEquals(STORE, dialogMessage());
		// With the server down, the next submit gets no reply, and after 30 s of looper time the
		// refresh view is there.
		server.stop();
		click(five, R.id.btn_next);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		server = RewardServer.start("stubs/server/data.xml");
		// Refresh reopens the amount step, which sends the claim once more and gets the store
		// message again.
		click(five, R.id.refresh);
		follow(five, Missing_Credit_Five.class);
		assertEquals(STORE, dialogMessage());

		ShadowAlertDialog.reset();
		// A plain open sends nothing, so the resend belongs to the refresh path only.
		open(Missing_Credit_Five.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theFooterHidesWhileTheKeyboardIsUp() {
		for (Activity step : new Activity[] { open(Ms_En_Three.class), open(Missing_Credit_Four.class) }) {
			View footer = step.findViewById(R.id.lin_footer);
			int height = step.getWindow().getDecorView().getHeight();
			for (int keyboard : new int[] { 300, 0 }) {
				// A display 300 px shorter than the window is read as the keyboard being up.
				// Dispatching the global layout makes the step compare the heights again, and with
				// no difference the footer shows again.
				shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height - keyboard);
				footer.getViewTreeObserver().dispatchOnGlobalLayout();
				assertEquals(keyboard > 0 ? View.GONE : View.VISIBLE, footer.getVisibility());
			}
		}
	}

	@Test
	public void afterAScanTheAmountIsCheckedAndAResendWithNoReplyOfflineWaitsForTheNetwork() throws Exception {
		Constants.loy_id = "40010001";
		// These values make the server answer with a store message that this screen words
		// differently from STORE.
		Constants.miss_1_str = "9999";
		Constants.miss_2_str = "7";
		Constants.miss_3_str = "4821";
		Constants.miss_4_str = "2026-12-01 12:00:00";
		Aftr_Scan scan = open(Aftr_Scan.class);
		click(scan, R.id.btn_next);
		assertEquals("Enter the order total", dialogMessage());
		type(scan, R.id.edt_reg_no, "$0");
		click(scan, R.id.btn_next);
		assertEquals("Enter the order total", dialogMessage());
		String store = "Please confirm the Store number on your receipt. Still not working? Please call customer service at (800) 555-0100";
		type(scan, R.id.edt_reg_no, "1234");
		click(scan, R.id.btn_next);
		assertEquals(store, dialogMessage());
		server.stop();
		click(scan, R.id.btn_next);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// Refresh while offline still reopens the screen; only after the network and the server
		// are back does a second refresh bring the reply.
		offline();
		click(scan, R.id.refresh);
		scan = follow(scan, Aftr_Scan.class);
		online();
		server = RewardServer.start("stubs/server/data.xml");
		ShadowAlertDialog.reset();
		click(scan, R.id.refresh);
		follow(scan, Aftr_Scan.class);
		assertEquals(store, dialogMessage());
	}
}
