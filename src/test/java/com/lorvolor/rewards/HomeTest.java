/*
 * Opens HomePage for a saved member and checks the dashboard values, the barcode file it writes,
 * the banner and the menu rows. It then checks that RewardCard shows the stored barcode with the
 * network off.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTest {

	/**
	 * Saves login_req as false and the given id in the prefs, then opens HomePage.
	 */
	static HomePage home(String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("stride_rite", 0).edit()
				.putBoolean("login_req", false).putString("id", id).commit();
		return open(HomePage.class);
	}

	@Test
	public void homeShowsTheDashboardKeepsTheBarcodeAndOpensEachMenuRow() {
		HomePage home = home("40010001");
		assertEquals("hi, dana", text(home, R.id.txt_name));
		// The leading space is part of the expected text.
		assertEquals(" 80", text(home, R.id.txt_evb));
		assertEquals(" 01/05/13", text(home, R.id.txt_mem));
		File barcode = new File(RuntimeEnvironment.getApplication().getDir("imageDir", Context.MODE_PRIVATE), "profile.jpg");
		assertTrue(barcode.length() > 0);

		ImageView banner = (ImageView) home.findViewById(R.id.img_banner);
		assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
		banner.performClick();
		assertEquals(ShopNow.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Class<?>[] rows = { RewardCard.class, EarnedReward.class, MyCoupons.class, PurchaseHistory.class,
				StoreLocator.class, Missing_Credit.class, Olapic.class };
		ListView list = (ListView) home.findViewById(R.id.list);
		for (int row = 0; row < rows.length; row++) {
			// Row index i must start rows[i]; a null view is enough for the list's click handling.
			list.performItemClick(null, row, row);
			assertEquals(rows[row].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void rewardCardShowsTheNumberAndTheStoredBarcodeOffline() {
		HomePage home = home("40010001");
		click(home, R.id.imageView1);
		// The network goes off before the card opens, so its barcode can only come from the file
		// that home saved.
		offline();
		RewardCard card = follow(home, RewardCard.class);
		assertEquals("40010001", text(card, R.id.txt_card_no));
		assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.img_barcode)).getDrawable()).getBitmap());
	}
}
