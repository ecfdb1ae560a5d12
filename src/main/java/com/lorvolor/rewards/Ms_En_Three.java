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
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Store number step of the missing credit flow. The entry is kept in Constants.miss_3_str, so it
 * survives moving back and forward between steps.
 */
public class Ms_En_Three extends Activity {

	Button btn_next, btn_prev;
	AlertDialog alertDialog;
	EditText edt_reg_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.ms_en_three);
		} catch (OutOfMemoryError er) {
			er.printStackTrace();
		}
		btn_next = (Button) findViewById(R.id.btn_next); // Next Button
		btn_prev = (Button) findViewById(R.id.btn_prev); // previous
		edt_reg_no = (EditText) findViewById(R.id.edt_reg_no); // store
																// number
		final LinearLayout lin_scroll = (LinearLayout) findViewById(R.id.lin_scroll);
		final LinearLayout lin_footer = (LinearLayout) findViewById(R.id.lin_footer);

		lin_footer.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Filled with the part of the window not covered by system bars or the
						// soft keypad.
						Rect r = new Rect();
						lin_scroll.getWindowVisibleDisplayFrame(r);
						int screenHeight = lin_scroll.getRootView()
								.getHeight();

						// r.bottom is the position above soft keypad or
						// device button.
						// if keypad is shown, the r.bottom is smaller than that
						// before.
						int keypadHeight = screenHeight - (r.bottom - r.top);

						// The footer is hidden when the computed height is over 100 pixels, and
						// shown otherwise. This listener runs again on every layout pass, so
						// visibility follows each change.
						if (keypadHeight > 100) {
							// keyboard is opened
							lin_footer.setVisibility(View.GONE);

						} else {
							// keyboard is closed
							lin_footer.setVisibility(View.VISIBLE);

						}
					}
				});

		// A saved value is restored only if it is longer than one character, so a single saved
		// character is not put back.
		if (Constants.miss_3_str.length() > 1) {
			edt_reg_no.setText(Constants.miss_3_str);
		}
		// Next Button validates the 4 digit store number and goes to the
		// next step.
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input and the literal "0000" both give the "Enter the Store #" alert. Only
				// after that is the length checked.
				if (edt_reg_no.getText().toString().length() != 0
						&& !edt_reg_no.getText().toString()
								.equalsIgnoreCase("0000")) {
					// Only the length is checked here, so any four characters pass. The value is
					// saved only when this check passes.
					if (edt_reg_no.getText().toString().length() == 4) {
						Constants.miss_3_str = edt_reg_no.getText().toString();
						finish();
						// CLEAR_TOP together with finish() keeps each step as one instance in the
						// task while moving between steps.
						startActivity(new Intent(Ms_En_Three.this,
								Missing_Credit_Four.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

					} else {
						// alert box for invalid store number
						alertDialog = new AlertDialog.Builder(
								Ms_En_Three.this).create();
						alertDialog.setTitle("Error");
						alertDialog.setMessage("Please enter 4 digit Store #");
						// The empty listener means the button only dismisses the alert.
						alertDialog.setButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();
					}
				} else {

					// alert box for Empty data
					alertDialog = new AlertDialog.Builder(Ms_En_Three.this)
							.create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Enter the Store #");
					alertDialog.setButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
				}
			}
		});
		// Previous Button returns to the previous step.
		btn_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The entered store number is not saved on this path. Only Next writes
				// Constants.miss_3_str.
				startActivity(new Intent(Ms_En_Three.this,
						Missing_Credit_Two.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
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
		txt_evb.append(" " + HomePage.EV_BALANCE);
		txt_name.setText("hi, " + HomePage.FIRST_NAME);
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
				startActivity(new Intent(Ms_En_Three.this,
						Missing_Credit.class));
			}
		});

		/**
		 * Custom key board tag start
		 **/
		final CustomKeyboard mCustomKeyboard1 = new CustomKeyboard(this,
				R.id.keyboard, R.xml.querty);
		// The custom keyboard handles input for the store number field only.
		mCustomKeyboard1.registerEditText(R.id.edt_reg_no);
		// EditText
		edt_reg_no.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Make the Custom Keyboard (Edittext widget) does not display
				// the
				// default keyboard(use 3.0 or above)
				EditText edittext = (EditText) v;
				// Clearing the input type and then restoring it, around the forwarded touch,
				// lets the field take focus and move the cursor without opening the system
				// keyboard.
				int inType = edittext.getInputType(); // backup the current
														// input method
				edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
				// The touch is passed to the field by hand because this listener returns true, and
				// the field would not see the event otherwise.
				edittext.onTouchEvent(event);
				edittext.setInputType(inType); // Restore input type
				// Disable suggestions
				edittext.setInputType(edittext.getInputType()
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				// The custom keyboard is shown on every touch event, not only on tap-up.
				mCustomKeyboard1.showCustomKeyboard(v);
				return true; // Consume touch event
			}
		});
		/** Custom key board tag ends **/

		ImageView img_1 = (ImageView) findViewById(R.id.imageView1); // Reward
																		// card
		ImageView img_2 = (ImageView) findViewById(R.id.imageView2); // Earned
																		// rewards
		ImageView img_3 = (ImageView) findViewById(R.id.imageView3); // Store
																		// locator
		ImageView img_4 = (ImageView) findViewById(R.id.imageView4); // Shop
																		// now
		ImageView img_5 = (ImageView) findViewById(R.id.imageView5); // Preference

		img_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Ms_En_Three.this,
						RewardCard.class));
			}
		});

		img_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Ms_En_Three.this,
						EarnedReward.class));
			}
		});

		img_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Ms_En_Three.this,
						StoreLocator.class));
			}
		});
		img_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Ms_En_Three.this,
						ShopNow.class));
			}
		});

		img_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Ms_En_Three.this,
						Preference.class));
			}
		});

		Button homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				startActivity(new Intent(Ms_En_Three.this, HomePage.class));
			}
		});
	}
}
