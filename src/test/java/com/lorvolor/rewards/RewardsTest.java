/*
 * Walks the earned-reward, coupon, shop and contest screens for several members signed in through
 * HomeTest.home. It checks list rows, the barcode screen a tapped row opens, and the messages
 * shown when a member has no certificates or coupons. It also checks the pages loaded into the web
 * views and the refresh layout each screen shows offline. The row helper draws a list row through
 * its adapter and joins the chosen text fields with bars, and tap clicks a list row and expects a
 * BarCode screen.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RewardsTest extends AppTest {

	/** The texts of a list row, as the list draws it. */
	private static String row(Activity screen, int list, int position, int... fields) {
		ListView view = (ListView) screen.findViewById(list);
		View row = view.getAdapter().getView(position, null, view);
		StringBuilder texts = new StringBuilder();
		for (int field : fields) {
			texts.append(((TextView) row.findViewById(field)).getText()).append('|');
		}
		return texts.toString();
	}

	/**
	 * The row position is passed as both the position and the id of the click.
	 */
	private static BarCode tap(Activity screen, int list, int position) {
		((ListView) screen.findViewById(list)).performItemClick(null, position, position);
		return follow(screen, BarCode.class);
	}

	@Test
	public void earnedRewardsListTheCertificatesAndEachOpensItsOwnBarcode() {
		HomePage home = HomeTest.home("40010001");
		((ListView) home.findViewById(R.id.list)).performItemClick(null, 1, 1);
		// Position 1 of the home list leads to the earned rewards.
		EarnedReward earned = follow(home, EarnedReward.class);
		assertEquals(2, ((ListView) earned.findViewById(R.id.lst_earned)).getAdapter().getCount());
		// Row 0 shows the certificate number and its expiry date.
		assertEquals("RC4001000101|02/28/2031|", row(earned, R.id.lst_earned, 0, R.id.txt_rwd, R.id.txt_rwd_ex));

		// Row 1 must open its own certificate, so the code shown differs from row 0's.
		BarCode barcode = tap(earned, R.id.lst_earned, 1);
		assertEquals("my earned reward", text(barcode, R.id.txt_header));
		assertEquals("5.00", text(barcode, R.id.txt_value));
		assertEquals("RC4001000102", text(barcode, R.id.txt_code));
		assertEquals("expires 01/15/2031", text(barcode, R.id.txt_exp));
		assertEquals("Birthday certificates are valid for one purchase.", text(barcode, R.id.txt_descl));
		// The barcode must be drawn into the image as a bitmap.
		assertNotNull(((BitmapDrawable) ((ImageView) barcode.findViewById(R.id.img_barcode)).getDrawable()).getBitmap());
	}

	@Test
	public void aDecimalBalanceAndARewardWithoutDisclaimerStillOpen() {
		HomeTest.home("40010002");
		EarnedReward earned = open(EarnedReward.class);
		assertEquals("RC4001000202|06/30/2031|", row(earned, R.id.lst_earned, 1, R.id.txt_rwd, R.id.txt_rwd_ex));
		BarCode barcode = tap(earned, R.id.lst_earned, 1);
		assertEquals("RC4001000202", text(barcode, R.id.txt_code));
		// A reward with no disclaimer still opens and leaves the disclaimer field empty.
		assertEquals("", text(barcode, R.id.txt_descl));
	}

	@Test
	public void withoutCertificatesTheBalanceSaysHowFarTheNextRewardIs() {
		HomeTest.home("40010003");
		// Member 40010003 is still short of the next reward, while member 40010004's reward is
		// already on its way, so each gets its own text.
		assertEquals("SO CLOSE!\nYou're just $75 away from\nyour $10 REWARD. Keep shopping.",
				text(open(EarnedReward.class), R.id.txt));
		HomeTest.home("40010004");
		assertEquals("CONGRATS! \nYOUR $10 REWARD IS ON ITS WAY.\nCheck back in a few days to redeem it.",
				text(open(EarnedReward.class), R.id.txt));
	}

	@Test
	public void couponsListOpensTheCouponBarcodeAndTheEarnedRewardsIcon() {
		HomeTest.home("40010001");
		MyCoupons coupons = open(MyCoupons.class);
		// A coupon row shows number, description and expiry.
		assertEquals("MC771002|$15 off a purchase of $75 or more|02/15/2031|",
				row(coupons, R.id.lst_coupons, 1, R.id.txt_coup_no, R.id.txt_coup_des, R.id.txt_coup_exp));
		BarCode barcode = tap(coupons, R.id.lst_coupons, 1);
		assertEquals("my coupon", text(barcode, R.id.txt_header));
		assertEquals("15.00", text(barcode, R.id.txt_value));
		assertEquals("$15 off a purchase of $75 or more", text(barcode, R.id.txt_desc));
		assertEquals("MC771002", text(barcode, R.id.txt_code));
		assertEquals("One coupon per purchase. Excludes gift cards.", text(barcode, R.id.txt_descl));

		// The icon on the coupons screen leads to the earned rewards.
		click(coupons, R.id.imageView2);
		follow(coupons, EarnedReward.class);
	}

	@Test
	public void aCouponWithAnAmpersandAndNoValueOrDisclaimerKeepsItsOwnDetails() {
		HomeTest.home("40010003");
		MyCoupons coupons = open(MyCoupons.class);
		// The ampersand must reach the row as a plain character.
		assertEquals("MC771010|Free cleaning & lace swap|03/31/2031|",
				row(coupons, R.id.lst_coupons, 0, R.id.txt_coup_no, R.id.txt_coup_des, R.id.txt_coup_exp));
		BarCode barcode = tap(coupons, R.id.lst_coupons, 0);
		// A coupon with no value or disclaimer shows both as empty text.
		assertEquals("", text(barcode, R.id.txt_value));
		assertEquals("", text(barcode, R.id.txt_descl));
	}

	@Test
	public void noCouponsSaysSo() {
		HomeTest.home("40010004");
		MyCoupons coupons = open(MyCoupons.class);
		// With no coupons, the no-coupon layout is shown with its message.
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.nocoupen).getVisibility());
		assertEquals("Sorry-you don't have any coupons available right now. Keep shopping and earning!",
				text(coupons, R.id.nocoupentext));
	}

	@Test
	public void shopNowAndWinAFreePairLoadTheirPagesAndTheSetupBannerHidesTheFooter() {
		ShopNow shop = open(ShopNow.class);
		// ShopNow opens without a sign-in; the test checks the last page loaded into its web view
		// and that the footer is visible.
		assertEquals("http://www.shoestore.example/en/home?cid=app_mobilerewards",
				shadowOf((WebView) shop.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.lin_footer).getVisibility());
		// The contest screen loads its own fixed page.
		assertEquals("http://offerpop.com/Contest.psp?c=529029&u=1237397&a=YOUR_APP_ID&p=42018925791&rest=1",
				shadowOf((WebView) open(Olapic.class).findViewById(R.id.webView)).getLastLoadedUrl());

		HomeTest.home("40010001");
		Register login = open(Register.class);
		click(login, R.id.btn_login_reg);
		// The log-in button on Register is expected to reach Setup, whose banner opens ShopNow
		// with the footer hidden.
		Setup setup = follow(login, Setup.class);
		click(setup, R.id.img_banner);
		assertEquals(View.INVISIBLE, follow(setup, ShopNow.class).findViewById(R.id.lin_footer).getVisibility());
	}

	@Test
	public void shopNowResumedAfterTheConnectionDropsShowsTheStoredHeader() {
		HomeTest.home("40010001");
		// The controller drives ShopNow through its lifecycle, so it can be stopped and restarted
		// after the connection drops.
		ActivityController<ShopNow> shop = Robolectric.buildActivity(ShopNow.class).setup();
		offline();
		// Restarting while offline must keep the greeting header from the earlier online run
		// rather than clear it.
		shop.pause().stop().restart().start().resume();
		assertEquals("hi, dana", text(shop.get(), R.id.txt_name));
	}

	@Test
	public void offlineTheScreensShowTheNoNetworkLayout() {
		offline();
		// Each screen opened offline must show a refresh view, and tapping that view starts the
		// same screen again.
		for (Class<? extends Activity> screen : new Class[] { EarnedReward.class, MyCoupons.class, ShopNow.class,
				Olapic.class }) {
			Activity activity = open(screen);
			// The class name serves as the assertion message, naming the screen that lacks the
			// view.
			assertNotNull(screen.getName(), activity.findViewById(R.id.refresh));
			click(activity, R.id.refresh);
			follow(activity, screen);
		}
	}
}
