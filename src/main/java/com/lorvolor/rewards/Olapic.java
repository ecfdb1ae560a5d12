/*
 * Shows an external web page in a JavaScript-enabled WebView, above the shared member header and
 * icon bar. With no connection, onCreate shows a no-network screen whose buttons close, restart or
 * go home. In that case onResume fills the header from Constants. Otherwise the header comes from
 * the static HomePage fields when the screen is created.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Olapic extends Activity
{
	WebView webView;
	TextView txt_name,txt_mem, txt_evb;
	ConnectionDetector connectionDetector;
	Button hme;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		connectionDetector=new ConnectionDetector(this);
		if(!connectionDetector.isConnectingToInternet())
		{
			setContentView(R.layout.nonetwork_dialog);
			ImageView close=(ImageView)findViewById(R.id.closee);
	    	close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unlike the other screens' close button, this one opens HomePage before
					// finishing.
					Intent refresh=new Intent(Olapic.this,HomePage.class);
	    			startActivity(refresh);
	    			finish();
				}
			});
			Button refresh=(Button)findViewById(R.id.refresh);
			refresh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Relaunching reruns the connectivity check in onCreate.
					Intent refresh=new Intent(Olapic.this,Olapic.class);
					startActivity(refresh);
					finish();
				}
			});
			hme=(Button)findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent refresh=new Intent(Olapic.this,HomePage.class);
					startActivity(refresh);
					finish();
				}
			});
			txt_evb = (TextView) findViewById(R.id.txt_evb);
			txt_name = (TextView) findViewById(R.id.txt_name);
			txt_mem = (TextView) findViewById(R.id.txt_mem);
		}
		else
		{
		setContentView(R.layout.activity_olapic);
	 	webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled, and scripts may open windows without a user gesture.
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl("http://offerpop.com/Contest.psp?c=529029&u=1237397&a=YOUR_APP_ID&p=42018925791&rest=1");
		// Links the page follows are loaded in this WebView instead of being handed to another
		// app.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				view.loadUrl(url);
				
				return false;
			}
		});
		Button btn_home = (Button)findViewById(R.id.homebtn);
		btn_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				startActivity(new Intent(Olapic.this,HomePage.class));
			}
		});
		txt_evb = (TextView) findViewById(R.id.txt_evb);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_mem = (TextView) findViewById(R.id.txt_mem);
		// These static values are filled elsewhere. A failed coupon request in MyCoupons clears
		// them to "", which leaves only the labels and greeting.
		txt_mem.append(" "+HomePage.MEMBER_SINCE);
		txt_evb.append(" "+HomePage.EV_BALANCE);
		txt_name.setText("hi, "+HomePage.FIRST_NAME);

		ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
		ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
		ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
		ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
		ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
		ImageView cls=(ImageView)findViewById(R.id.txt_cls);
		cls.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Olapic.this,RewardCard.class));
			}
		});
		img_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Olapic.this,EarnedReward.class));
			}
		});
		img_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Olapic.this,StoreLocator.class));
			}
		});
		img_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Olapic.this,ShopNow.class));
			}
		});
		img_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Olapic.this,Preference.class));
			}
		});
		
	}
		
	}
	
	/**
	 * Refills the header from Constants only when offline. The online header was set once in
	 * onCreate.
	 */
	protected void onResume() 
	{
		super.onResume();
		if(!connectionDetector.isConnectingToInternet())
		{
			txt_mem.setText(""+Constants.member );
			txt_evb.setText(""+Constants.balance);
			txt_name.setText("hi, "+Constants.name );
		}
	}
}
