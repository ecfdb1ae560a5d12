/*
 * Runs a numeric keypad screen where the user enters a four digit PIN, then sends it to a rewards
 * server as an XML request. Digit buttons append to edt_pin, and a TextWatcher locks the digits
 * once four characters are in. Submit checks connectivity and length, stages the id, PIN value,
 * name and zip in the shared preferences editor, builds xml and starts Read_Xml. Read_Xml calls
 * readXml off the main thread, which posts xml and fills the response and RESPONSE_CODE fields;
 * onPostExecute commits the staged preferences when the code starts with S, and 30 seconds later
 * swaps in a server busy banner if no usable response came. The network and server busy banners
 * offer a retry that sets Constants.pin_retry and restarts this activity.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Keeps the typed PIN and request state in fields that the click handlers, the background task and
 * the SAX handler all share.
 */
public class Preference_Changepin extends Activity {

	Button submit;
	/**
	 * xml is built on the main thread before Read_Xml starts and is read by readXml on the worker
	 * thread. response and RESPONSE_CODE are written there and read back in onPostExecute and the
	 * delayed check. pin keeps the last submitted digits for onResume.
	 */
	String xml = "", response = "", pin = "", RESPONSE_CODE = "";
	ProgressDialog progressDialog;
	SharedPreferences sp;
    /**
     * One editor serves both submit and the dialog buttons, so values put on submit stay pending
     * until any commit on this editor writes them.
     */
    SharedPreferences.Editor editor;
    ConnectionDetector cd;
	Button zero,one,two,three,four,five,six,seven,eight,nine,clear;
	EditText edt_pin;
	public static boolean loyId;
	AlertDialog aBuilder,alertDialog;
	TextView txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("create_pin", "create_pin or change_pin");
		cd = new ConnectionDetector(Preference_Changepin.this);
		setContentView(R.layout.preference_changepin);

		Preference_Changepin.loyId = true;

		one = (Button) findViewById(R.id.one);
		two = (Button) findViewById(R.id.two);
		three = (Button) findViewById(R.id.three);
		four = (Button) findViewById(R.id.four);
		five = (Button) findViewById(R.id.five);
		six = (Button) findViewById(R.id.six);
		seven = (Button) findViewById(R.id.seven);
		eight = (Button) findViewById(R.id.eight);
		nine = (Button) findViewById(R.id.nine);
		zero = (Button) findViewById(R.id.zero);

		clear = (Button) findViewById(R.id.clear);
		submit = (Button) findViewById(R.id.submit);

		edt_pin = (EditText) findViewById(R.id.edt_pin);

		// Its Yes and Cancel buttons commit through the shared editor, so they also write any
		// values that submit has staged but not yet committed.
		aBuilder  = new AlertDialog.Builder(Preference_Changepin.this).create();
		aBuilder.setMessage("Would you like to remember");


		TextView txt_evb = (TextView)findViewById(R.id.txt_evb);
		TextView txt_name = (TextView)findViewById(R.id.txt_name);
		TextView txt_mem = (TextView)findViewById(R.id.txt_mem);
		TextView txt_m = (TextView)findViewById(R.id.txt_m);
		TextView txt_b = (TextView)findViewById(R.id.txtb);
		Button homebtn = (Button)findViewById(R.id.homebtn);

		
		homebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A FIRST_NAME longer than one character counts as a known member and leads to
				// HomePage; "" or "A" leads to Register instead.
				if(HomePage.FIRST_NAME.length()>1){
					startActivity(new Intent(Preference_Changepin.this,HomePage.class));
				}
				else{
					startActivity(new Intent(Preference_Changepin.this,Register.class));
				}
			}
		});
		
		// The same test decides whether the header shows the greeting, member-since date and
		// balance, or blanks them and hides the two extra labels.
		if(HomePage.FIRST_NAME.length()>1){

			txt_name.setText("hi, "+HomePage.FIRST_NAME);
			txt_mem.append(" "+HomePage.MEMBER_SINCE);
			txt_evb.append(" "+HomePage.EV_BALANCE);
			txt_b.setVisibility(View.VISIBLE);
			txt_m.setVisibility(View.VISIBLE);
		}
		else{

			txt_name.setText("");
			txt_mem.setText("");
			txt_evb.setText("");

			txt_b.setVisibility(View.GONE);
			txt_m.setVisibility(View.GONE);
		}
		
		ImageView cls = (ImageView) findViewById(R.id.txt_cls);
		cls.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					finish();
				
			}
		});

		sp = getSharedPreferences("stride_rite", MODE_PRIVATE);
		editor = sp.edit();
		
		// Starts with every digit enabled, because the watcher below only toggles them after the
		// text changes.
		enable();
		
		aBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				editor.putBoolean("login_req", false);
				editor.commit();
				
				aBuilder.dismiss();
				
			}
		});
		
		aBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
		        editor.putBoolean("login_req", true);
		        editor.commit();
		        
				aBuilder.dismiss();
				// CLEAR_TOP returns to an existing HomePage and removes the activities stacked
				// above it, this one included.
				startActivity(new Intent(Preference_Changepin.this, HomePage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				
			}
		});
		
		edt_pin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Typing a fourth digit into "123" gives length 4 and locks all ten digits;
				// clearing back to "123" gives length 3 and unlocks them. Clear and submit are
				// never locked.
				if(s.length()==4){
					disable();
				}
				else if(s.length()<4){
					enable();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in a field before the connectivity check so that onResume can refill and
				// resend it on a retry.
				pin = edt_pin.getText().toString();
				if(!cd.isConnectingToInternet()){
					// Replaces the whole content view, so the keypad disappears and only the
					// banner's close, retry and home buttons act. This home button starts HomePage
					// without finishing this activity.
					setContentView(R.layout.no_networkbanner);
					TextView txt_m = (TextView)findViewById(R.id.txt_m);
					txt_m.setVisibility(View.GONE);
					TextView txtb = (TextView)findViewById(R.id.txtb);
					txtb.setVisibility(View.GONE);
					LinearLayout incl = (LinearLayout)findViewById(R.id.footer);
					incl.setVisibility(View.GONE);
					ImageView close=(ImageView)findViewById(R.id.closee);	
					close.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent close=new Intent(Preference_Changepin.this,Preference_Changepin.class);
							finish();
						}
					});
					Button refresh=(Button)findViewById(R.id.refresh);
                    refresh.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A retry starts a fresh instance of this screen and finishes the
							// current one; the new instance's onResume reads the flag.
							Constants.pin_retry=true;
							Intent refresh=new Intent(Preference_Changepin.this,Preference_Changepin.class);
						
							startActivity(refresh);
							finish();
						}
					});
					Button hme=(Button)findViewById(R.id.homebtn);
                   hme.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i=new Intent(Preference_Changepin.this,HomePage.class);
						
							startActivity(i);
						}
					});

				}
				else{
				if (edt_pin.getText().toString().length() != 0) {
					// Empty input shows "please enter PIN", 1 to 3 digits show "please enter a 4
					// digit PIN", and only exactly 4 digits go on to the request. The keypad
					// cannot add a fifth digit because the watcher locks the digits at four.
					if (edt_pin.getText().toString().length() == 4) {

						if(getIntent().hasExtra("id")){

							// These puts are only staged here; they reach storage when
							// onPostExecute commits on success. The stored pin is the value
							// SplashScrren.pinHash returns for the id extra and the typed digits,
							// not the digits themselves.
							editor.putString("pin", SplashScrren.pinHash(getIntent().getExtras().getString("id"), edt_pin.getText().toString()));
							editor.putString("id", getIntent().getExtras().getString("id"));
							editor.putString("name", Constants.LastName);
							editor.putString("zip", Constants.ZipCode);
							editor.putBoolean("login_req", false);

							// While register_three is set, the existing Constants.loy_id is kept;
							// otherwise the id extra replaces it. Every request below sends
							// Constants.loy_id.
							if(!Constants.register_three){
								
								Constants.loy_id = getIntent().getExtras().getString("id");
							}
							
							Log.e("loy_id", Constants.loy_id);

							// All three variants carry the same elements: the loyalty id, the new
							// PIN, an empty OLD_PIN, and the last name and zip from
							// Reward_ChangePin.
							if(getIntent().hasExtra("new_pin")){

								xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"storeMobileSecureAccess.xsd\">"
										+ "<REQUEST_DATE>2012-03-13 12:52:16.000</REQUEST_DATE><LOYALTY_ID>" +Constants.loy_id +
										"</LOYALTY_ID><NEW_PIN>"+edt_pin.getText().toString()+"</NEW_PIN><OLD_PIN></OLD_PIN>" +
										"<LAST_NAME>"+Reward_ChangePin.name_str+"</LAST_NAME>" +
										"<ZIP_CODE>"+Reward_ChangePin.zip_str+"</ZIP_CODE>" +
										"</REQUEST>\n";
							}
							else if(getIntent().hasExtra("update")){
								xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"storeMobileSecureAccess.xsd\">"
										+ "<REQUEST_DATE>2012-03-13 12:52:16.000</REQUEST_DATE><LOYALTY_ID>"+Constants.loy_id+"</LOYALTY_ID><NEW_PIN>"+edt_pin.getText().toString()+"</NEW_PIN><OLD_PIN></OLD_PIN>" +
										"<LAST_NAME>"+Reward_ChangePin.name_str+"</LAST_NAME>" +
										"<ZIP_CODE>"+Reward_ChangePin.zip_str+"</ZIP_CODE>" +
										"</REQUEST>";
							}
							else{
								xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"storeMobileSecureAccess.xsd\">"
										+ "<REQUEST_DATE>2012-03-13 12:52:16.000</REQUEST_DATE><LOYALTY_ID>" +Constants.loy_id +
										"</LOYALTY_ID><NEW_PIN>"+edt_pin.getText().toString()+"</NEW_PIN>" +
										"<OLD_PIN></OLD_PIN>" +
										"<LAST_NAME>"+Reward_ChangePin.name_str+"</LAST_NAME>" +
										"<ZIP_CODE>"+Reward_ChangePin.zip_str+"</ZIP_CODE>" +
										"</REQUEST>";
							}

							new Read_Xml().execute();
						}
						else{
							// Without an id extra, the stored name comes from Constants.last_Name,
							// while the request takes its name from Register_One.lnametxt and its
							// zip from Register_Two.zipcodetxt.
							editor.putString("pin", SplashScrren.pinHash(Constants.loy_id, edt_pin.getText().toString()));
							editor.putString("id", Constants.loy_id);
							editor.putString("name", Constants.last_Name);
							editor.putString("zip", Constants.ZipCode);
							editor.putBoolean("login_req", false);
							
							Log.e("loy_id", Constants.loy_id);

							xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"storeMobileSecureAccess.xsd\">"
									+ "<REQUEST_DATE>2012-03-13 12:52:16.000</REQUEST_DATE><LOYALTY_ID>" +Constants.loy_id+
									"</LOYALTY_ID><NEW_PIN>"+edt_pin.getText().toString()+"</NEW_PIN><OLD_PIN></OLD_PIN>" +
									"<LAST_NAME>"+Register_One.lnametxt+"</LAST_NAME>" +
									"<ZIP_CODE>"+Register_Two.zipcodetxt+"</ZIP_CODE>" +
									"</REQUEST>\n";
							new Read_Xml().execute();
						}
					} else{
						
						alertDialog = new AlertDialog.Builder(Preference_Changepin.this).create();
						alertDialog.setTitle("Error");
						alertDialog.setMessage("please enter a 4 digit PIN");
						alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { }
						});
						alertDialog.show();
					}
				} else if (edt_pin.getText().length() == 0) {
					alertDialog = new AlertDialog.Builder(Preference_Changepin.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("please enter PIN");
					alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { }
					});
					alertDialog.show();
				} 
			}
			}
		});

		// Drops the last character, so "1234" becomes "123" and the watcher re-enables the digits.
		// An empty field is left unchanged.
		clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (edt_pin.getText().length() > 0) {
					edt_pin.setText(edt_pin.getText()
							.toString()
							.substring(
									0,
									edt_pin.getText().toString().length() - 1));
				} 
				
			}
		});

		zero.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Appends a zero only after a first digit has been entered, so a leading zero is
				// refused.
				if(edt_pin.getText().toString().length()!=0){
					edt_pin.append("0");
				}
				
				
			}
		});

		nine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("9");
				
			}
		});

		eight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("8");
				
			}
		});
		
		seven.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("7");
				
			}
		});
		
		six.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("6");
				
			}
		});
		
		five.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("5");
				
			}
		});
		
		four.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("4");
				
			}
		});
		
		three.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("3");
				
			}
		});
		
		two.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("2");
				
			}
		});
		
		one.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("1");
				
			}
		});
		
		// A view keeps a single click listener, so this replaces the zero listener above, and zero
		// is then appended even to an empty field.
		zero.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_pin.append("0");
				
			}
		});
		
		txt = (TextView)findViewById(R.id.texView);
		// register page
		if(Constants.register){
		
			txt.setText("create a 4 digit PIN");
			Constants.register = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the field from pin and resends only when a retry flag is set and a PIN was
		// actually submitted in this instance.
		if(Constants.pin_retry){
		edt_pin.setText(""+pin);
		if(pin.length() >0){
		new Read_Xml().execute();}
		}
	}
	//disable the keypad after 4 digit input 
	public void disable(){
		
		// Only the ten digits are disabled; clear and submit stay active so a digit can still be
		// removed or the PIN sent.
		zero.setEnabled(false);
		one.setEnabled(false);
		two.setEnabled(false);
		three.setEnabled(false);
		four.setEnabled(false);
		five.setEnabled(false);
		six.setEnabled(false);
		seven.setEnabled(false);
		eight.setEnabled(false);
		nine.setEnabled(false);
	}
	
	public void enable(){
		
		// Restores all ten digits after the text drops below four characters, and once at startup.
		zero.setEnabled(true);
		one.setEnabled(true);
		two.setEnabled(true);
		three.setEnabled(true);
		four.setEnabled(true);
		five.setEnabled(true);
		six.setEnabled(true);
		seven.setEnabled(true);
		eight.setEnabled(true);
		nine.setEnabled(true);
	}

	/**
	 * Splits one request into a progress dialog on the main thread, the network call on a worker
	 * thread, and the result dialogs back on the main thread.
	 */
	class Read_Xml extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			// Kept in a field so that both onPostExecute and the delayed banner check can dismiss
			// it.
			progressDialog = new ProgressDialog(Preference_Changepin.this);
			progressDialog.setMessage("Loading Please Wait..");
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Network access has to run here, because Android refuses network calls on the main
			// thread.
			readXml();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			try{
				response = response.trim();
				// A response counts as usable when, after trimming, it is non-empty and not "API
				// DOWN" in any letter case. Otherwise the progress dialog stays up until the
				// delayed check below.
				if(!response.equalsIgnoreCase("") && response.length()!=0 && !response.equalsIgnoreCase("API DOWN")){
					progressDialog.dismiss();
					// RESPONSE_CODE "s01" becomes "S01" and takes the success branch; "E01", or ""
					// when parsing failed, takes the error branch.
					alertDialog = new AlertDialog.Builder(Preference_Changepin.this).create();
					// only a success code means the server took the new pin
					if(!RESPONSE_CODE.toUpperCase().startsWith("S")){
						alertDialog.setTitle("Error");
						alertDialog.setMessage("Your pin number could not be updated");
						alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { }
						});
					}
					else{
						// the pin is saved here only once the server has taken it
						editor.commit();
						alertDialog.setTitle("Success");
						alertDialog.setMessage("Your pin number updated successfully");
						alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							
								// Returns to an existing HomePage and finishes this screen, so the
								// back button does not reopen the keypad.
								startActivity(new Intent(Preference_Changepin.this,HomePage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								finish();
							}
						});
					}
					alertDialog.show();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// show the server busy banner if no usable response arrived
			Handler ha=new Handler();
	        // The handler is created on the main thread, so the runnable runs there 30000 ms after
	        // the task finishes. It repeats the usability test from above, so after a usable
	        // response it does nothing.
	        ha.postDelayed(new Runnable() {

          @Override
          public void run() {
        	  Log.e("No Service", "No Service");
				response = response.trim();
				if(response.equalsIgnoreCase("") || response.length()==0 || response.equalsIgnoreCase("API DOWN")){
					progressDialog.dismiss();
					// Replaces the keypad layout with the banner, whose close, retry and home
					// buttons are wired below.
					setContentView(R.layout.serverbusy_banner);
					TextView txt_m = (TextView)findViewById(R.id.txt_m);
					txt_m.setVisibility(View.GONE);
					TextView tx = (TextView)findViewById(R.id.txtb);
					tx.setVisibility(View.GONE);
					LinearLayout inc = (LinearLayout)findViewById(R.id.footer);
					inc.setVisibility(View.GONE);
					ImageView close=(ImageView)findViewById(R.id.closee);	
					close.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent close=new Intent(Preference_Changepin.this,Preference_Changepin.class);
							finish();
						}
					});
					Button refresh=(Button)findViewById(R.id.refresh);
                    refresh.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Constants.pin_retry=true;
							Intent refresh=new Intent(Preference_Changepin.this,Preference_Changepin.class);
						
							startActivity(refresh);
							finish();
						}
					});
					Button hme=(Button)findViewById(R.id.homebtn);
                   hme.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i=new Intent(Preference_Changepin.this,HomePage.class);
						
							startActivity(i);
							// Unlike the offline banner's home button, this one also finishes the
							// current activity.
							finish();
						}
					});

				}
          }
      }, 30000);
			
			super.onPostExecute(result);
		}

	}

	public void readXml() {

		// Reset before every call, so a failed request leaves both fields empty and onPostExecute
		// takes the server busy path.
		response = "";
		RESPONSE_CODE = "";
		PostMethod method = new PostMethod("https://rewards-api.example/coupon-management/control/storeMobileSecureAccessV2");

		method.setRequestHeader("Content-type",	"application/x-www-form-urlencoded; charset=ISO-8859-1");
		// The XML travels as a single form field named XmlInput, which matches the url-encoded
		// content type set above.
		method.setParameter("XmlInput",xml);
		HttpClient httpclient = new HttpClient();
		try {
			// The status code is only logged; any body returned is kept as the response, whatever
			// the status.
			int result = httpclient.executeMethod(method);
			Log.v("MainActivity","RESULT" + result + ":"+ method.getResponseBodyAsString());
			response = String.valueOf(method.getResponseBodyAsString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the call threw, so the connection is always handed back.
			method.releaseConnection();
		}

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler() {

				// Set when a RESPONSE_CODE start tag is seen, so that the next text callback is
				// recorded as the code.
				boolean bcode = false;

				// external entities are never loaded
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}

				public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {

					System.out.println("Start Element :" + qName);
					// Tag names are compared without regard to case, so a response_code tag also
					// matches.
					if (qName.equalsIgnoreCase("RESPONSE_CODE")) {
						bcode = true;
					}
				}

				public void endElement(String uri, String localName,String qName) throws SAXException {

					System.out.println("End Element :" + qName);

				}

				public void characters(char ch[], int start, int length)throws SAXException {

					// Only the first text callback after the tag is stored, and the flag is then
					// cleared, so later text in the document cannot overwrite the code.
					if (bcode) {
						System.out.println("Response Code : "+ new String(ch, start, length));
						RESPONSE_CODE = new String(ch, start, length);
						bcode = false;
					}
				}
			};

			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(method.getResponseBodyAsString()));
			saxParser.parse(inStream, handler);

		} catch (Exception e) {
			// A parse failure leaves RESPONSE_CODE empty. If the response is otherwise non-empty,
			// onPostExecute then shows the error dialog, because an empty code does not start with
			// S.
			e.printStackTrace();
		}
	}
}
