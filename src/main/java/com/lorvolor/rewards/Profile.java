/*
 * Shows the member profile screen: a JavaScript-enabled WebView loads one fixed page, and the
 * greeting, member-since and balance labels are filled from static fields on HomePage. Five image
 * buttons open other screens on top of this one. The home button closes this screen and opens
 * HomePage, and the close icon only closes it.
 */
package com.lorvolor.rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Profile extends Activity{
	WebView prof_web;
	
	
	 @SuppressLint("SetJavaScriptEnabled") @Override
	 	protected void onCreate(Bundle savedInstanceState) {
	 		super.onCreate(savedInstanceState);
	 		setContentView(R.layout.activity_profile);
	 		prof_web =(WebView) findViewById(R.id.prof_web);
	 		// JavaScript is switched on before loadUrl so the page's scripts run from its first
	 		// load.
	 		prof_web.getSettings().setJavaScriptEnabled(true);
	 		prof_web.loadUrl("https://m.shoeshop.example/mt/www.shoeshop.example/store/SiteController/shoeshop/loginpage?_requestid=391990&un_jtt_redirect?login=member@mail.example");
	 		Button hme = (Button) findViewById(R.id.homebtn);
 			hme.setOnClickListener(new OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					// finish() only marks this screen to close, so the startActivity call after it
 					// still runs.
 					finish();
 					Intent refresh = new Intent(Profile.this, HomePage.class);
 					startActivity(refresh);
 				}
 			});
 			TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
 			TextView txt_name = (TextView) findViewById(R.id.txt_name);
 			TextView txt_mem = (TextView) findViewById(R.id.txt_mem);		
 			// append keeps the label text the layout already holds and adds the value after a
 			// space, while the name label below is replaced outright.
 			txt_mem.append(" "+HomePage.MEMBER_SINCE);
 			txt_evb.append(" "+HomePage.EV_BALANCE);
 			txt_name.setText("hi, "+HomePage.FIRST_NAME);
			ImageView img_1 =(ImageView) findViewById(R.id.imageView1);
			ImageView img_2 =(ImageView) findViewById(R.id.imageView2);
			ImageView img_3 =(ImageView) findViewById(R.id.imageView3);
			ImageView img_4 =(ImageView) findViewById(R.id.imageView4);
			ImageView img_5 =(ImageView) findViewById(R.id.imageView5);
			// These buttons start the next screen without finishing this one, so going back
			// returns here.
			img_1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Profile.this, RewardCard.class));
				}
			});
			img_2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Profile.this, EarnedReward.class));
				}
			});
			img_3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Profile.this, StoreLocator.class));
				}
			});
			img_4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Profile.this, ShopNow.class));
				}
			});
			img_5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Profile.this, Preference.class));
				}
			});
					ImageView cls = (ImageView) findViewById(R.id.txt_cls);
					cls.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unlike the home button, closing opens nothing new and returns to
							// whatever screen lies beneath.
							finish();	
						}
					});

	 	}
	 
}
