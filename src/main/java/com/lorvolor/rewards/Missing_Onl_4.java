/*
 * Shows a member header and routes each tap on this screen to another screen. The balance, name
 * and member-since values are read from static fields on HomePage when the screen is created and
 * are not refreshed afterwards. Both close icons end this screen and open Missing_Credit, and the
 * home button ends it and opens HomePage. The five bottom icons open their screens without ending
 * this one.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Missing_Onl_4 extends Activity {

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_missing_onl_4);

		TextView txt_evb = (TextView) findViewById(R.id.txt_evb);// Top header
																	// EV
																	// balance
		TextView txt_name = (TextView) findViewById(R.id.txt_name);// Top
																	// header
																	// welcome
																	// username
																	// message
		TextView txt_mem = (TextView) findViewById(R.id.txt_mem);// Top header
																	// member
																	// since
																	// message
		txt_mem.append(" " + HomePage.MEMBER_SINCE);
		// append keeps the label text from the layout and adds the value after a space, while the
		// greeting below replaces the layout text entirely.
		txt_evb.append(" " + HomePage.EV_BALANCE);
		txt_name.setText("hi, " + HomePage.FIRST_NAME);

		ImageView img_cls = (ImageView) findViewById(R.id.txt_cl); // close
																	// page
		img_cls.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish removes this screen from the back stack, so pressing Back on
				// Missing_Credit does not come back here.
				finish();
				startActivity(new Intent(Missing_Onl_4.this,
						Missing_Credit.class));
			}
		});

		// This second close icon has the same handler as img_cls, so both close controls behave
		// identically.
		ImageView cls = (ImageView) findViewById(R.id.txt_cls); // close
																		// - back
																		// to
																		// missing
																		// credit
																		// page
		cls.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(Missing_Onl_4.this,
						Missing_Credit.class));
			}
		});

		ImageView img_1 = (ImageView) findViewById(R.id.imageView1); // Reward
																		// card
		ImageView img_2 = (ImageView) findViewById(R.id.imageView2); // Earned
																		// rewards
		ImageView img_3 = (ImageView) findViewById(R.id.imageView3); // Store
																		// locator
		ImageView img_4 = (ImageView) findViewById(R.id.imageView4); // Shop
																		// now
		ImageView img_5 = (ImageView) findViewById(R.id.imageView5); // Preference

		// These handlers do not call finish, so Back from the opened screen returns here.
		img_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_4.this, RewardCard.class));
			}
		});

		img_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_4.this,
						EarnedReward.class));
			}
		});

		img_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_4.this,
						StoreLocator.class));
			}
		});
		img_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_4.this, ShopNow.class));
			}
		});

		img_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_4.this,
							Preference.class));	
			}
		});

		Button homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ending this screen before opening HomePage keeps it off the back stack.
				finish();
				startActivity(new Intent(Missing_Onl_4.this, HomePage.class));
			}
		});
	}
}
