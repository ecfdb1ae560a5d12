/*
 * A lookup screen where a member enters a rewards number, last name and zip code, and the app
 * checks them against a remote service before opening the PIN screen. Submit validates the fields
 * and checks the connection, then starts Read_Xml. Read_Xml calls readXml on a background thread
 * to post an XML request and pull CUSTOMER_PIN and RESPONSE_CODE from the reply. Its onPostExecute
 * then either opens EnterPin or shows an error. Entered values live in static fields, so when a
 * refresh button restarts the activity the new instance restores them in onResume, and the
 * Constants flags tell it to send the request again.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.StringReader;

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

public class Reward_Forgot extends Activity
{
	/**
	 * Static so the values outlive this instance: refresh buttons start a new Reward_Forgot and
	 * finish this one, and the new one's onResume copies them back into the fields. RESPONSE_CODE
	 * is written by readXml on a background thread and read later in onPostExecute on the main
	 * thread.
	 */
	public static String zip_str = "", loy_str = "", name_str = "",
			RESPONSE_CODE = "";
	Button btn_submit;
	EditText edt_zip, edt_loy, edt_name;
	/**
	 * HTTP status returned by executeMethod; it is only logged, and the reply body is parsed
	 * whatever the status.
	 */
	int result;
	ProgressDialog progressDialog;
	AlertDialog alertDialog;
	private XmlPullParserFactory xmlFactoryObject;
	XmlPullParser myparser;
	/**
	 * Raw reply body. An empty value means no reply was read, which onPostExecute and the delayed
	 * check treat the same as "API DOWN".
	 */
	String response = "";
	String CUSTOMER_PIN;
	ConnectionDetector connectionDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward__member);

		btn_submit = (Button) findViewById( R.id.btn_submit);			// Get Submit Button
		edt_loy = (EditText) findViewById(R.id.edt_rwd);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_zip = (EditText) findViewById( R.id.edt_zip);				// Get ZipCode EditText

		LinearLayout layout_footer = (LinearLayout)findViewById( R.id.lin_footer);
		layout_footer.setVisibility(View.INVISIBLE);

		TextView datee =(TextView) findViewById(R.id.txt_m);
		datee.setVisibility(View.GONE);

		TextView bal =(TextView) findViewById(R.id.txtb);
		bal.setVisibility(View.GONE);

		Typeface tf;
		tf = Typeface.createFromAsset(getAssets(), "fonts/markotbold.otf");
		edt_name.setTypeface(tf);
		edt_zip.setTypeface(tf);
		edt_loy.setTypeface(tf);

		connectionDetector = new ConnectionDetector(this);	//Created Object for class internet detector

		ImageView imageView = (ImageView)findViewById(R.id.txt_cls);			// Close Image View
		// Close and Home both open Register and finish this activity, so it does not stay behind
		// on the back stack.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Reward_Forgot.this, Register.class);//Close Button to go back to First Screen
				startActivity(i);
				finish();
			}
		});

		Button hme = (Button) findViewById(R.id.homebtn);			 	// Find Home Button ID
		hme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {									// Home Button Click Listener
				Intent i = new Intent(Reward_Forgot.this, Register.class);
				startActivity(i);											// Go To First Screen
				finish();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{													// Submit Button Click Listener
				// Stored in the static fields so readXml and onResume can read them.
				zip_str = edt_zip.getText().toString();
				loy_str = edt_loy.getText().toString();
				name_str = edt_name.getText().toString();

				// The checks run from broadest to narrowest: all fields empty, then name empty,
				// then zip empty.
				if (zip_str.length() == 0 && loy_str.length() == 0 && name_str.length() == 0 )
				{
					// Show Error if no field is entered
					alertDialog = new AlertDialog.Builder(Reward_Forgot.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Please enter a valid rewards #");
					alertDialog.setButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							alertDialog.dismiss();

						}
					});

					alertDialog.show();								// Show Dialog Box
				}
				else if (name_str.length() == 0)
					{
						// Show Error if Last Name is not entered
						alertDialog = new AlertDialog.Builder(Reward_Forgot.this).create();
						alertDialog.setTitle("Error");
						alertDialog.setMessage("Please enter your last name");
						alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Hide Dialog Box
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					 }
				else if ( zip_str.length() == 0)
				{
																								// Show Error if Zip Code is not entered
					alertDialog = new AlertDialog.Builder(Reward_Forgot.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Please enter a zip code");
					alertDialog.setButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

							alertDialog.dismiss();
						}
					});

					alertDialog.show();
				}
				else
				{
					// Only logs the length of the shared loyalty id; it has no effect on the
					// request.
					Log.e("Loyality ID","Loyality ID" + Constants.loy_id.length());

					// Without a connection the content view is replaced by a banner, so the form
					// views are gone until the activity restarts.
					if (connectionDetector.isConnectingToInternet())	//Check Internt Connection
					{
						// The request runs through Read_Xml so the blocking network call stays off
						// the main thread.
						new Read_Xml().execute();
					}
					else
					{
						setContentView(R.layout.no_networkbanner);
						TextView txt_m = (TextView) findViewById(R.id.txt_m) ;
						txt_m.setVisibility(View.GONE);
						TextView txtb = (TextView) findViewById(R.id.txtb) ;
						txtb.setVisibility(View.GONE);
						LinearLayout incl = (LinearLayout) findViewById(R.id.footer);
						incl.setVisibility(View.GONE);

						ImageView close = (ImageView) findViewById(R.id.closee);
						close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(Reward_Forgot.this, Register.class);//Close Button to go back to First Screen
								startActivity(i);
								finish();
							}
						});

						Button refresh = (Button)findViewById(R.id.refresh);					//Refresh Button
						refresh.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v)
							{
								// Refresh restarts this activity. The static fields still hold the
								// entered values, and the flag makes the new instance's onResume
								// send the request straight away if a connection exists by then.
								Intent i = new Intent(Reward_Forgot.this, Reward_Forgot.class);
								startActivity(i);
								finish();
								Constants.forgot_net_flag = true;
							}
						});

						Button home = (Button) findViewById(R.id.homebtn);			 	// Find Home Button ID
						home.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Home Button Click Listener
								Intent i = new Intent(Reward_Forgot.this, Register.class);
								startActivity(i);											// Go To First Screen
								finish();


							}
						});
					}


				}
			}
		});

		// Two custom keyboards: the rewards number and zip fields share the first, and the name
		// field uses the second.
		CustomKeyboard mCustomKeyboard1;
		mCustomKeyboard1 = new  CustomKeyboard (this, R.id.keyboard, R.xml.querty);
		CustomKeyboard mCustomKeyboard2;
		mCustomKeyboard2 = new  CustomKeyboard (this, R.id.keyboard1, R.xml.querty1);
		mCustomKeyboard1.registerEditText(R.id.edt_rwd);
		mCustomKeyboard1.registerEditText(R.id.edt_zip);
		mCustomKeyboard2.registerEditText(R.id.edt_name);
	}

	@Override
	protected void onResume()
	{
		super.onResume();					// Call the Activity onResume


		// Refills the form from the static fields, which matters after a refresh has restarted the
		// activity.
		edt_zip.setText(zip_str);	// Show entered Zip Code in EditText
		edt_loy.setText(loy_str);
		edt_name.setText(name_str);

		// Runs on every resume, including the first one after onCreate, so opening the screen
		// offline shows the no-network banner at once.
		if (!connectionDetector.isConnectingToInternet())
		{
			// Cleared here so that a later resume with a connection does not resend the request
			// unless a refresh button sets a flag again.
			Constants.forgot_net_flag = false;
			setContentView(R.layout.no_networkbanner);			//Show No Network Screen
			TextView txt_m = (TextView) findViewById(R.id.txt_m) ;
			txt_m.setVisibility(View.GONE);
			TextView txtb = (TextView) findViewById(R.id.txtb) ;
			txtb.setVisibility(View.GONE);
			LinearLayout incl = (LinearLayout) findViewById(R.id.footer);
			incl.setVisibility(View.GONE);

			ImageView close = (ImageView) findViewById(R.id.closee);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Reward_Forgot.this, Register.class);//Close Button to go back to First Screen
					startActivity(i);
					finish();
				}
			});

			Button refresh = (Button)findViewById(R.id.refresh);
			refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(Reward_Forgot.this, Reward_Forgot.class);
					startActivity(i);
					finish();
					Constants.forgot_net_flag = true;
				}
			});

			Button home = (Button) findViewById(R.id.homebtn);			 	// Find Home Button ID
			home.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{													// Home Button Click Listener
					Intent i = new Intent(Reward_Forgot.this, Register.class);
					startActivity(i);								// Go To First Screen
					finish();


				}
			});

		}
		else if (Constants.forgot_new_flag || Constants.forgot_net_flag)
		{
			new Read_Xml().execute();
			Constants.forgot_new_flag = false;
			Constants.forgot_net_flag = false;
		}
	}

	// Escape XML special characters in user input
	private static String escapeXml(String value)
	{
		// "&" must be replaced first, or the "&" inside the later entities would be escaped again.
		// For example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Runs on the background thread from doInBackground. It builds the request, posts it, then
	 * parses the reply twice and leaves the results in response, CUSTOMER_PIN, RESPONSE_CODE and
	 * Constants.customer_pin for onPostExecute. Exceptions are printed and never thrown to the
	 * caller.
	 */
	public void readXml()
	{
		// Only the last name, zip and rewards number come from the user, and those are escaped.
		// The device id from ANDROID_ID is inserted as it is, and the request date is fixed text.
		String xml = "" +
				"<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
				"<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"findMBCustomersRequest.xsd\">\n" +
				"  <CRITERIA>\n" +
				"    <REQUEST_DATE>2012-01-25 11:11:00</REQUEST_DATE>\n" +
				"    <FIRST_NAME></FIRST_NAME>\n" +
				"    <LAST_NAME>"+ escapeXml(name_str) +"</LAST_NAME>\n" +
				"    <CUSTOMER_ID></CUSTOMER_ID>\n" +
				"    <ZIP_CODE>"+ escapeXml(zip_str) +"</ZIP_CODE>\n" +
				"    <EMAIL_ID></EMAIL_ID>\n" +
				"    <PHONE_NUMBER></PHONE_NUMBER>\n" +
				"    <SYSTEM_REFERENCE>LOYALTY_ID</SYSTEM_REFERENCE>\n" +
				"    <SYSTEM_REFERENCE_ID>"+ escapeXml(loy_str) +"</SYSTEM_REFERENCE_ID>\n" +
				"    <MOBILE_DEVICE_ID>"+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)+"</MOBILE_DEVICE_ID>\n" +
			    "    <MOBILE_DEVICE_TYPE>ANDROID</MOBILE_DEVICE_TYPE>\n" +
				"  </CRITERIA>\n" +
				"</REQUEST>";

		Log.v("Reward_Member", "Xmls:" + xml);

		// The whole XML document travels as the form parameter XmlInput of a URL-encoded POST to
		// Constants.url plus "findMBCustomerV2".
		PostMethod post = new PostMethod(Constants.url + "findMBCustomerV2");
		Log.v("Reward_Member",Constants.url+"findMBCustomerV2/");
		post.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
		post.setParameter("XmlInput", xml);

		//per default java.net.SocketInputStream.read() waits blocking until bytes are there...
		//to avoid a block of the UI-thread use the HttpClient in a thread
		HttpClient httpclient = new HttpClient();

			// A failed call or parse is only printed. response, CUSTOMER_PIN and RESPONSE_CODE are
			// emptied first, so a failed call leaves no earlier reply in place.
			response = "";
			CUSTOMER_PIN = "";
			RESPONSE_CODE = "";
			try
			{
				// Blocks until the server answers or the call fails. On failure the catch below
				// leaves response empty.
				result = httpclient.executeMethod(post);
				Log.v("MainActivity", "RESULT" + result);
				response = String.valueOf(post.getResponseBodyAsString());

				xmlFactoryObject = XmlPullParserFactory.newInstance();

				myparser = xmlFactoryObject.newPullParser();
				// With namespaces off, getName returns element names exactly as written in the
				// reply.
				myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				myparser.setInput(new StringReader(response));
				int event = myparser.getEventType();
			    String text = null;
				// The pull parser keeps only CUSTOMER_PIN. text holds the TEXT event inside each
				// element, and is emptied at each start tag, so an empty element gives "".
				while (event != XmlPullParser.END_DOCUMENT)
				 {
					// getName is null for TEXT events, so name is only used in the END_TAG case.
					String name = myparser.getName();
					switch (event)
					{
						case XmlPullParser.START_TAG:
							text = "";
							break;

						case XmlPullParser.TEXT:
						text = myparser.getText();
							break;

						case XmlPullParser.END_TAG:

							// Example: for "<CUSTOMER_PIN>1234</CUSTOMER_PIN>" the START_TAG sets
							// text to "", the TEXT event sets "1234", and this END_TAG stores
							// "1234". If several CUSTOMER_PIN elements appear, the last one wins.
							if (name.equalsIgnoreCase("CUSTOMER_PIN"))
							{
								CUSTOMER_PIN = text;
								Constants.customer_pin = CUSTOMER_PIN + "";

							}
							break;
					}

				    event = myparser.next();

				}

			}
			catch (Exception e1)
			{
				e1.printStackTrace();		// Catch Exception
			}

			finally
			{
				// Releases the connection in finally, whether the call and parse succeeded or
				// threw.
				post.releaseConnection();
			}

		try
		{
			// A second pass over the same body with SAX picks up RESPONSE_CODE.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {

				// Set when a RESPONSE_CODE element opens, so that only the character data that
				// follows it is taken as the code.
				boolean bcode = false;


				public void startElement(String uri, String localName,String qName,
										 Attributes attributes) throws SAXException {

					System.out.println("Start Element :" + qName);

					if (qName.equalsIgnoreCase("RESPONSE_CODE"))
					{
						bcode = true;
					}


				}

				public void endElement(String uri, String localName,
									   String qName) throws SAXException {

					System.out.println("End Element :" + qName);

				}

				public void characters(char ch[], int start, int length) throws SAXException
				{
					if (bcode)
					{
						System.out.println("Response Code : " + new String(ch, start, length));
						RESPONSE_CODE = new String(ch, start, length);
						// Reset after the first characters callback, so only that first chunk is
						// kept and text from later elements cannot overwrite the code.
						bcode = false;
					}
				}
			};

			// Parses the body held by post rather than the response field. A parse error is
			// printed, and RESPONSE_CODE then keeps the empty value set earlier.
			saxParser.parse(new InputSource(new StringReader(post.getResponseBodyAsString())), handler);


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Shows the progress dialog on the main thread, runs readXml in the background, then decides
	 * the next screen back on the main thread.
	 */
	class Read_Xml extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {

			// Stays visible until onPostExecute sees a reply, or until the 30-second check
			// dismisses it when no reply came.
			progressDialog = new ProgressDialog(Reward_Forgot.this);
			progressDialog.setMessage("Loading Please Wait..");
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			   readXml();
			   return null;
		}
			@Override
			protected void onPostExecute(Void result)
			{
				Log.e("result", "" + Reward_Forgot.this.result);
		try
		{
			// Trimmed so that a reply made only of whitespace counts as empty.
			response = response.trim();
			// For an empty reply or "API DOWN" in any case, nothing happens here. The progress
			// dialog stays up until the delayed task below swaps in the server-busy banner.
			if(response.equalsIgnoreCase("") || response.length() == 0 || response.equalsIgnoreCase("API DOWN"))
			{
			}
			else
			{
				progressDialog.dismiss();

				// Success needs a non-empty rewards number and the code "s101" in any case. If the
				// rewards field was left empty but name and zip were filled, validation lets the
				// request through, yet this branch is never taken and the error below appears.
				if (loy_str.length() != 0 && RESPONSE_CODE.equalsIgnoreCase("s101"))
				{
					String s = CUSTOMER_PIN;
					// Appending "a" makes the result equal "a" only when the PIN is blank: "  "
					// gives "a", while "1234" gives "1234a".
					s = (s.trim() + "a");

					if (s.equalsIgnoreCase("a"))
					{
						Log.e("s as no value", "" + s);
						// A blank PIN only adds Constants.register = true. Both branches then open
						// EnterPin with the same extras: the rewards number as "id", an empty
						// "new_pin" and the "forgot" marker, with CLEAR_TOP.
						Constants.register = true;
						startActivity(new Intent(Reward_Forgot.this, EnterPin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("id", loy_str).putExtra("new_pin", "").putExtra("forgot","forgot"));// Go To second Screen
					}
					else
					{
						startActivity(new Intent(Reward_Forgot.this, EnterPin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("id", loy_str).putExtra("new_pin", "").putExtra("forgot","forgot"));// Go To second Screen
					}
				}
				else
				{
					// Any other response code, or an empty rewards number, gets a single combined
					// error message.
					alertDialog = new AlertDialog.Builder(Reward_Forgot.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Please enter valid Rewards #, last name & zip code");	// If no Match Show Error Pop Up
					alertDialog.setButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							alertDialog.dismiss();
						}
					});
					alertDialog.show();

				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

				final Handler handler;
				handler = new Handler();

		// Runs on the main thread 30000 ms after onPostExecute, on every outcome, but it acts only
		// when the reply is empty. readXml has already finished by then, so this matches the empty
		// case skipped above.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run() {
				Log.e("No Service", "No Service");
				response = response.trim();
				if(response.equalsIgnoreCase("") || response.length() == 0 || response.equalsIgnoreCase("API DOWN"))
				{

					progressDialog.dismiss();
					// Replaces the whole screen with the server-busy banner. Its refresh restarts
					// the activity with forgot_new_flag set so the request is sent again.
					setContentView(R.layout.serverbusy_banner);
					TextView txt = (TextView) findViewById(R.id.txt_m) ;
					txt.setVisibility(View.GONE);
					TextView tx = (TextView) findViewById(R.id.txtb) ;
					tx.setVisibility(View.GONE);
					LinearLayout inc = (LinearLayout) findViewById(R.id.footer);
					inc.setVisibility(View.GONE);

					ImageView close = (ImageView) findViewById(R.id.closee);
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Reward_Forgot.this, Register.class);//Close Button Click Listener To go back to first screen
							startActivity(i);
							finish();
						}
					});

					Button refresh = (Button)findViewById(R.id.refresh);
					refresh.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							Intent refresh = new Intent(Reward_Forgot.this, Reward_Forgot.class);
							startActivity(refresh);
							finish();
							// Set after startActivity but still before the new instance's onResume
							// runs later on the main thread, so that instance sees the flag.
							Constants.forgot_new_flag = true;
						}
					});

					final Button hme = (Button) findViewById(R.id.homebtn);			 	// Find Home Button ID
			hme.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{													// Home Button Click Listener
					Intent i = new Intent(Reward_Forgot.this,Register.class);
					startActivity(i);
					finish();
				}
			});

		}
			}
		}, 30000);      // 30 SECONDS

		super.onPostExecute(result);
	}

	}

 }
