/*
 * Runs the last step of a multi-screen rewards sign-up: it shows three consent checkboxes and two
 * tappable terms links. When all three boxes are ticked and a connection exists, it builds a
 * request XML from static fields held by Register_One and Register_Two plus the device's Android
 * ID. ReadXML shows a progress dialog, calls readXml on a worker thread to POST that XML and pull
 * RESPONSE_CODE and the loyalty ID from the reply, then routes the user by that code on the main
 * thread. Checkbox states and retry flags live in static Constants fields, so the back button and
 * error-banner refresh buttons hand state to the next instance of this screen.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Register_Three extends Activity {
	/**
	 * HTTP status from executeMethod, written on the worker thread and compared with
	 * HttpStatus.SC_OK in onPostExecute; it keeps its previous value (0 at first) if executeMethod
	 * throws.
	 */
	int result;
	XmlPullParser myparser;
	private XmlPullParserFactory xmlFactoryObject;
	/**
	 * Shared by ReadXML and its delayed Runnable: onPostExecute dismisses it only for a usable
	 * reply, otherwise the Runnable dismisses it after the delay.
	 */
	ProgressDialog pDialog;
	/**
	 * xml is the request body built by the complete button or onResume and read by readXml;
	 * response holds the reply text and RESPONSE_CODE the text parsed from the reply's
	 * RESPONSE_CODE element.
	 */
	String xml, response = "", RESPONSE_CODE;
	ConnectionDetector connectionDetector;
	String first = "HAVE READ AND AGREE TO THE ";
	TextView linkone, linktwo;
	CheckBox one, two, three;
	Button previous, completeregistration;
	AlertDialog alertDialog;
	ImageView clse;
	/**
	 * Filled at the end of onCreate; click handlers and onResume run later, so each request built
	 * here sees the looked-up value.
	 */
	String android_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Records in shared static state that this step has been opened.
		Constants.register_three = true;

		connectionDetector = new ConnectionDetector(this);
		setContentView(R.layout.register_three);

		linkone = (TextView) findViewById(R.id.linktext_one);
		linktwo = (TextView) findViewById(R.id.linktext_two);
		String content = "I " + first.toLowerCase()
				+ "<a href=\"http://www.brand-site.example/en/content?caid=terms\">terms and conditions. *</a>";
		linkone.setLinkTextColor(Color.parseColor("#009483"));

		// Links keep their color but lose the underline
		Spannable s = (Spannable) Html.fromHtml(content);
		// Each URLSpan gets an UnderlineSpan over exactly its start and end, whose updateDrawState
		// switches the underline off; the Spannable cast relies on Html.fromHtml returning a
		// mutable spanned text.
		for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
			s.setSpan(new UnderlineSpan() {
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, s.getSpanStart(u), s.getSpanEnd(u), 0);
		}
		linkone.setText(s);
		// LinkMovementMethod makes the anchor respond to taps; without it the link would be
		// coloured but do nothing when touched.
		linkone.setMovementMethod(LinkMovementMethod.getInstance());

		String content1 = "I have read and agree to the <a href=\"http://www.brand-site.example/en/content?caid=loyalty-terms\">rewards conditions. *</a> ";

		Spannable s1 = (Spannable) Html.fromHtml(content1);
		for (URLSpan u : s1.getSpans(0, s1.length(), URLSpan.class)) {
			s1.setSpan(new UnderlineSpan() {
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, s1.getSpanStart(u), s1.getSpanEnd(u), 0);
		}
		linktwo.setText(s1);
		linktwo.setLinkTextColor(Color.parseColor("#009483"));
		linktwo.setMovementMethod(LinkMovementMethod.getInstance());
		one = (CheckBox) findViewById(R.id.checkone);
		two = (CheckBox) findViewById(R.id.checktwo);
		three = (CheckBox) findViewById(R.id.checkthree);

		// Restores ticks saved by the previous button, so going back and returning keeps the
		// user's choices.
		one.setChecked(Constants.checkonee);
		two.setChecked(Constants.checktwoo);
		three.setChecked(Constants.checkthree);

		previous = (Button) findViewById(R.id.previous);
		completeregistration = (Button) findViewById(R.id.completeregistration);

		previous.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saves each tick in Constants before finishing, because the next instance of this
				// screen reads them in onCreate.
				if (one.isChecked()) {
					Constants.checkonee = true;
				} else {
					Constants.checkonee = false;
				}
				if (two.isChecked()) {
					Constants.checktwoo = true;
				} else {
					Constants.checktwoo = false;
				}
				if (three.isChecked()) {
					Constants.checkthree = true;
				} else {
					Constants.checkthree = false;
				}

				Log.e("Checkone", "Checkone" + Constants.checkonee);
				Log.e("Checktwo", "Checktwo" + Constants.checktwoo);
				Log.e("Checkthree", "Checkthree" + Constants.checkthree);

				Register_Three.this.finish();

			}
		});

		completeregistration.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Offline, the layout is swapped for the no-network banner instead of starting the
				// task.
				if (connectionDetector.isConnectingToInternet()) {

					// The request states Y for terms, rewards and age, so it is built and sent
					// only when all three boxes are ticked.
					if (one.isChecked() && two.isChecked()
							&& three.isChecked()) {

						// Each user-entered value passes through escapeXml so characters such as &
						// or < cannot break the element structure; the fixed contact IDs, country
						// and device type are copied as they stand.
						xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST><REQUEST_DATE>2012-03-13 12:52:16.000</REQUEST_DATE><CUSTOMER><FIRST_NAME>"
								+ escapeXml(Register_One.fnametxt)
								+ "</FIRST_NAME><LAST_NAME>"
								+ escapeXml(Register_One.lnametxt)
								+ "</LAST_NAME><CUSTOMER_ID /><PIN_NO></PIN_NO><LOYALTY_ID></LOYALTY_ID><TERMS_CONDITION>Y</TERMS_CONDITION><REWARDS_CONDITION>Y</REWARDS_CONDITION><OVER_AGE>Y</OVER_AGE><POSTAL_CONTACTS><CONTACT><TO_NAME>"
								+ escapeXml(Register_One.firstlast)
								+ "</TO_NAME><ADDRESS1>"
								+ escapeXml(Register_Two.add1txt)
								+ "</ADDRESS1><ADDRESS2 >"
								+ escapeXml(Register_Two.add2txt)
								+ "</ADDRESS2><CITY>"
								+ escapeXml(Register_Two.citytxt)
								+ "</CITY><STATE>"
								+ escapeXml(Register_Two.state_code)
								+ "</STATE><ZIPCODE>"
								+ escapeXml(Register_Two.zipcodetxt)
								+ "</ZIPCODE><COUNTRY>USA</COUNTRY><CONTACT_MECH_ID>13189</CONTACT_MECH_ID><CUSTOMER_MECH_REFERENCES /><CONTACT_TYPE>PRIMARY_LOCATION</CONTACT_TYPE></CONTACT></POSTAL_CONTACTS><EMAIL_CONTACTS><CONTACT><EMAIL>"
								+ escapeXml(Register_One.emailtxt)
								+ "</EMAIL><CONTACT_MECH_ID>10800</CONTACT_MECH_ID><CUSTOMER_MECH_REFERENCES /><CONTACT_TYPE>PRIMARY_EMAIL</CONTACT_TYPE></CONTACT></EMAIL_CONTACTS><PHONE_CONTACTS><CONTACT><PHONE></PHONE><CONTACT_MECH_ID>P1014069</CONTACT_MECH_ID><CUSTOMER_MECH_REFERENCES /><CONTACT_TYPE>PHONE_HOME</CONTACT_TYPE></CONTACT></PHONE_CONTACTS></CUSTOMER><MOBILE_DEVICE_TYPE>ANDROID</MOBILE_DEVICE_TYPE><MOBILE_DEVICE_ID>"
								+ android_id + "</MOBILE_DEVICE_ID></REQUEST>\n";

						Log.e("xml", xml);

						// Starts the network round trip; its outcome is handled in
						// ReadXML.onPostExecute and the delayed check it posts.
						new ReadXML().execute();

					} else {

						Toast.makeText(getApplicationContext(),
								"Check the field", 3000).show();
					}

				}

				else {

					// The banner replaces this screen's whole layout, so the checkboxes and
					// buttons are no longer shown; leaving needs one of the three banner buttons
					// wired below.
					setContentView(R.layout.no_networkbanner);
					TextView txt_m = (TextView) findViewById(R.id.txt_m);

					txt_m.setVisibility(View.GONE);

					TextView txtb = (TextView) findViewById(R.id.txtb);

					txtb.setVisibility(View.GONE);

					LinearLayout incl = (LinearLayout) findViewById(R.id.footer);
					incl.setVisibility(View.GONE);
					ImageView close = (ImageView) findViewById(R.id.closee);
					close.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent(Register_Three.this,
									Setup.class);
							startActivity(i);
							Register_Three.this.finish();

						}
					});

					Button refresh = (Button) findViewById(R.id.refresh);
					// Refresh restarts this screen and sets regnet_flag; the new instance's
					// onResume sees the flag and resends. Setting it after finish still works,
					// because that onResume runs on the main thread after this handler returns.
					refresh.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent(Register_Three.this,
									Register_Three.class);
							startActivity(i);
							Register_Three.this.finish();
							Constants.regnet_flag = true;

						}
					});

					Button hme = (Button) findViewById(R.id.homebtn);
					hme.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent(Register_Three.this,
									Register.class);
							startActivity(i);
							Register_Three.this.finish();

						}
					});

				}

			}
		});

		clse = (ImageView) findViewById(R.id.txt_cls);
		clse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// CLEAR_TOP brings an existing Setup instance forward if one is on the back stack,
				// dropping the screens above it; the two extras are passed to Setup unchanged.
				Intent home = new Intent(Register_Three.this, Setup.class);

				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.putExtra("Footer", "No").putExtra("noclose", "");
				startActivity(home);
				Register_Three.this.finish();

			}
		});

		android_id = Settings.Secure.getString(getApplicationContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		Log.e("Device Id", "Device Id" + android_id);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Retry the registration after a refresh from an error banner
		if (Constants.regnet_flag || Constants.reg_flag) {

			if (connectionDetector.isConnectingToInternet()) {

				one.setChecked(true);
				two.setChecked(true);
				three.setChecked(true);

				xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST><REQUEST_DATE>2012-03-13 12:52:16.000</REQUEST_DATE><CUSTOMER><FIRST_NAME>"
						+ escapeXml(Register_One.fnametxt)
						+ "</FIRST_NAME><LAST_NAME>"
						+ escapeXml(Register_One.lnametxt)
						+ "</LAST_NAME><CUSTOMER_ID /><PIN_NO></PIN_NO><LOYALTY_ID></LOYALTY_ID><TERMS_CONDITION>Y</TERMS_CONDITION><REWARDS_CONDITION>Y</REWARDS_CONDITION><OVER_AGE>Y</OVER_AGE><POSTAL_CONTACTS><CONTACT><TO_NAME>"
						+ escapeXml(Register_One.firstlast)
						+ "</TO_NAME><ADDRESS1>"
						+ escapeXml(Register_Two.add1txt)
						+ "</ADDRESS1><ADDRESS2 >"
						+ escapeXml(Register_Two.add2txt)
						+ "</ADDRESS2><CITY>"
						+ escapeXml(Register_Two.citytxt)
						+ "</CITY><STATE>"
						+ escapeXml(Register_Two.state_code)
						+ "</STATE><ZIPCODE>"
						+ escapeXml(Register_Two.zipcodetxt)
						+ "</ZIPCODE><COUNTRY>USA</COUNTRY><CONTACT_MECH_ID>13189</CONTACT_MECH_ID><CUSTOMER_MECH_REFERENCES /><CONTACT_TYPE>PRIMARY_LOCATION</CONTACT_TYPE></CONTACT></POSTAL_CONTACTS><EMAIL_CONTACTS><CONTACT><EMAIL>"
						+ escapeXml(Register_One.emailtxt)
						+ "</EMAIL><CONTACT_MECH_ID>10800</CONTACT_MECH_ID><CUSTOMER_MECH_REFERENCES /><CONTACT_TYPE>PRIMARY_EMAIL</CONTACT_TYPE></CONTACT></EMAIL_CONTACTS><PHONE_CONTACTS><CONTACT><PHONE></PHONE><CONTACT_MECH_ID>P1014069</CONTACT_MECH_ID><CUSTOMER_MECH_REFERENCES /><CONTACT_TYPE>PHONE_HOME</CONTACT_TYPE></CONTACT></PHONE_CONTACTS></CUSTOMER><MOBILE_DEVICE_TYPE>ANDROID</MOBILE_DEVICE_TYPE><MOBILE_DEVICE_ID>"
						+ android_id + "</MOBILE_DEVICE_ID></REQUEST>\n";

				new ReadXML().execute();

				// Both flags are cleared once a send starts, so a later resume of this instance
				// does not send again.
				Constants.regnet_flag = false;
				Constants.reg_flag = false;
			} else {

				// Only regnet_flag is cleared here; reg_flag stays as it was, so if it was set,
				// the next resume with a connection still resends.
				Constants.regnet_flag = false;
				setContentView(R.layout.no_networkbanner);

				TextView txt_m = (TextView) findViewById(R.id.txt_m);

				txt_m.setVisibility(View.GONE);

				TextView txtb = (TextView) findViewById(R.id.txtb);

				txtb.setVisibility(View.GONE);

				LinearLayout incl = (LinearLayout) findViewById(R.id.footer);
				incl.setVisibility(View.GONE);
				ImageView close = (ImageView) findViewById(R.id.closee);
				close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(Register_Three.this,
								Setup.class);
						startActivity(i);
						Register_Three.this.finish();

					}
				});

				Button refresh = (Button) findViewById(R.id.refresh);
				refresh.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(Register_Three.this,
								Register_Three.class);
						startActivity(i);
						Register_Three.this.finish();
						Constants.regnet_flag = true;

					}
				});

				Button home = (Button) findViewById(R.id.homebtn);
				home.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(Register_Three.this,
								Register.class);
						startActivity(i);
						Register_Three.this.finish();

					}
				});

			}

		}

	}

	// Escapes user input placed in the request XML
	private static String escapeXml(String value) {
		// TextUtils.htmlEncode replaces <, >, &, double and single quotes with entities, e.g.
		// "Smith & Co" becomes "Smith &amp; Co". A null input returns null, which the string
		// concatenation then writes as the text null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * This runs on the AsyncTask worker thread. It fills result, response, RESPONSE_CODE and
	 * Constants.loy_id, and onPostExecute reads them on the main thread. Any exception is only
	 * printed; response and RESPONSE_CODE are emptied first, so an earlier reply is not reused.
	 */
	public void readXml() {
		response = "";
		RESPONSE_CODE = "";
		PostMethod postMethod = new PostMethod(
				"https://crm.loyalty-api.example/crmsfa/control/updateMBCustomerV2");

		postMethod.setRequestHeader("Content-type",
				"application/x-www-form-urlencoded; charset=ISO-8859-1");
		// The whole XML travels as the single form field XmlInput in a url-encoded body.
		postMethod.setParameter("XmlInput", xml);
		HttpClient httpclient = new HttpClient();

		try {

			// Blocking network call; it must stay off the main thread, which is why readXml is
			// called only from doInBackground.
			result = httpclient.executeMethod(postMethod);
			Log.v("MainActivity", "RESULT" + result + ":"
					+ postMethod.getResponseBodyAsString());
			response = String.valueOf(postMethod.getResponseBodyAsString());

			xmlFactoryObject = XmlPullParserFactory.newInstance();

			myparser = xmlFactoryObject.newPullParser();

			// Namespace processing is off, so getName returns the raw tag name used in the
			// comparisons below.
			myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			myparser.setInput(new StringReader(response));
			// text keeps the most recent text node and is taken as an element's content at its
			// closing tag. Trace for <RESPONSE_CODE>S102</RESPONSE_CODE>: the TEXT event sets text
			// to S102, then the END_TAG named RESPONSE_CODE stores it.
			String text = null;
			int event = myparser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for TEXT events, but it is dereferenced only in the END_TAG
				// branch.
				String name = myparser.getName();
				switch (event) {
				case XmlPullParser.TEXT:
					text = myparser.getText();
					Log.e("XML", text);
					break;

				case XmlPullParser.END_TAG:

					if (name.equalsIgnoreCase("RESPONSE_CODE")) {
						RESPONSE_CODE = text;
						Log.e("response_code", RESPONSE_CODE);

					}

					if (name.equalsIgnoreCase("LOYALTY_ID")) {
						// Stored in Constants so the S102 dialog in onPostExecute can show it.
						Constants.loy_id = text;
						Log.e("LOYALTY_ID", Constants.loy_id);

					}

					break;

				}
				event = myparser.next();
			}

		} catch (Exception e) {
			// Network and parse failures land here; response may then stay empty, which
			// onPostExecute and the delayed check treat as no service.
			e.printStackTrace();
		} finally {
			// Frees the connection whether or not the request or parsing succeeded.
			postMethod.releaseConnection();
		}

	}

	/**
	 * Runs readXml off the main thread, with a non-cancelable progress dialog shown before and the
	 * reply handled on the main thread afterwards.
	 */
	class ReadXML extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Register_Three.this);
			pDialog.setMessage("Please Wait");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			readXml();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// For an empty reply or the text API DOWN nothing happens yet and the progress dialog
			// stays up; the delayed Runnable below dismisses it and shows a banner.
			response = response.trim();
			if (response.equalsIgnoreCase("") || response.length() == 0
					|| response.equalsIgnoreCase("API DOWN")) {

			} else {

				pDialog.dismiss();
				// Code branches run only for HTTP 200; a 200 with an unlisted code, or any other
				// status, leaves the user on this screen with the dialog closed.
				if (result == HttpStatus.SC_OK) {

					// S103 flags Constants.register, opens EnterPin with CLEAR_TOP and closes this
					// screen.
					if (RESPONSE_CODE.equalsIgnoreCase("S103")) {
						Constants.register = true;
						Intent i = new Intent(Register_Three.this,
								EnterPin.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						Register_Three.this.finish();
					}

					if (RESPONSE_CODE.equalsIgnoreCase("E101")) {

						Toast.makeText(getApplicationContext(),
								"The pin you entered is not matching", Toast.LENGTH_LONG).show();

					}

					// S102 shows the loyalty ID parsed in readXml; OK returns to Register with
					// CLEAR_TOP.
					if (RESPONSE_CODE.equalsIgnoreCase("S102")) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								Register_Three.this);
						builder.setMessage("This is your loyalty ID : "
								+ Constants.loy_id);
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										Intent i = new Intent(
												Register_Three.this,
												Register.class);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
										Register_Three.this.finish();

									}
								});

						AlertDialog dialog = builder.show();

						// must call show() prior to fetching text view
						TextView messageText = (TextView) dialog
								.findViewById(android.R.id.message);
						// android.R.id.message is the platform's message TextView inside the
						// dialog; centering it changes only how the ID line is laid out.
						messageText.setGravity(Gravity.CENTER);
						dialog.show();
					}
					if (RESPONSE_CODE.equalsIgnoreCase("E819")) {

						Toast.makeText(getApplicationContext(),
								"Invalid Loyalty Id", Toast.LENGTH_LONG).show();

					}

				}

			}

			// Created on the main thread inside onPostExecute, so the Runnable also runs there and
			// may change views.
			Handler handler = new Handler();

			// After 30 seconds, show an error banner if no usable response came back
			handler.postDelayed(new Runnable() {
				public void run() {

					Log.e("No Service", "No Service");
					// Posted after every reply but acts only when response is still empty or API
					// DOWN. Example: reply S103 has already moved the user to EnterPin, so after
					// 30000 ms this check fails and the Runnable does nothing.
					response = response.trim();
					if (response.equalsIgnoreCase("")
							|| response.length() == 0
							|| response.equalsIgnoreCase("API DOWN")) {
						pDialog.dismiss();
						// Connected but no usable reply gives the server-busy banner, whose
						// refresh sets reg_flag; no connection gives the no-network banner, whose
						// refresh sets regnet_flag. Either flag makes the restarted screen's
						// onResume resend.
						if (connectionDetector.isConnectingToInternet()) {

							setContentView(R.layout.serverbusy_banner);
							TextView txt_m = (TextView) findViewById(R.id.txt_m);
							txt_m.setVisibility(View.GONE);

							TextView txtb = (TextView) findViewById(R.id.txtb);
							txtb.setVisibility(View.GONE);

							LinearLayout incl = (LinearLayout) findViewById(R.id.footer);
							incl.setVisibility(View.GONE);
							ImageView close = (ImageView) findViewById(R.id.closee);
							close.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent i = new Intent(
											Register_Three.this, Setup.class);
									startActivity(i);
									Register_Three.this.finish();

								}
							});

							Button refresh = (Button) findViewById(R.id.refresh);
							refresh.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent refresh = new Intent(
											Register_Three.this,
											Register_Three.class);
									startActivity(refresh);
									Register_Three.this.finish();
									Constants.reg_flag = true;
								}
							});

							Button hme = (Button) findViewById(R.id.homebtn);
							hme.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent refresh = new Intent(
											Register_Three.this, Register.class);
									startActivity(refresh);
									Register_Three.this.finish();

								}
							});

						} else {

							setContentView(R.layout.no_networkbanner);
							TextView txt_m = (TextView) findViewById(R.id.txt_m);
							txt_m.setVisibility(View.GONE);

							TextView txtb = (TextView) findViewById(R.id.txtb);
							txtb.setVisibility(View.GONE);

							LinearLayout incl = (LinearLayout) findViewById(R.id.footer);
							incl.setVisibility(View.GONE);
							ImageView close = (ImageView) findViewById(R.id.closee);
							close.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent i = new Intent(
											Register_Three.this, Setup.class);
									startActivity(i);
									Register_Three.this.finish();

								}
							});

							Button refresh = (Button) findViewById(R.id.refresh);
							refresh.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent i = new Intent(
											Register_Three.this,
											Register_Three.class);
									startActivity(i);
									Register_Three.this.finish();
									Constants.regnet_flag = true;

								}
							});

							Button home = (Button) findViewById(R.id.homebtn);
							home.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent i = new Intent(
											Register_Three.this, Register.class);
									startActivity(i);
									Register_Three.this.finish();

								}
							});

						}

					}

				}
			}, 30000);

		}

	}

}
