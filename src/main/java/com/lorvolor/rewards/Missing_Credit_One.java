/*
 * Opens a multi-screen flow by asking for a four-character order number, but first checks for a
 * network connection. With no connection at creation, a banner layout replaces the form; its
 * buttons either go home or restart this activity to check again. Otherwise the form restores any
 * earlier entry from Constants.miss_1_str and takes input through a CustomKeyboard instead of the
 * system keyboard. On next it validates the entry, saves it back to Constants and moves on to
 * Missing_Credit_Two. Header text, close, home and bottom-bar icons match the other screens of the
 * flow.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Missing_Credit_One extends Activity {
	Button btn_next;
	EditText edt_reg_no;
	AlertDialog alertDialog;
	/**
	 * Queried only once in onCreate; the layout chosen then stays until the activity is created
	 * again.
	 */
	ConnectionDetector connectionDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionDetector = new ConnectionDetector(this);
		if (!connectionDetector.isConnectingToInternet()) {
			setContentView(R.layout.no_networkbanner);
			ImageView close = (ImageView) findViewById(R.id.closee);
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Close and home both open HomePage and then finish the banner screen.
					Intent refresh = new Intent(Missing_Credit_One.this, HomePage.class);
					startActivity(refresh);
					finish();
				}
			});
			Button refresh = (Button) findViewById(R.id.refresh);
			refresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starting a new Missing_Credit_One and finishing this one runs onCreate
					// again, which repeats the connectivity check.
					Intent refresh = new Intent(Missing_Credit_One.this, Missing_Credit_One.class);
					startActivity(refresh);
					finish();
				}
			});
			Button hme = (Button) findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent refresh = new Intent(Missing_Credit_One.this, HomePage.class);
					startActivity(refresh);
					finish();
				}
			});

		}

		else {

			// An out-of-memory error while inflating is only printed, and setup continues.
			try {

		setContentView(R.layout.ms_enter_one);
			
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		    btn_next = (Button) findViewById(R.id.btn_next);
		    edt_reg_no = (EditText) findViewById(R.id.edt_reg_no);
		    final LinearLayout lin_scroll= (LinearLayout)findViewById(R.id.lin_scroll);
			final LinearLayout lin_footer=(LinearLayout)findViewById(R.id.lin_footer);
			lin_footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {        
			     public void onGlobalLayout() {
			          Rect r = new Rect();
			          lin_scroll.getWindowVisibleDisplayFrame(r);
			          int heightDiff = lin_scroll.getRootView().getHeight() - (r.bottom - r.top);
			          if (heightDiff > 100) {
			            lin_footer.setVisibility(View.GONE);
			          } else {
			            lin_footer.setVisibility(View.VISIBLE);
			          }
			     }
			}); 
			// Restores the earlier entry only when it is longer than one character.
			if (Constants.miss_1_str.length() > 1) {
				edt_reg_no.setText(Constants.miss_1_str);
			}
		   
		    btn_next.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View view) {
		            // Empty text and "0000" both get the "Please Enter Transaction #" alert. Any
		            // other text must be exactly four characters: "123" or "12345" get the 4-digit
		            // alert, while "1234" proceeds.
		            if (edt_reg_no.getText().toString().length() != 0 && !edt_reg_no.getText().toString().equalsIgnoreCase("0000")) {
		                if (edt_reg_no.getText().length() == 4) {
		                    // Saved before finishing, so the entry can be restored when the user
		                    // comes back to this screen.
		                    Constants.miss_1_str = edt_reg_no.getText().toString();
		                    finish();
		                    Intent intent = new Intent(Missing_Credit_One.this, Missing_Credit_Two.class);
		                    startActivity(intent);
		                } else {
		                    alertDialog = new AlertDialog.Builder(Missing_Credit_One.this).create();
		                    alertDialog.setTitle("Error");
		                    alertDialog.setMessage("Please enter 4 digit order #");
		                    alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                        }
		                    });
		                    alertDialog.show();


		                }

		            } else {
		                alertDialog = new AlertDialog.Builder(Missing_Credit_One.this).create();
		                alertDialog.setTitle("Error");
		                alertDialog.setMessage("Please Enter Transaction #");
		                alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    }

		                });
		                alertDialog.show();
		            }
		        }
		    });
		    TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
		    TextView txt_name = (TextView) findViewById(R.id.txt_name);
		    TextView txt_mem = (TextView) findViewById(R.id.txt_mem);

		    txt_mem.append(" " + HomePage.MEMBER_SINCE);
		    txt_evb.append(" " + HomePage.EV_BALANCE);
		    txt_name.setText("hi, " + HomePage.FIRST_NAME);
		    ImageView cls = (ImageView) findViewById(R.id.txt_cls);
		    cls.setOnClickListener(new OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            finish();
		            Intent ms = new Intent(Missing_Credit_One.this, Missing_Credit.class);
		            startActivity(ms);
		        }
		    });
		    // Binds the keyboard view R.id.keyboard, using key layout R.xml.querty, to edt_reg_no;
		    // the touch listener below is what shows it.
		    final CustomKeyboard mCustomKeyboard1 = new CustomKeyboard(this, R.id.keyboard, R.xml.querty);
		    mCustomKeyboard1.registerEditText(R.id.edt_reg_no);
		    edt_reg_no.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            // Switching to TYPE_NULL while the native handler runs lets the touch place
		            // the cursor without opening the system soft keyboard. The original type is
		            // then restored with suggestions turned off.
		            EditText edittext = (EditText) v;
		            int inType = edittext.getInputType(); // Backup the input type
		            edittext.setInputType(InputType.TYPE_NULL);
		            edittext.onTouchEvent(event); // Call native handler
		            edittext.setInputType(inType); // Restore input type
		            edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); // Disable spell check

		            mCustomKeyboard1.showCustomKeyboard(v);

		            // Returning true consumes the touch, so the field gets no further default
		            // handling for it.
		            return true;
		        }
		    });
		    ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
		    ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
		    ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
		    ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
		    ImageView img_5 = (ImageView) findViewById(R.id.imageView5);

		    // Bottom-bar icons start their screens on top of this one without finishing it.
		    img_1.setOnClickListener(new OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            startActivity(new Intent(Missing_Credit_One.this, RewardCard.class));
		        }
		    });
		    img_2.setOnClickListener(new OnClickListener() {


		        public void onClick(View v) {
		            startActivity(new Intent(Missing_Credit_One.this, EarnedReward.class));
		        }
		    });
		    img_3.setOnClickListener(new OnClickListener() {

		        public void onClick(View v) {
		            startActivity(new Intent(Missing_Credit_One.this, StoreLocator.class));
		        }
		    });
		    img_4.setOnClickListener(new OnClickListener() {

		        public void onClick(View v) {
		            startActivity(new Intent(Missing_Credit_One.this, ShopNow.class));
		        }
		    });
		    img_5.setOnClickListener(new OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            startActivity(new Intent(Missing_Credit_One.this, Preference.class));
		        }
		    });
		    final Button homebtn = (Button) findViewById(R.id.homebtn);
		    homebtn.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View paramView) {
		            // Home finishes this screen before opening HomePage.
		            finish();
		            Intent hme_in_us = new Intent(Missing_Credit_One.this, HomePage.class);
		            startActivity(hme_in_us);
		        }
		    });
		}
	}

}
