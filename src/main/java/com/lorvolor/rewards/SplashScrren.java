/*
 * Waits two seconds on a splash screen, then routes the user from saved preferences. If login is
 * still required it opens Register, and if offline it opens HomePage. If online it loads the saved
 * pin, name, zip and loyalty id and starts ReadXml. ReadXml posts an XML customer lookup, keeps
 * the raw reply in the shared response field and reads RESPONSE_CODE with SAX. Back on the UI
 * thread it pull-parses CUSTOMER_PIN and compares its hash with the saved pin to choose HomePage
 * or EnterPin.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SplashScrren extends Activity {
	SharedPreferences sharedPreferences;
	/**
	 * Holds the HTTP status returned by executeMethod in readXml.
	 */
	int result;
	/**
	 * Raw reply body, written on the background thread and read by onPostExecute and its delayed
	 * runnable; it stays "" until a reply is stored.
	 */
	String response = "";
	private XmlPullParserFactory xmlFactoryObject;
	String pin, name_str, zip_str, loy_str;
	XmlPullParser myparser;
	/**
	 * Static, so these values outlive this activity instance and are shared with any later one.
	 */
	public static String CUSTOMER_PIN = "", RESPONSE_CODE = "";
	ConnectionDetector connection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_scrren);
		connection = new ConnectionDetector(SplashScrren.this);
		sharedPreferences = getSharedPreferences("stride_rite", MODE_PRIVATE);
		
		// The 2000 ms delay keeps the splash layout visible before routing.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The default of true sends a user with no saved flag to Register.
				boolean login_req = sharedPreferences.getBoolean("login_req",
						true);
				if (login_req) {
					Intent i = new Intent(SplashScrren.this, Register.class);
					startActivity(i);
					finish();
				} else {
					// Only this branch contacts the server; the offline branch below skips the pin
					// check and opens HomePage directly.
					if(connection.isConnectingToInternet())
					{
						pin = getSharedPreferences("stride_rite", MODE_PRIVATE).getString(
								"pin", "");
						name_str = getSharedPreferences("stride_rite", MODE_PRIVATE).getString(
								"name", "");
						zip_str = getSharedPreferences("stride_rite", MODE_PRIVATE).getString(
								"zip", "");
						loy_str = getSharedPreferences("stride_rite", MODE_PRIVATE).getString(
								"id", "");
						Log.e("name", name_str + "name");
						Log.e("zip", zip_str + "zip");
						Log.e("id", loy_str + "id");
						// The fields set above must be in place before this call, because readXml
						// and onPostExecute read them.
						new ReadXml().execute();
					}
					else
					{
						pin = getSharedPreferences("stride_rite", MODE_PRIVATE).getString(
								"pin", "");
						name_str = getSharedPreferences("stride_rite", MODE_PRIVATE).getString(
								"name", "");
						zip_str = getSharedPreferences("stride_rite", MODE_PRIVATE).getString(
								"zip", "");
						loy_str = getSharedPreferences("stride_rite", MODE_PRIVATE).getString(
								"id", "");
						Log.e("name", name_str + "name");
						Log.e("zip", zip_str + "zip");
						Log.e("id", loy_str + "id");
						Intent i = new Intent(SplashScrren.this, HomePage.class);
						startActivity(i);
						finish();
					}
					
				}

			}
		}, 2000);

	}

	// Escapes markup characters so stored values can't alter the request XML
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	// The saved pin is kept only as this SHA-256 hash of the loyalty id and the pin
	static String pinHash(String id, String pin) {
		try {
			// For example, id "A1" and pin "1234" hash the UTF-8 bytes of "A1:1234".
			byte[] hash = MessageDigest.getInstance("SHA-256").digest((id + ":" + pin).getBytes("UTF-8"));
			// Signum 1 makes BigInteger treat the digest as unsigned, and %064x zero-pads so the
			// result is always 64 lowercase hex digits.
			return String.format("%064x", new BigInteger(1, hash));
		} catch (Exception e) {
			// getInstance and getBytes declare checked exceptions, so any failure is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	class ReadXml extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The network call runs off the UI thread; the reply travels through the response
			// field, so the value returned here is always null.
			readXml();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				xmlFactoryObject = XmlPullParserFactory.newInstance();
				myparser = xmlFactoryObject.newPullParser();

				// With namespace processing off, getName returns tag names as written in the
				// reply.
				myparser
						.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
								false);

				myparser.setInput(new StringReader(response));

				int event;

				String text = null;

				event = myparser.getEventType();

				// Only the text inside the closing CUSTOMER_PIN tag is kept (empty for an empty
				// element); if the tag never appears, CUSTOMER_PIN keeps its previous static value.
				while (event != XmlPullParser.END_DOCUMENT) {
					String name = myparser.getName();
					switch (event) {
					case XmlPullParser.START_TAG:
						// Resetting text at each start tag makes an element with no text yield ""
						// rather than the previous element's text.
						text = "";
						break;
					case XmlPullParser.TEXT:
						text = myparser.getText();
						Log.e("XML", text);
						break;

					case XmlPullParser.END_TAG:
						if (name.equalsIgnoreCase("CUSTOMER_PIN")) {
							// For <CUSTOMER_PIN>1234</CUSTOMER_PIN>, START_TAG sets text to "",
							// TEXT sets "1234" and END_TAG stores "1234".
							CUSTOMER_PIN = text;
							Constants.customer_pin = ""+CUSTOMER_PIN;
						}
						
						break;
					}

					event = myparser.next();

				}
				
				response = response.trim();
				// An empty or "API DOWN" reply triggers no navigation here, leaving the choice to
				// the delayed runnable below.
				if(response.equalsIgnoreCase("")|| response.length() ==0 || response.equalsIgnoreCase("API DOWN"))
				{
					
				}
				else
				{
					// A pin that does not match, including when no CUSTOMER_PIN was found, sends
					// the user to re-enter the pin instead of to the home page. The saved pin is a
					// hash, so the server's pin is hashed the same way to compare.
					if (pin.equalsIgnoreCase(pinHash(loy_str, CUSTOMER_PIN))) {
						Intent i = new Intent(SplashScrren.this, HomePage.class);
						startActivity(i);
						finish();
					} else {
						Intent i = new Intent(SplashScrren.this, EnterPin.class);
						i.putExtra("pin", "pin");
						// CLEAR_TOP plus the loyalty id lets EnterPin run with the stored account
						// while an empty new_pin is passed.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("id", loy_str).putExtra("new_pin", "").putExtra("cls", "cls");
						startActivity(i);
						finish();
					}
				}
				
				

			} catch (Exception ex) {
				ex.printStackTrace();
				// A reply that can't be parsed counts as no reply, so the task below moves on.
				response = "";
			}	
			// This task is posted on every run, so 30 seconds later it opens HomePage whenever
			// response is empty or "API DOWN", including when parsing above threw.
			Handler handler = new Handler();
		      handler.postDelayed(new Runnable()
		      {
		          public void run()
		          {
		        	  Log.e("No Service", "No Service");
		        	  response = response.trim();
						if(response.equalsIgnoreCase("")|| response.length() ==0 || response.equalsIgnoreCase("API DOWN"))
						{
							Intent i = new Intent(SplashScrren.this, HomePage.class);
							startActivity(i);
						}
		        	
		        	  
		          }
		      }, 30000);
		}

		private void readXml() {
			// Stored user values are escaped before insertion, while the device id and the fixed
			// values are inserted as they are; REQUEST_DATE is a constant string.
			String xmlInput = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
					+ "\n<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"findMBCustomersRequest.xsd\">"
					+ "\n  <CRITERIA>" + "\n    <REQUEST_DATE>"
					+ "2012-01-25 11:11:00" + "</REQUEST_DATE>"
					+ "\n    <FIRST_NAME>" + "" + "</FIRST_NAME>"
					+ "\n    <LAST_NAME>" + escapeXml(name_str) + "</LAST_NAME>"
					+ "\n    <CUSTOMER_ID>" + "" + "</CUSTOMER_ID>"
					+ "\n    <ZIP_CODE>" + escapeXml(zip_str) + "</ZIP_CODE>"
					+ "\n    <EMAIL_ID>" + "" + "</EMAIL_ID>"
					+ "\n    <PHONE_NUMBER>" + "" + "</PHONE_NUMBER>"
					+ "\n    <SYSTEM_REFERENCE>" + "LOYALTY_ID"
					+ "</SYSTEM_REFERENCE>" + "\n    <SYSTEM_REFERENCE_ID>"
					+ escapeXml(loy_str) + "</SYSTEM_REFERENCE_ID>"
					+ "\n    <MOBILE_DEVICE_ID>" + Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID) + "</MOBILE_DEVICE_ID>"
					+ "\n    <MOBILE_DEVICE_TYPE>" + "ANDROID"
					+ "</MOBILE_DEVICE_TYPE>" + "\n  </CRITERIA>" + "\n</REQUEST>";

		    Log.v("Reward_Member", "Xmls:" + xmlInput);

			PostMethod method = new PostMethod(Constants.url + "findMBCustomerV2");
			Log.v("Reward_Member", Constants.url+"findMBCustomer/");
			
			// The XML travels as the form parameter XmlInput, with the same ISO-8859-1 charset
			// that the XML declaration names.
			method.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
			method.setParameter("XmlInput", xmlInput);

			
			HttpClient client = new HttpClient();
			try {
				result = client.executeMethod(method);
				Log.v("MainActivity", "RESULT" + result + ":"
						+ method.getResponseBodyAsString());
				// Appending "" turns a null body into the text "null", so the reply is then not
				// treated as empty. If executeMethod throws, response keeps its earlier value.
				response = (method.getResponseBodyAsString()) + "";

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Runs in finally so the connection is released even when the request fails.
				method.releaseConnection();
			}

			try {

				// A second pass over the same reply, with SAX, that extracts only RESPONSE_CODE.
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();

				DefaultHandler handler = new DefaultHandler() {
					// Set by a RESPONSE_CODE start tag and cleared after the next characters call,
					// so only the first text chunk after that tag is stored.
					boolean bcode = false;

					// External entities in the server response are never loaded
					public InputSource resolveEntity(String publicId,
							String systemId) throws SAXException {
						// Every external entity resolves to empty input, so nothing outside the
						// reply body is read.
						return new InputSource(new StringReader(""));
					}

					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {

						System.out.println("Start Element :" + qName);

						if (qName.equalsIgnoreCase("RESPONSE_CODE")) {
							bcode = true;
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

				// Parses the reply body text; any error is printed, and RESPONSE_CODE then keeps
				// its previous static value.
				saxParser.parse(new InputSource(new StringReader(method
						.getResponseBodyAsString())), handler);

				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}
}
