/*
 * Shows a screen with no input fields that fills the member header from HomePage's static fields
 * and offers only navigation. It has two close icons with different targets, a home button and
 * five bottom-bar icons. It reads no Constants values and passes nothing on.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Missing_Credit_Six extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the other screens in the flow, the layout is inflated with no out-of-memory
		// handling.
		setContentView(R.layout.activity_missing_onl_4);


		TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
		TextView txt_name = (TextView) findViewById(R.id.txt_name);
		TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
		// Each value is appended after the label text that the layout already supplies.
		txt_mem.append(" " + HomePage.MEMBER_SINCE);
		txt_evb.append(" " + HomePage.EV_BALANCE);
		txt_name.setText("hi, " + HomePage.FIRST_NAME);
		ImageView img_cls = (ImageView) findViewById(R.id.txt_cl);
		// The txt_cl icon leads to Missing_Credit_One, while txt_cls below returns to Missing_Credit.
		// Both finish this screen first so it is not left on the back stack.
		img_cls.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent ms = new Intent(Missing_Credit_Six.this,
						Missing_Credit_One.class);
				startActivity(ms);
			}
		});
		ImageView cls = (ImageView) findViewById(R.id.txt_cls);
		cls.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent ms = new Intent(Missing_Credit_Six.this,
						Missing_Credit.class);
				startActivity(ms);
			}
		});
		ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
		ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
		ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
		ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
		ImageView img_5 = (ImageView) findViewById(R.id.imageView5);

		// These icons start their screens without finishing this one, so back returns here.
		img_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Six.this, RewardCard.class));
			}
		});
		img_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Six.this, EarnedReward.class));
			}
		});
		img_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Six.this, StoreLocator.class));
			}
		});
		img_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Six.this, ShopNow.class));
			}
		});
		img_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Six.this, Preference.class));
			}
		});
        // Home finishes this screen first so HomePage does not sit above it on the back stack.
        Button homebtn=(Button)findViewById(R.id.homebtn);
        homebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				finish();
				Intent hme_in_us=new Intent(Missing_Credit_Six.this,HomePage.class);
				startActivity(hme_in_us);
			}
		});
	}
	
}
