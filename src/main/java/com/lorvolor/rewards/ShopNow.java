/*
 * Shows the store web page in a WebView when a connection is found, or the no-network layout with
 * a navigation bar when none is. onCreate builds one layout or the other and assigns the three
 * header text fields in both. onResume rechecks connectivity with the same detector and, if
 * offline, overwrites those fields from Constants. The offline navigation finishes ShopNow after
 * each launch, while the online navigation leaves it on the back stack. An incoming "Footer" extra
 * hides the footer row in the online layout.
 */
package com.lorvolor.rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShopNow extends Activity {

	Button hme;
	WebView webView;
	ConnectionDetector connectionDetector;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionDetector= new ConnectionDetector(this);
		// The offline layout holds the same navigation ids as the online one, so both branches
		// wire the same five images.
		if (!connectionDetector.isConnectingToInternet()) {
			setContentView(R.layout.nonetwork_dialog);
			ImageView close = (ImageView) findViewById(R.id.closee);
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
			Button refresh = (Button) findViewById(R.id.refresh);
			refresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The restart carries no extras, so a "Footer" passed in earlier is lost.
					Intent refresh = new Intent(ShopNow.this, ShopNow.class);
					startActivity(refresh);
					finish();

				}
			});
			// The hme field is set only here; the online branch uses a local button.
			hme= (Button)findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
			ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
			ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
			ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
			ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
			ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
			
			// img_4 gets its own drawable, and its empty listener keeps ShopNow open when tapped.
			img_4.setImageResource(R.drawable.shopnow1);

			img_1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ShopNow.this, RewardCard.class));
					// Each offline target replaces ShopNow instead of stacking above it.
					finish();
				}
			});

			img_2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ShopNow.this, EarnedReward.class));
					finish();
				}
			});

			img_3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ShopNow.this, StoreLocator.class));
					finish();
				}
			});

			img_4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

				}
			});

			img_5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ShopNow.this, Preference.class));
					finish();

				}
			});
			// These are the fields read by onResume. The online path assigns them too.
			txt_evb = (TextView) findViewById(R.id.txt_evb);
			txt_name = (TextView) findViewById(R.id.txt_name);
			txt_mem = (TextView) findViewById(R.id.txt_mem);
			
		}else{
		setContentView(R.layout.activity_shop_now);
		ImageView txt_cls = (ImageView) findViewById(R.id.txt_cls);
		txt_cls.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				finish();

			}
		});
		webView = (WebView) findViewById(R.id.webView);
		// Scripts may run and may open windows without a user gesture.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl("http://www.shoestore.example/en/home?cid=app_mobilerewards");
		// The client is set after loadUrl and governs the later navigations, keeping tapped links
		// inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		Button hme = (Button) findViewById(R.id.homebtn);
		hme.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Unlike the close icon, home also opens HomePage after closing this screen.
				finish();
				startActivity(new Intent(ShopNow.this, HomePage.class));
			}
		});
		
		// onResume refills these fields if the connection has dropped since.
		txt_evb = (TextView) findViewById(R.id.txt_evb);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_mem = (TextView) findViewById(R.id.txt_mem);
		// Filled without the name-length check Setup applies; append keeps the layout's own label
		// text before the value.
		txt_mem.append(" " + HomePage.MEMBER_SINCE);
		txt_evb.append(" " + HomePage.EV_BALANCE);
		txt_name.setText("hi, " + HomePage.FIRST_NAME);

		TextView txt_b = (TextView) findViewById(R.id.txtb);
		TextView txt_m = (TextView) findViewById(R.id.txt_m);
		LinearLayout lin_footer = (LinearLayout) findViewById(R.id.lin_footer);
		// Any value counts, so the "no" sent by Setup's banner hides the footer row and both
		// labels; without the extra the footer is shown.
		if (getIntent().hasExtra("Footer")) {
			lin_footer.setVisibility(View.INVISIBLE);
			txt_b.setVisibility(View.GONE);
			txt_m.setVisibility(View.GONE);
		} else {
			lin_footer.setVisibility(View.VISIBLE);

		}

		ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
		ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
		ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
		ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
		ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
		
		img_4.setImageResource(R.drawable.shopnow1);

		img_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShopNow.this, RewardCard.class));
			}
		});

		img_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShopNow.this, EarnedReward.class));

			}
		});

		img_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShopNow.this, StoreLocator.class));
			}
		});

		img_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}
		});

		img_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShopNow.this, Preference.class));

			}
		});
		}
	}
	/**
	 * Assigned in both branches of onCreate, so they are set before onResume reads them.
	 */
	TextView txt_evb, txt_name, txt_mem;
	@Override
	protected void onResume() {
		super.onResume();
		// Offline, the labels are replaced from Constants with no prefix: the balance becomes the
		// plain value instead of " " plus the HomePage value.
		if (!connectionDetector.isConnectingToInternet()) {
			txt_mem.setText(""+ Constants.member);
			txt_evb.setText("" + Constants.balance);
			txt_name.setText("hi, " + Constants.name);
		}
	}
}
