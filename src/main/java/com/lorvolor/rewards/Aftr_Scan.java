/*
 * Collects an order total as a dollar amount, posts it with other stored transaction fields to a
 * server as an XML request, and reacts to the response code. onCreate checks connectivity and
 * loads either a no-network layout or the entry layout. On the entry layout, the next button turns
 * the amount into a fixed-width string in Constants.miss_5_str and starts Read_Xml. Read_Xml shows
 * a progress dialog and runs readXml off the UI thread, which fills the response and RESPONSE_CODE
 * fields; onPostExecute then routes on the code and schedules a delayed server-busy check. Static
 * Constants fields carry values between instances, and store_flag with ScanAmount lets a restarted
 * instance resend from onResume.
 */
package com.lorvolor.rewards;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Aftr_Scan extends Activity {
	EditText edt_reg_no;
	/**
	 * Both strings are written by readXml on the background thread and read on the UI thread in
	 * onPostExecute and the delayed check.
	 */
	String RESPONSE_CODE="", response = "";
	Button btn_next, hme;
	ProgressDialog progressDialog;
	/**
	 * One error dialog is shared by all error codes; onPostExecute sets its message just before
	 * each show.
	 */
	AlertDialog builder;
	ConnectionDetector connectionDetector;
	/**
	 * The Handler is created with the activity on the main thread, so the delayed server-busy
	 * check runs on the UI thread; onDestroy clears it.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.connectionDetector = new ConnectionDetector(this);
		// The no-network branch never assigns edt_reg_no, and onResume checks for that null.
		if (!this.connectionDetector.isConnectingToInternet()) {
			this.setContentView(R.layout.nonetwork_dialog);
			ImageView close = (ImageView) this.findViewById(R.id.closee);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent refresh = new Intent(Aftr_Scan.this,
							Missing_Credit.class);
					startActivity(refresh);
					Aftr_Scan.this.finish();

				}
			});
			Button refresh = (Button) this.findViewById(R.id.refresh);
			refresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Restarting this activity runs the connectivity check again from onCreate.
					Intent refresh = new Intent(Aftr_Scan.this, Aftr_Scan.class);
					startActivity(refresh);
					Aftr_Scan.this.finish();
				}
			});

			hme = (Button) this.findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent refresh = new Intent(Aftr_Scan.this, HomePage.class);
					startActivity(refresh);
					Aftr_Scan.this.finish();
				}
			});
		} else {
			this.setContentView(R.layout.activity_aftr__scan);
			btn_next = (Button) this.findViewById(R.id.btn_next);
			edt_reg_no = (EditText) this.findViewById(R.id.edt_reg_no);

			builder = new AlertDialog.Builder(this).create();
			builder = new AlertDialog.Builder(this).create();
			builder.setTitle("Error");

			Spannable spanStr = Spannable.Factory.getInstance().newSpannable(
					"Ok");
			// The span ends 0..2 and 0..4 cover the whole of "Ok" and "Call"; AbsoluteSizeSpan
			// with one int argument sizes the text in pixels.
			spanStr.setSpan(
					new ForegroundColorSpan(Color.parseColor("#0082bc")), 0, 2,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spanStr.setSpan(new AbsoluteSizeSpan(34), 0, 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			Spannable spanStr1 = Spannable.Factory.getInstance().newSpannable(
					"Call");
			spanStr1.setSpan(
					new ForegroundColorSpan(Color.parseColor("#0082bc")), 0, 4,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spanStr1.setSpan(new AbsoluteSizeSpan(34), 0, 4,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			builder.setButton(AlertDialog.BUTTON_NEGATIVE, spanStr,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							builder.dismiss();
						}
					});
			builder.setButton(AlertDialog.BUTTON_POSITIVE, spanStr1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// With CALL_PHONE granted the number is called directly; otherwise
							// ACTION_DIAL only opens the dialer with the number filled in.
							Intent callIntent = new Intent(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
									== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
									Uri.parse("tel:(800) 555-0100"));
							startActivity(callIntent);
						}
					});
			/*
			 * Show or hide the footer depending on the visible window frame
			 */
			final LinearLayout lin_scroll = (LinearLayout) findViewById(R.id.lin_scroll);
			final LinearLayout lin_footer = (LinearLayout) findViewById(R.id.lin_footer);
			lin_footer.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							lin_scroll.getWindowVisibleDisplayFrame(r);
							int screenHeight = lin_scroll.getRootView()
									.getHeight();

							// r.bottom is the position above soft keypad or
							// device button.
							// if keypad is shown, the r.bottom is smaller than
							// that before.
							int keypadHeight = screenHeight - (r.bottom - r.top);
							// For example, a root view 1920 pixels high with a visible frame 1800
							// high gives 120, which is over 100, so the footer is hidden while the
							// keypad is up.
							if (keypadHeight > 100) {
								lin_footer.setVisibility(View.GONE);
							} else {
								lin_footer.setVisibility(View.VISIBLE);
							}
						}
					});

			TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
			TextView txt_name = (TextView) findViewById(R.id.txt_name);
			TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
			// These values are read from static HomePage fields, so they show whatever HomePage
			// last stored.
			txt_mem.append(" " + HomePage.MEMBER_SINCE);
			txt_evb.append(" " + HomePage.EV_BALANCE);
			txt_name.setText("hi, " + HomePage.FIRST_NAME);

			Pattern.compile("^([0-9]{0,10})?(\\.[0-9]{0,2})?$");

			edt_reg_no.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Returning false keeps the editor's own handling of the action in place after
					// the keyboard is hidden.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edt_reg_no.getWindowToken(),
								0);
					}
					return false;
				}
			});
			edt_reg_no.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Text already shaped like "$1,234.56" or "$12" is left alone. Any other text
					// is rebuilt from its digits alone: leading zeros are dropped while more than
					// three digits remain, the digits are padded to at least three, and a dot goes
					// before the last two. For example, typing 7 after "$0.12" gives "$0.127",
					// then digits "0127", then "127", then "$1.27". Empty text becomes "$0.00".
					// The setText below fires this watcher again, but the new text matches, so it
					// stops there.
					if (!s.toString()
							.matches(
									"^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
						String userInput = s.toString().replaceAll("[^\\d]", "");
						StringBuilder cashAmountBuilder = new StringBuilder(userInput);

						while (cashAmountBuilder.length() > 3
								&& cashAmountBuilder.charAt(0) == '0') {
							cashAmountBuilder.deleteCharAt(0);
						}
						while (cashAmountBuilder.length() < 3) {
							cashAmountBuilder.insert(0, '0');
						}
						cashAmountBuilder.insert(
								cashAmountBuilder.length() - 2, '.');
						cashAmountBuilder.insert(0, '$');
						edt_reg_no.setText(cashAmountBuilder.toString());
						// The cursor is moved to the end so the next typed digit is appended to
						// the cents.
						Selection.setSelection(edt_reg_no.getText(),
								cashAmountBuilder.toString().length());

					}
				}

			});
			btn_next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String s = edt_reg_no.getText().toString();
					// Both parts keep their markers: dollars still starts with "$" and cents still
					// starts with the dot.
					if (s.contains(".")) {
						String dollars = s.substring(0, s.indexOf("."));
						String cents = s.substring(s.indexOf("."), s.length());

						// dollars still holds the leading "$", so padding it to five characters leaves
						// four whole digits once "$" is removed. For example, "$12.34" gives dollars
						// "$12", which becomes "00$12" and then "0012.34". A lone "$" becomes
						// "0000". Five or more characters are left as they are.
						if (dollars.length() < 5) {
							if (dollars.length() == 4) {
								dollars = "0" + dollars;
							} else if (dollars.length() == 3) {
								dollars = "00" + dollars;
							} else if (dollars.length() == 2) {
								dollars = "000" + dollars;
							} else {
								dollars = "0000";
							}
						}

						String finalAmount = dollars + cents;
						Log.e("final", "" + finalAmount);
						finalAmount = finalAmount.replace("$", "");
						// The check runs on the padded text, so "$0.00" gives dollars "$0", then
						// "000$0", then "0000.00", and the error dialog opens.
						if (finalAmount.equalsIgnoreCase("0000.00")
								|| finalAmount.equalsIgnoreCase("0000.0")) {
							new AlertDialog.Builder(Aftr_Scan.this)
									.setTitle("Error")
									.setMessage("Enter the order total")
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();

						} else {
							// readXml reads this static field as the AMOUNT element, so it has to
							// be set before the task starts.
							Constants.miss_5_str = finalAmount;
							new Read_Xml().execute();
						}

					} else {

						s = edt_reg_no.getText().toString();
						// With no dot, the "$" is dropped, ".00" is added and the result is padded
						// to seven characters. For example, "$5" becomes "0005.00". Text of four or
						// more digits before the suffix is not padded.
						Constants.miss_5_str = s.replace("$", "") + ".00";

						// A length of 3 means nothing was before the suffix; for example, a lone
						// "$" gives ".00", which pads to "0000.00" and then fails the zero check.
						if (Constants.miss_5_str.length() < 7) {
							if (Constants.miss_5_str.length() == 6) {
								Constants.miss_5_str = "0" + Constants.miss_5_str;
							} else if (Constants.miss_5_str.length() == 5) {
								Constants.miss_5_str = "00"
										+ Constants.miss_5_str;
							} else if (Constants.miss_5_str.length() == 4) {
								Constants.miss_5_str = "000"
										+ Constants.miss_5_str;
							} else if (Constants.miss_5_str.length() == 3) {
								Constants.miss_5_str = "0000"
										+ Constants.miss_5_str;
							}
						}

						// The field is rewritten with cents before the zero check, so it shows
						// them even when the error dialog opens. For example, "$5" becomes
						// "$5.00", which matches the watcher's pattern and is not reformatted.
						edt_reg_no.setText(s + ".00");
						if (!Constants.miss_5_str.equalsIgnoreCase("0000.00")) {
							new Read_Xml().execute();
						} else {
							new AlertDialog.Builder(Aftr_Scan.this)
									.setTitle("Error")
									.setMessage("Enter the order total")
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();

						}
					}

				}
			});

			CustomKeyboard mCustomKeyboard1 = new CustomKeyboard(this, R.id.keyboard,
					R.xml.querty);
			mCustomKeyboard1.registerEditText(R.id.edt_reg_no);

			edt_reg_no.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Clearing the input type around the native touch handler lets it place the
					// cursor without bringing up the system keyboard. The type is then restored
					// with suggestions turned off, the custom keyboard is shown, and the event is
					// consumed.
					EditText edittext = (EditText) v;
					int inType = edittext.getInputType(); // Backup the input
															// type
					edittext.setInputType(InputType.TYPE_NULL);
					edittext.onTouchEvent(event); // Call native handler
					edittext.setInputType(inType); // Restore input type
					edittext.setInputType(edittext.getInputType()
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					mCustomKeyboard1.showCustomKeyboard(v);
					return true; // Consume touch event
				}
			});

			ImageView img_cls = (ImageView) findViewById(R.id.txt_cls);
			img_cls.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});

			ImageView cls = (ImageView) findViewById(R.id.txt_cls);
			// Setting a click listener replaces any earlier one on the same view. Only this
			// listener stays on txt_cls, so a tap finishes this screen and opens Missing_Credit.
			cls.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
					startActivity(new Intent(Aftr_Scan.this, Missing_Credit.class));
				}
			});

			ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
			ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
			ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
			ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
			ImageView img_5 = (ImageView) findViewById(R.id.imageView5);

			// These navigation images start other screens without finishing this one, so Back
			// returns here.
			img_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(Aftr_Scan.this, RewardCard.class));
				}
			});
			img_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(Aftr_Scan.this, EarnedReward.class));
				}
			});
			img_3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(Aftr_Scan.this, StoreLocator.class));
				}
			});
			img_4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(Aftr_Scan.this, ShopNow.class));
				}
			});
			img_5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(Aftr_Scan.this, Preference.class));
				}
			});
			Button hme = (Button) findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Home finishes this screen before starting HomePage, so Back from HomePage
					// does not return to it.
					finish();
					startActivity(new Intent(Aftr_Scan.this, HomePage.class));

				}
			});

			edt_reg_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Whatever is appended still passes through the text watcher. For example,
					// "$1.27" plus "$" is reduced back to digits "127" and shown again as "$1.27".
					edt_reg_no.append("$");
				}
			});
			if (edt_reg_no.isEnabled()) {
				Log.e("enb", "enb");
				edt_reg_no.setFocusable(true);
			}
		}

	}

	/**
	 * The filter tests the existing text (dest), not the text as it would be after the edit.
	 * Returning "" rejects the inserted characters and returning null accepts them as typed. With
	 * arguments 5 and 2, the pattern allows up to four characters from digits, comma and "$", then
	 * an optional dot and at most one digit. The empty alternative also matches empty text.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {
		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero,
				int digitsAfterZero) {
			mPattern = Pattern.compile("[0-9,$]{0," + (digitsBeforeZero - 1)
					+ "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher matcher = mPattern.matcher(dest);
			if (!matcher.matches())
				return "";
			return null;
		}

	}

	@Override
	protected void onDestroy() {
		// Dropping all pending callbacks here stops the 30-second check from running after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// store_flag is set by the server-busy Refresh button before the new instance starts. In
		// that case the last amount is restored and the request is sent again without another tap.
		// edt_reg_no is only assigned when the scan layout was loaded in onCreate; without it the
		// flag is kept for the instance that the no-network Refresh starts.
		if (Constants.store_flag && edt_reg_no != null) {
			// Setting the text only restores what is shown. The request sends
			// Constants.miss_5_str, a static field that still holds the amount from the earlier
			// attempt.
			edt_reg_no.setText(Constants.ScanAmount);
			new Read_Xml().execute();
			// Clearing the flag means later resumes of this instance do not send the request
			// again.
			Constants.store_flag = false;
		}
	}

	class Read_Xml extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Each run makes a new dialog and stores it in the shared field, so the delayed check
			// and the success path dismiss the most recent one.
			progressDialog = new ProgressDialog(Aftr_Scan.this);
			progressDialog.setMessage("Loading Please Wait..");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// The network call and the parsing both happen here, off the UI thread. Results come
			// back only through the response and RESPONSE_CODE fields.
			readXml();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// The formatted text is saved so that an instance started from the server-busy
				// Refresh button can show it again in onResume.
				Constants.ScanAmount = edt_reg_no.getText().toString();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_reg_no.getWindowToken(), 0);

				// response and RESPONSE_CODE are fields written by readXml on the background
				// thread. Both are empty if the request throws.
				response = response.trim();
				// With no reply, or a reply of "API DOWN", the progress dialog stays open and the
				// delayed check below dismisses it.
				if ((response.equalsIgnoreCase(""))
						|| (response.length() == 0) || response.equalsIgnoreCase("API DOWN")) {
				} else {
					progressDialog.dismiss();
					// A reply without a RESPONSE_CODE element, or with a code not listed below,
					// dismisses the dialog and shows nothing else.
					if ((RESPONSE_CODE.length() == 0)
							|| RESPONSE_CODE.equalsIgnoreCase("")) {
					} else {
						// S800 moves on to the next screen without finishing this one. Each listed
						// E code shows the shared error dialog with its own message.
						if (RESPONSE_CODE.equalsIgnoreCase("S800")) {
							startActivity(new Intent(Aftr_Scan.this,
									Missing_Credit_Six.class));
						} else if (RESPONSE_CODE.equalsIgnoreCase("E820")) {
							builder.setMessage("We already have this transaction to process if you feel this is an error please call Customer Service at (800) 555-0100");
							builder.show();
						} else if (RESPONSE_CODE.equalsIgnoreCase("E821")) {
							builder.setMessage("Please confirm the Store number on your receipt. Still not working? Please call customer service at (800) 555-0100");
							builder.show();
						} else if (RESPONSE_CODE.equalsIgnoreCase("E828")) {
							builder.setMessage("Please confirm the Store number on your receipt. Still not working? Please call customer service at  (800) 555-0100");
							builder.show();
						} else if (RESPONSE_CODE.equalsIgnoreCase("E819")) {
							builder.setMessage("Invalid Loyatly Id OR Specified Loytly id not asssociated with any of the customer. Still not working? Please call customer service at  (800) 555-0100");
							builder.show();
						}
					}
				}

				// After 30 seconds, show the server busy screen if there is still no response
				// (dropped when the screen closes)
				// This check always runs 30 seconds after the task finishes, whatever the result.
				// It swaps to the server-busy layout only if response is still empty or "API DOWN"
				// at that moment.
				handler.postDelayed(new Runnable() {
					public void run() {
						Log.e("No Service", "No Service");
						response = response.trim();
						if ((response.equalsIgnoreCase(""))
								|| (response.length() == 0) || response.equalsIgnoreCase("API DOWN")) {
							progressDialog.dismiss();
							// The layout of this same activity is replaced, so the entry views set
							// up in onCreate are no longer shown.
							setContentView(R.layout.server_busy);
							ImageView close = (ImageView) findViewById(R.id.close);
							close.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(Aftr_Scan.this,
											Missing_Credit.class);
									startActivity(i);
									Aftr_Scan.this.finish();
								}
							});

							Button refresh = (Button) findViewById(R.id.refresh);
							refresh.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(Aftr_Scan.this,
											Aftr_Scan.class);
									startActivity(i);
									Aftr_Scan.this.finish();
									// The flag is set here, and the new instance's onResume reads
									// and clears it.
									Constants.store_flag = true;
								}
							});

							hme = (Button) findViewById(R.id.homebtn);
							hme.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent refresh = new Intent(Aftr_Scan.this,
											HomePage.class);
									startActivity(refresh);
									Aftr_Scan.this.finish();
								}
							});

						}
					}
				}, 30000);

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	// Escapes characters that would break the XML request
	private static String escapeXml(String value) {
		// A null value is written as the text "null", just as plain string joining would write it.
		if (value == null) {
			return "null";
		}
		// The ampersand is replaced first, so entities added by the later replacements are not
		// escaped a second time. For example, "A&B<" becomes "A&amp;B&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public void readXml() {
		// Every value comes from static Constants fields. AMOUNT holds the padded string built by
		// the next button, for example "0012.34".
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "xsi:noNamespaceSchemaLocation=\"updateMBCustomerMissingCreditsRequest.xsd\">\n"
				+ "<LOYALTY_ID>" + escapeXml(Constants.loy_id) + "</LOYALTY_ID>\n"
				+ "<TRANS_TYPE>STORE_TRANS</TRANS_TYPE>\n"
				+ "<TRANSACTION_LIST>\n" + "<TRANSACTION>\n"
				+ "<TRANSACTION_ID>" + escapeXml(Constants.miss_3_str)
				+ "</TRANSACTION_ID>\n" + "<TRANS_DATE>"
				+ escapeXml(Constants.miss_4_str) + "</TRANS_DATE>\n" + "<REGISTER>"
				+ escapeXml(Constants.miss_2_str) + "</REGISTER>\n"
				+ "<STORE_NUMBER>" + escapeXml(Constants.miss_1_str)
				+ "</STORE_NUMBER>\n" + "<AMOUNT>" + escapeXml(Constants.miss_5_str)
				+ "</AMOUNT>\n" + "</TRANSACTION>\n" + "</TRANSACTION_LIST>\n"
				+ "</REQUEST>\n";

		// The endpoint name is appended to Constants.url, and the whole XML document is sent as
		// the single form parameter XmlInput.
		PostMethod postMethod = new PostMethod(Constants.url
				+ "updateMBCustomerMissingCreditsV2");
		postMethod
				.setRequestHeader("Content-type",
						"application/x-www-form-urlencoded; charset=ISO-8859-1");
		postMethod.setParameter("XmlInput", xml);
		HttpClient httpclient = new HttpClient();
		Log.e("xml", "xml" + xml);

		int result;
		// The code of an earlier reply is cleared, so only this reply's code is acted on.
		RESPONSE_CODE = "";
		try {
			result = httpclient.executeMethod(postMethod);

			Log.v("MainActivity", "RESULT" + result + ":"
					+ postMethod.getResponseBodyAsString());
			// response is set only when executeMethod returns. On an exception it is emptied,
			// which reads as no reply.
			response = String.valueOf(postMethod.getResponseBodyAsString());
		} catch (Exception e2) {
			e2.printStackTrace();
			response = "";
		} finally {
			// release connection
			postMethod.releaseConnection();
		}

		// Parsing runs even after a failed request. A parse failure is printed and leaves
		// RESPONSE_CODE as it was, which is empty unless the code element had already been read.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities in the server response
			try {
				// setFeature can throw when a parser does not support a feature. The error is
				// caught here so that parsing still goes ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception featureError) {
				featureError.printStackTrace();
			}
			SAXParser saxParser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler() {
				// bcode is set at a RESPONSE_CODE start tag and cleared after the first characters
				// callback, so only that first piece of text becomes the code.
				boolean bcode = false;
				boolean bcustomer = false;

				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					System.out.println("Start Element :" + qName);
					// Tag names are compared ignoring case, so "response_code" is treated the same
					// as "RESPONSE_CODE".
					if (qName.equalsIgnoreCase("RESPONSE_CODE")) {
						bcode = true;
					}
					if (qName.equalsIgnoreCase("CUSTOMER_ID")) {
						bcustomer = true;
					}
				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					System.out.println("End Element :" + qName);
				}

				public void characters(char ch[], int start, int length)
						throws SAXException {
					if (bcode) {
						System.out.println("Response Code : "
								+ new String(ch, start, length));
						RESPONSE_CODE = new String(ch, start, length);
						bcode = false;
					}

				}
			};
			saxParser.parse(new InputSource(new StringReader(postMethod
					.getResponseBodyAsString())), handler);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

}
