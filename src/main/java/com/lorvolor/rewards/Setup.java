/*
 * Builds a rewards screen whose layout and targets depend on Constants.reward, on network state
 * and on the intent extras "update", "initial", "noclose" and "Footer", then points each tap at
 * another activity. When Constants.reward is set, connectivity is checked first; offline, only a
 * no-network layout with refresh, close and home is shown. The two online paths repeat the same
 * wiring with small text differences. onResume clears registration data held in static fields of
 * Constants and Reward_Forgot each time this screen returns to the foreground. The back key and
 * the home button both leave for Register or HomePage depending on the extras.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Setup extends Activity {

	/**
	 * These fields are assigned only in the offline branch; the online and non-reward branches
	 * declare local views with the same names.
	 */
	TextView txt_evb, txt_name, txt_mem;
	ConnectionDetector connectionDetector;
	LinearLayout lin_footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionDetector = new ConnectionDetector(Setup.this);
		// With Constants.reward false the setup screen is built without any connectivity check.
		if (Constants.reward) {
			if (connectionDetector.isConnectingToInternet()) {
				// Both layouts must define every id looked up below, since each view is used
				// straight after findViewById.
				if (getIntent().hasExtra("update")) {
					setContentView(R.layout.activity_setup);
				} else {
					setContentView(R.layout.activity_setup_reg);
				}
				ImageView imageView = (ImageView) findViewById(R.id.txt_cls);
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						// Setup is not finished here, so it stays on the back stack under
						// Preference or Register.
						if (getIntent().hasExtra("initial")) {
							startActivity(new Intent(Setup.this, Preference.class));
						}else if (getIntent().hasExtra("update")) {
							startActivity(new Intent(Setup.this, Preference.class));
						}else {
							startActivity(new Intent(Setup.this,Register.class));
						}
					}
				});
				ImageView text_yes = (ImageView) findViewById(R.id.txt_yes);
				ImageView txt_no = (ImageView) findViewById(R.id.txt_no);
				lin_footer = (LinearLayout) findViewById(R.id.lin_footer);
				ImageView img_banner = (ImageView) findViewById(R.id.img_banner);
				// The later checks override this one: an intent carrying both "update" and
				// "initial" ends up with "INITIAL SETUP", not "CHANGE PIN".
				if (getIntent().hasExtra("update")) {
					TextView txt_header = (TextView) findViewById(R.id.txt_header);
					txt_header.setText("CHANGE PIN");
				}else {
					TextView txt_header = (TextView) findViewById(R.id.txt_header);
					txt_header.setText("INITIAL SETUP");
				}
				if (getIntent().hasExtra("initial")) {
					TextView txt_header = (TextView) findViewById(R.id.txt_header);
					txt_header.setText("INITIAL SETUP");
				}

				if (getIntent().hasExtra("noclose")) {
					TextView txt_header = (TextView) findViewById(R.id.txt_header);
					txt_header.setText("INITIAL SETUP");
				}

				txt_no.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// hasExtra tests only that the key is present, so an extra with value ""
						// counts the same as one with "No".
						if (getIntent().hasExtra("noclose")) {
							startActivity(new Intent(Setup.this,
									Register_One.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("Footer", "No")
									.putExtra("noclose", ""));
						} else {
							// Setting Constants.reward here makes the next Setup created in this
							// process take the connectivity-checked branch.
							Constants.reward = true;
							startActivity(new Intent(Setup.this,
									Register_One.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("Footer", "No"));
						}

					}
				});

				TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
				TextView txt_name = (TextView) findViewById(R.id.txt_name);
				TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
				// A name of one character counts as absent: "A" gives length 1, so all three
				// labels are blanked and the banner gets no listener. HomePage.FIRST_NAME must not
				// be null here.
				if (HomePage.FIRST_NAME.length() > 1) {
					txt_name.setText("hi, " + HomePage.FIRST_NAME);
					// append keeps the layout's own label text and adds the value after a space.
					txt_mem.append(" " + HomePage.MEMBER_SINCE);
					txt_evb.append(" " + HomePage.EV_BALANCE);
					img_banner.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							   // Forwarding "Footer" lets ShopNow hide its footer as well, since
							   // ShopNow also tests only for the key.
							   if (getIntent().hasExtra("Footer")) {
									startActivity(new Intent(Setup.this, ShopNow.class)
									.putExtra("Footer", "no"));
							   }else{
								   startActivity(new Intent(Setup.this, ShopNow.class));   
							   }
							
						}
					});
				} else {
					txt_name.setText("");
					txt_mem.setText("");
					txt_evb.setText("");
				}

				TextView txt_b = (TextView) findViewById(R.id.txtb);
				TextView txt_m = (TextView) findViewById(R.id.txt_m);
				if (getIntent().hasExtra("Footer")) {
					// INVISIBLE keeps the footer's space in the layout, while GONE removes the view
					// from the layout. Both branches hide the footer.
					lin_footer.setVisibility(View.INVISIBLE);
					// Only with "Footer" are the two labels and the banner hidden as well.
					txt_b.setVisibility(View.GONE);
					txt_m.setVisibility(View.GONE);
					img_banner.setVisibility(View.GONE);
				} else {
					lin_footer.setVisibility(View.INVISIBLE);
				}
				// Extras are tested in a fixed priority: noclose, then initial, then Footer, then
				// update. Only the first match is forwarded to Reward_Forgot.
				text_yes.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (getIntent().hasExtra("noclose")) {
							startActivity(new Intent(Setup.this,
									Reward_Forgot.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("noclose", "No")
									.putExtra("Footer", ""));
						} else if (getIntent().hasExtra("initial")) {
							startActivity(new Intent(Setup.this,
									Reward_Forgot.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("initial", "No"));
						} else if (getIntent().hasExtra("Footer")) {
							startActivity(new Intent(Setup.this,
									Reward_Forgot.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("Footer", "No"));
						} else if (getIntent().hasExtra("update")) {
							startActivity(new Intent(Setup.this,
									Reward_Forgot.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("update", ""));
						} else {
							startActivity(new Intent(Setup.this,
									Reward_Forgot.class));
						}

					}
				});
				// The five images form a navigation bar; img_4's listener does nothing, so a tap
				// on it stays here.
				ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
				ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
				ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
				ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
				ImageView img_5 = (ImageView) findViewById(R.id.imageView5);

				img_1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(Setup.this, RewardCard.class));
					}
				});

				img_2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(Setup.this, EarnedReward.class));

					}
				});

				img_3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						startActivity(new Intent(Setup.this, StoreLocator.class));

					}
				});

				img_4.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

					}
				});

				img_5.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(Setup.this, Preference.class));

					}
				});

				Button hme = (Button) findViewById(R.id.homebtn);
				hme.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// finish() only marks the activity to close, so the startActivity call
						// after it still runs.
						if (getIntent().hasExtra("noclose")) {
							finish();
							startActivity(new Intent(Setup.this,
									Register.class));
						} else {
							finish();
							startActivity(new Intent(Setup.this,
									HomePage.class));
						}
					}
				});
			} else {
				// Unlike the online path, the three labels are filled without checking the name
				// length, and the balance is prefixed with ": ".
				setContentView(R.layout.nonetwork_dialog);
				ImageView close = (ImageView) findViewById(R.id.closee);

				txt_evb = (TextView) findViewById(R.id.txt_evb);
				txt_name = (TextView) findViewById(R.id.txt_name);
				txt_mem = (TextView) findViewById(R.id.txt_mem);
				txt_mem.setText(" " + HomePage.MEMBER_SINCE);
				txt_evb.setText(": " + HomePage.EV_BALANCE);
				txt_name.setText("hi, " + HomePage.FIRST_NAME);

				close.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The close icon opens HomePage without finishing this screen.
						Intent refresh = new Intent(Setup.this,
								HomePage.class);
						startActivity(refresh);

					}
				});
				Button refresh = (Button) findViewById(R.id.refresh);
				refresh.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The new intent carries none of this screen's extras, so the restarted
						// Setup takes the default layout, header and targets.
						Intent refresh = new Intent(Setup.this,
								Setup.class);
						startActivity(refresh);
						finish();

					}
				});
				Button hme = (Button) findViewById(R.id.homebtn);
				hme.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent refresh = new Intent(Setup.this,
								HomePage.class);
						startActivity(refresh);

					}
				});

			}
		} else {
			// This branch mirrors the online one; it differs in the lowercase header text and the
			// ": " before the balance.
			if (getIntent().hasExtra("update")) {
				setContentView(R.layout.activity_setup);
			} else {
				setContentView(R.layout.activity_setup_reg);
			}
			ImageView imageView = (ImageView) findViewById(R.id.txt_cls);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getIntent().hasExtra("initial")) {
						startActivity(new Intent(Setup.this,
								Preference.class));
					}else if (getIntent().hasExtra("update")) {
						startActivity(new Intent(Setup.this,Preference.class ));
					} else {
						startActivity(new Intent(Setup.this,
								Register.class));

					}
				};
			});
			ImageView text_yes = (ImageView) findViewById(R.id.txt_yes);
			ImageView txt_no = (ImageView) findViewById(R.id.txt_no);
			lin_footer = (LinearLayout) findViewById(R.id.lin_footer);
			ImageView img_banner = (ImageView) findViewById(R.id.img_banner);
			if (getIntent().hasExtra("update")) {
				TextView txt_header = (TextView) findViewById(R.id.txt_header);
				txt_header.setText("CHANGE PIN");
			}else {
				TextView txt_header = (TextView) findViewById(R.id.txt_header);
				txt_header.setText("initial setup");
			}
			if (getIntent().hasExtra("initial")) {
				TextView txt_header = (TextView) findViewById(R.id.txt_header);
				txt_header.setText("initial setup");
			}

			if (getIntent().hasExtra("noclose")) {
				TextView txt_header = (TextView) findViewById(R.id.txt_header);
				txt_header.setText("initial setup");
			}

			txt_no.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (getIntent().hasExtra("noclose")) {
						startActivity(new Intent(Setup.this,
								Register_One.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("Footer", "No")
								.putExtra("noclose", ""));
					} else {
						// Same as the online path: the next Setup will check connectivity before
						// building the screen.
						Constants.reward = true;
						startActivity(new Intent(Setup.this,
								Register_One.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("Footer", "No"));
					}

				}
			});

			TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
			TextView txt_name = (TextView) findViewById(R.id.txt_name);
			TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
			// Same one-character rule as the online path: the name needs at least two characters
			// for the labels and the banner listener.
			if (HomePage.FIRST_NAME.length() > 1) {
				txt_name.setText("hi, " + HomePage.FIRST_NAME);
				txt_mem.append(" " + HomePage.MEMBER_SINCE);
				txt_evb.append(": " + HomePage.EV_BALANCE);
				img_banner.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						   if (getIntent().hasExtra("Footer")) {
								startActivity(new Intent(Setup.this, ShopNow.class)
								.putExtra("Footer", "no"));
						   }else{
							   startActivity(new Intent(Setup.this, ShopNow.class));   
						   }

					}
				});
			} else {
				txt_name.setText("");
				txt_mem.setText("");
				txt_evb.setText("");
			}

			TextView txt_b = (TextView) findViewById(R.id.txtb);
			TextView txt_m = (TextView) findViewById(R.id.txt_m);
			// Both branches leave lin_footer invisible; only "Footer" also removes txt_b, txt_m
			// and the banner.
			if (getIntent().hasExtra("Footer")) {
				lin_footer.setVisibility(View.INVISIBLE);
				txt_b.setVisibility(View.GONE);
				txt_m.setVisibility(View.GONE);
				img_banner.setVisibility(View.GONE);
			} else {
				lin_footer.setVisibility(View.INVISIBLE);
			}
			text_yes.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Same order as the online path: noclose, then initial, then Footer, then
					// update, with only the first match forwarded.
					if (getIntent().hasExtra("noclose")) {
						startActivity(new Intent(Setup.this,
								Reward_Forgot.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("noclose", "No")
								.putExtra("Footer", ""));
					} else if (getIntent().hasExtra("initial")) {
						startActivity(new Intent(Setup.this,
								Reward_Forgot.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("initial", "No"));
					} else if (getIntent().hasExtra("Footer")) {
						startActivity(new Intent(Setup.this,
								Reward_Forgot.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("Footer", "No"));
					} else if (getIntent().hasExtra("update")) {
						startActivity(new Intent(Setup.this,
								Reward_Forgot.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("update", ""));
					} else {
						startActivity(new Intent(Setup.this,
								Reward_Forgot.class));

					}

				}
			});
			ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
			ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
			ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
			ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
			ImageView img_5 = (ImageView) findViewById(R.id.imageView5);

			img_1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Setup.this, RewardCard.class));
				}
			});

			img_2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Setup.this, EarnedReward.class));

				}
			});

			img_3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					startActivity(new Intent(Setup.this, StoreLocator.class));

				}
			});

			img_4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

				}
			});

			img_5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Setup.this, Preference.class));

				}
			});

			Button hme = (Button) findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// noclose sends home to Register instead of HomePage, matching the back key's
					// target when "update" is absent.
					if (getIntent().hasExtra("noclose")) {
						finish();
						startActivity(new Intent(Setup.this,
								Register.class));
					} else {
						finish();
						startActivity(new Intent(Setup.this,
								HomePage.class));
					}
				}
			});
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		// These shared values are reset each time Setup returns to the foreground, so data typed
		// into Register_One or Reward_Forgot is discarded when the user comes back here.
		Constants.first_Name = "";
		Constants.last_Name = "";
		Constants.email = "";
		Constants.confirm_email = "";
		Constants.address_one = "";
		Constants.address_two = "";
		Constants.city = "";
		Constants.zipcodee = "";
		Constants.statee = 0;
		Constants.checkonee = false;
		Constants.checktwoo = false;
		Constants.checkthree = false;
		Reward_Forgot.zip_str = "";
		Reward_Forgot.loy_str = "";
		Reward_Forgot.name_str = "";
		
				
	}
	
	@Override
	public void onBackPressed() {
		// With "update" the screen just closes; otherwise Register is opened first, and
		// super.onBackPressed() then closes this screen in both cases.
		if (getIntent().hasExtra("update")) {
			finish();
		}else{
			
		
		startActivity(new Intent(Setup.this,Register.class));
		}
		super.onBackPressed();
	}

}
