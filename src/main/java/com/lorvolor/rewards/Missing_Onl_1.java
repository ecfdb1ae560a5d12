/*
 * Collects an online order number, date and total, posts them as one ONLINE_TRANS missing credit
 * request and routes on the reply's RESPONSE_CODE. The three fields round-trip through Constants,
 * so they survive leaving and returning. Submit copies them out, checks each is non-empty and
 * starts Read_Xml. Read_Xml shows a progress dialog and runs readXml in the background to build
 * the XML, post it and parse the code. Back on the main thread it either moves to Missing_Onl_4,
 * shows the Ok/Call dialog, or swaps in the server-busy layout after 30 seconds when no usable
 * reply came.
 */
package com.lorvolor.rewards;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Missing credit for an online order: order #, order date and order total, kept in
 * Constants.miss_onl_1_str, _2_ (MM/dd/yy as shown) and _3_, then sent as an ONLINE_TRANS claim.
 */
public class Missing_Onl_1 extends Activity {

	EditText edt_order, edt_dat, edt_total;
	AlertDialog builder;
	ProgressDialog progressDialog;
	/**
	 * Both start empty and are set only by readXml in the background, then read in onPostExecute
	 * and in the delayed check; an empty response is what counts as no reply.
	 */
	String response = "", RESPONSE_CODE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_missing_onl_1);
		edt_order = (EditText) findViewById(R.id.edt_order);
		edt_dat = (EditText) findViewById(R.id.edt_dat);
		edt_total = (EditText) findViewById(R.id.edt_total);
		edt_order.setText(Constants.miss_onl_1_str);
		edt_dat.setText(Constants.miss_onl_2_str);
		edt_total.setText(Constants.miss_onl_3_str);

		// The Ok/Call dialog of the E820 and E819 replies, as in Missing_Credit_Five
		builder = new AlertDialog.Builder(Missing_Onl_1.this).create();
		// One dialog is built here and reused; onPostExecute sets the message for each code before
		// showing it.
		builder.setTitle("Error");
		builder.setButton(DialogInterface.BUTTON_NEGATIVE, "Ok", (DialogInterface.OnClickListener) null);
		builder.setButton(DialogInterface.BUTTON_POSITIVE, "Call", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Calls straight away when CALL_PHONE is granted; otherwise it opens the dialer
				// with the number filled in, so the user places the call.
				startActivity(new Intent(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
						? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:(555) 010-0199")));
			}
		});

		OnClickListener pickDate = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Calendar calendar = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(Missing_Onl_1.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						Calendar picked = Calendar.getInstance();
						picked.set(year, monthOfYear, dayOfMonth);
						// monthOfYear is zero-based, as Calendar.set expects, so it is passed
						// through unchanged; the MM/dd/yy text written here is the exact pattern
						// readXml parses back.
						edt_dat.setText(new SimpleDateFormat("MM/dd/yy").format(picked.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				// Blocking descendant focus keeps the picker's inner text fields from taking typed
				// input, so a date comes only from the picker controls.
				datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
				datePickerDialog.show();
				// Only dates within the last year can be picked
				datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				// calendar still holds the moment the listener ran, so subtracting one year gives
				// the lower bound that goes with the upper bound of now.
				calendar.add(Calendar.YEAR, -1);
				datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
			}
		};
		edt_dat.setOnClickListener(pickDate);
		findViewById(R.id.img_dates).setOnClickListener(pickDate);

		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved before validation, so typed values are kept even when an error appears;
				// the checks run in field order and report only the first empty field.
				Constants.miss_onl_1_str = edt_order.getText().toString().trim();
				Constants.miss_onl_2_str = edt_dat.getText().toString().trim();
				Constants.miss_onl_3_str = edt_total.getText().toString().trim();
				if (Constants.miss_onl_1_str.length() == 0) {
					showError("Please Enter the order #");
				} else if (Constants.miss_onl_2_str.length() == 0) {
					showError("Please Enter the date");
				} else if (Constants.miss_onl_3_str.length() == 0) {
					showError("Enter the order total");
				} else {
					// A new task is made per tap, because an AsyncTask instance can run only once.
					new Read_Xml().execute();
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
				startActivity(new Intent(Missing_Onl_1.this, Missing_Credit.class));
			}
		});
		Button homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				startActivity(new Intent(Missing_Onl_1.this, HomePage.class));
			}
		});
		ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
		ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
		ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
		ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
		ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
		img_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_1.this, RewardCard.class));
			}
		});
		img_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_1.this, EarnedReward.class));
			}
		});
		img_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_1.this, StoreLocator.class));
			}
		});
		img_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_1.this, ShopNow.class));
			}
		});
		img_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Onl_1.this, Preference.class));
			}
		});
	}

	private void showError(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(Missing_Onl_1.this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", (DialogInterface.OnClickListener) null);
		alertDialog.show();
	}

	/** Posts the online claim and keeps the reply's RESPONSE_CODE; runs off the main thread. */
	public void readXml() {
		String date = Constants.miss_onl_2_str;
		try {
			// Rewrites the shown MM/dd/yy text as yyyy-MM-dd with the time fixed at 12:00:00; if
			// parsing fails, the shown text is sent unchanged.
			date = new SimpleDateFormat("yyyy-MM-dd 12:00:00").format(new SimpleDateFormat("MM/dd/yy").parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each user value goes through htmlEncode, so characters such as & and < are written as
		// entities inside their tags.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
				+ "\n<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ "\nxsi:noNamespaceSchemaLocation=\"updateMBCustomerMissingCreditsRequest.xsd\">"
				+ "\n<LOYALTY_ID>" + TextUtils.htmlEncode(Constants.loy_id) + "</LOYALTY_ID>"
				+ "\n<TRANS_TYPE>ONLINE_TRANS</TRANS_TYPE>"
				+ "\n<TRANSACTION_LIST>"
				+ "\n<TRANSACTION>"
				+ "\n<TRANSACTION_ID>" + TextUtils.htmlEncode(Constants.miss_onl_1_str) + "</TRANSACTION_ID>"
				+ "\n<TRANS_DATE>" + TextUtils.htmlEncode(date) + "</TRANS_DATE>"
				+ "\n<AMOUNT>" + TextUtils.htmlEncode(Constants.miss_onl_3_str) + "</AMOUNT>"
				+ "\n</TRANSACTION>"
				+ "\n</TRANSACTION_LIST>"
				+ "\n</REQUEST>\n";

		PostMethod method = new PostMethod(Constants.url + "updateMBCustomerMissingCreditsV2");
		// The whole XML document travels as the single form parameter XmlInput of a urlencoded
		// POST.
		method.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
		method.setParameter("XmlInput", xml);
		try {
			int result = new HttpClient().executeMethod(method);
			// String.valueOf means response is never null when onPostExecute trims it.
			response = String.valueOf(method.getResponseBodyAsString());
			Log.v("Missing_Onl_1", "RESULT" + result + ":" + response);
			// A RESPONSE_CODE start tag raises the flag and the next character chunk becomes the
			// code. The flag drops after one chunk, and any later start tag resets it, so text
			// from other elements is not taken.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(response)), new DefaultHandler() {
				boolean bcode = false;

				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					bcode = qName.equalsIgnoreCase("RESPONSE_CODE");
				}

				public void characters(char ch[], int start, int length) throws SAXException {
					if (bcode) {
						RESPONSE_CODE = new String(ch, start, length);
						bcode = false;
					}
				}
			});
		} catch (Exception e) {
			// Network and parse failures are only logged, so response keeps whatever was read,
			// which is still empty if the body never arrived.
			e.printStackTrace();
		} finally {
			// In finally, so the connection is released whether the call and parse succeeded or
			// not.
			method.releaseConnection();
		}
	}

	class Read_Xml extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Missing_Onl_1.this);
			progressDialog.setMessage("Loading Please Wait..");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			readXml();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			response = response.trim();
			// A reply counts only when it is non-empty after trimming and not the literal API
			// DOWN, and only then is the progress dialog dismissed here.
			if (response.length() > 0 && !response.equalsIgnoreCase("API DOWN")) {
				progressDialog.dismiss();
				// S800 clears the three saved fields so the next claim starts blank, then replaces
				// this screen with Missing_Onl_4. E820 and E819 keep the fields and show the
				// shared dialog with its Call button.
				if (RESPONSE_CODE.equalsIgnoreCase("S800")) {
					Constants.miss_onl_1_str = "";
					Constants.miss_onl_2_str = "";
					Constants.miss_onl_3_str = "";
					finish();
					startActivity(new Intent(Missing_Onl_1.this, Missing_Onl_4.class));
				} else if (RESPONSE_CODE.equalsIgnoreCase("E820")) {
					builder.setMessage("We already have this transaction"
							+ " to process if you feel this is an error please call Customer Service at (555) 010-0199");
					builder.show();
				} else if (RESPONSE_CODE.equalsIgnoreCase("E819")) {
					builder.setMessage("Invalid Loyatly Id OR Specified Loytly id not asssociated with any of the customer. Still not working? Please call customer service at " + " (555) 010-0199");
					builder.show();
				}
			}
			// After 30 seconds, show the server busy screen if no response arrived
			new Handler().postDelayed(new Runnable() {
				public void run() {
					response = response.trim();
					// Repeats the test above, so a screen that got a usable reply ignores the
					// timer. Without one, the progress dialog stays up for the full 30 seconds
					// before this runs.
					if (response.length() == 0 || response.equalsIgnoreCase("API DOWN")) {
						progressDialog.dismiss();
						// Swapping the content view discards the form's views, so the buttons
						// below are looked up in the server_busy layout.
						setContentView(R.layout.server_busy);
						findViewById(R.id.close).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								startActivity(new Intent(Missing_Onl_1.this, Missing_Credit.class));
								finish();
							}
						});
						findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Refresh opens a fresh copy of this screen, whose fields come
								// back from Constants, still holding the submitted values.
								startActivity(new Intent(Missing_Onl_1.this, Missing_Onl_1.class));
								finish();
							}
						});
						findViewById(R.id.homebtn).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								startActivity(new Intent(Missing_Onl_1.this, HomePage.class));
								finish();
							}
						});
					}
				}
			}, 30000);
			super.onPostExecute(result);
		}
	}
}
