/*
 * Login screen for a rewards account: it takes an id and a pin typed on a custom on-screen
 * keyboard, sends them as an XML document in a form POST, and reads a response code from the XML
 * reply. A button tap, or onResume on a retry, builds the xml field and starts ReadXML. Its
 * onPreExecute shows a progress dialog and rechecks connectivity, doInBackground calls readXml to
 * fill result, response and RESPONSE_CODE, and onPostExecute acts on them. It also schedules a
 * 30-second check that swaps in a server-busy banner when no usable reply arrived. The static
 * Constants values loy_id, pass and login_retry carry the id, pin and retry request across
 * restarts of this activity.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.StringReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Register extends Activity {
	ConnectionDetector connectionDetector;
	EditText edt_name, edt_pass;
	Button btn_login, btn_reg;
	/**
	 * Reply body; an empty string, or the text API DOWN after trimming, is treated as no service
	 * by onPostExecute and by the delayed check.
	 */
	String response = "";
	/**
	 * HTTP status from the last executeMethod; it is not reset, so it keeps the earlier value (0
	 * at first) when a request throws.
	 */
	int result;
	XmlPullParser myparser;
	/**
	 * xml is built on the UI thread before each execute and posted by readXml; RESPONSE_CODE is
	 * the text of the last RESPONSE_CODE element parsed.
	 */
	String xml, RESPONSE_CODE = "";
	TextView txt_pass;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private XmlPullParserFactory xmlFactoryObject;
	ProgressDialog pDialog;
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		btn_login = (Button) findViewById(R.id.btn_login);
		txt_pass = (TextView)findViewById(R.id.txt_log_forgot_pwd);
		btn_reg = (Button)findViewById(R.id.btn_login_reg);
		sharedPreferences = getSharedPreferences("stride_rite", MODE_PRIVATE);
		edt_name = (EditText) findViewById(R.id.edt_login_email);
		edt_pass = (EditText) findViewById(R.id.edt_login_pwd);
		connectionDetector = new ConnectionDetector(Register.this);
		editor = sharedPreferences.edit();
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/markotbold.otf");
		edt_name.setTypeface(tf);
		edt_pass.setTypeface(tf);
		
		final CustomKeyboard mCustomKeyboard1 = new CustomKeyboard(this,R.id.keyboard, R.xml.querty);
		mCustomKeyboard1.registerEditText(R.id.edt_login_email);
		mCustomKeyboard1.registerEditText(R.id.edt_login_pwd);
		
		// Returning true consumes the touch; the explicit onTouchEvent call still lets the field
		// place its cursor, and showCustomKeyboard runs for every event delivered, moves and lifts
		// included.
		edt_name.setOnTouchListener(new OnTouchListener() {
		     @Override
		     public boolean onTouch(View v, MotionEvent event) {
		         EditText edittext = (EditText)v;
		         int inType = edittext.getInputType();       // Backup the input type
		         edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
		         edittext.setInputType(inType);              // Restore input typ
		         edittext.onTouchEvent(event);               // Call native handler
		         // Adds the no-suggestions flag on each touch; OR-ing the same flag again leaves
		         // the type unchanged.
		         edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);   
		         mCustomKeyboard1.showCustomKeyboard( v );
		         return true ;                              	
		     }
		 });
		
		edt_pass.setOnTouchListener(new OnTouchListener() {
		     @Override
		     public boolean onTouch(View v, MotionEvent event) {
		         EditText edittext = (EditText)v;
		         int inType = edittext.getInputType();       // Backup the input type
		         edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
		         edittext.setInputType(inType);              // Restore input typ
		         edittext.onTouchEvent(event);               // Call native handler
		         edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);   
		         mCustomKeyboard1.showCustomKeyboard( v );
		         return true ;                              	
		     }
		 });
		
		
		// When EnterPin.loyId is set, the id field is prefilled from the stored loyalty id.
		if(EnterPin.loyId){
			edt_name.setText(""+Constants.loy_id);
		}
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only emptiness is checked, so an id or pin of spaces passes and is sent.
				if(edt_pass.getText().toString().length()==0||edt_name.getText().length()==0){
				   alertDialog = new AlertDialog.Builder(Register.this).create();
				   alertDialog.setTitle("Error");
				   alertDialog.setMessage("Please enter valid Reward & Pin numbers");
				   alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				          alertDialog.dismiss();
				      }
				   });
				   alertDialog.show();
				}else{
				// Id and pin are stored before the connectivity check so that a refresh from the
				// no-network banner can resend them from onResume.
				Constants.loy_id = edt_name.getText().toString();
				Constants.pass = edt_pass.getText().toString();
				if(connectionDetector.isConnectingToInternet()){
				Constants.loy_id = edt_name.getText().toString();
				// htmlEncode escapes markup characters in the typed values, so an id like a&b is
				// sent as a&amp;b and cannot break the XML structure.
				xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"storeMobileSecureAccess.xsd\"><REQUEST_DATE>2012-03-13 12:52:16.000</REQUEST_DATE><LOYALTY_ID>"+TextUtils.htmlEncode(edt_name.getText().toString())+"</LOYALTY_ID><MOBILE_PIN>"+TextUtils.htmlEncode(edt_pass.getText().toString())+"</MOBILE_PIN></REQUEST>\n";
				new ReadXML().execute();
				}else{
					// Offline: the whole screen is replaced by the banner with its message texts
					// and footer hidden. Each of its three buttons restarts this activity, and
					// only refresh sets login_retry.
					setContentView(R.layout.no_networkbanner);
					TextView txt_m = (TextView)findViewById(R.id.txt_m);
					txt_m.setVisibility(View.GONE);
					TextView txtb = (TextView)findViewById(R.id.txtb);
					txtb.setVisibility(View.GONE);
					LinearLayout incl = (LinearLayout)findViewById(R.id.footer);
					incl.setVisibility(View.GONE);
					ImageView close = (ImageView)findViewById(R.id.closee);
					close.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Restarting without login_retry brings back the login form with the
							// saved id filled in by onResume, but sends nothing.
							Intent i = new Intent(Register.this,Register.class);
							  startActivity(i);
							  finish();
							
						}
					});
					Button refresh = (Button)findViewById(R.id.refresh);
					refresh.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Constants.login_retry = true;
							Intent i = new Intent(Register.this,Register.class);
							  startActivity(i);
							  finish();
						}
					});
					
					Button hme = (Button)findViewById(R.id.homebtn);
					hme.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Register.this,Register.class);
							  startActivity(i);
							  finish();
						}
					});
					
				}
				}
			}
		});
		
		txt_pass.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Register.this,Reward_Forgot.class);
				startActivity(i);
				finish();
				
			}
		});
		
		btn_reg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setup is opened with CLEAR_TOP and the Footer and noclose extras; this activity
				// is not finished here, unlike the forgot-pin path.
				Intent i = new Intent(Register.this , Setup.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("Footer", "No").putExtra("noclose", "");
				startActivity(i);
				
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the forgot-pin screen's static fields each time this screen comes back to the
		// front.
		Reward_Forgot.zip_str = "";
	    Reward_Forgot.loy_str = "";
	    Reward_Forgot.name_str = "";
		edt_name.setText(""+Constants.loy_id);
		// login_retry is set only by the banner "refresh" buttons. It is cleared before execute so each
		// refresh sends exactly one automatic request. With an empty saved pin nothing is sent and
		// the flag stays set.
		if(Constants.login_retry){
		// The pin field is refilled only on a retry; a normal resume leaves it as the user left
		// it.
		edt_pass.setText(""+Constants.pass);
		if(Constants.pass.length()>0){
			Constants.login_retry=false;
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"storeMobileSecureAccess.xsd\"><REQUEST_DATE>2012-03-13 12:52:16.000</REQUEST_DATE><LOYALTY_ID>"+TextUtils.htmlEncode(edt_name.getText().toString())+"</LOYALTY_ID><MOBILE_PIN>"+TextUtils.htmlEncode(edt_pass.getText().toString())+"</MOBILE_PIN></REQUEST>\n";
			new ReadXML().execute();
			
		}
		}
	}

	class ReadXML extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Non-cancelable, so it stays up until a branch below or the delayed check dismisses
			// it.
			pDialog = new ProgressDialog(Register.this);
			pDialog.setMessage("Please Wait");
			pDialog.setCancelable(false);
			pDialog.show();
			// Connectivity is checked again here because the onResume retry path starts the task
			// without checking first.
			if(!connectionDetector.isConnectingToInternet()){
				pDialog.dismiss();
				setContentView(R.layout.no_networkbanner);
				TextView txt_m = (TextView)findViewById(R.id.txt_m);
				txt_m.setVisibility(View.GONE);
				TextView txtb = (TextView)findViewById(R.id.txtb);
				txtb.setVisibility(View.GONE);
				LinearLayout incl = (LinearLayout)findViewById(R.id.footer);
				incl.setVisibility(View.GONE);
				ImageView close = (ImageView)findViewById(R.id.closee);
				close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Register.this,Register.class);
						  startActivity(i);
						  finish();
						
					}
				});
				Button refresh = (Button)findViewById(R.id.refresh);
				refresh.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Constants.login_retry = true;
						Intent i = new Intent(Register.this,Register.class);
						  startActivity(i);
						  finish();
					}
				});
				
				Button hme = (Button)findViewById(R.id.homebtn);
				hme.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Register.this,Register.class);
						  startActivity(i);
						  finish();
					}
				});
				
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on the worker thread; the fields it writes are read in onPostExecute after it
			// returns.
			readXml();

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			response=response.trim();
			// An empty or API DOWN reply skips the dialog dismissal here; the delayed check below
			// dismisses it and shows the server-busy banner.
			if(response.equalsIgnoreCase("")||response.length()==0||response.equalsIgnoreCase("API DOWN")){
				
			}else{
			pDialog.dismiss();
			// Reply codes are read only for HTTP 200. S100 logs in, E835 and E819 both show the
			// invalid-credentials message, and any other status or code closes the progress dialog
			// with no message.
			if (result == HttpStatus.SC_OK) {
				if(RESPONSE_CODE.equalsIgnoreCase("S100")){
					// commit writes the login flag and id to preferences synchronously, before the
					// success dialog appears.
					editor.putBoolean("login_req",false);
					editor.putString("id",  Constants.loy_id);
					editor.commit();
					alertDialog = new AlertDialog.Builder(Register.this).create();
					   alertDialog.setTitle("Success");
					   alertDialog.setMessage("Successfully Logged in");
					   alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					    	  // HomePage is started with home_flag set, and this screen is
					    	  // finished so Back does not return to it.
					    	  Constants.home_flag = true;
					          Intent i = new Intent(Register.this,HomePage.class);
							  startActivity(i);
							  finish();
					          alertDialog.dismiss();
					      }
					   });
					   alertDialog.show();
					
				}else if(RESPONSE_CODE.equalsIgnoreCase("E835")){
					   alertDialog = new AlertDialog.Builder(Register.this).create();
					   alertDialog.setTitle("Error");
					   alertDialog.setMessage("Please enter valid Reward & Pin numbers");
					   alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					          alertDialog.dismiss();
					      }
					   });
					   alertDialog.show();
				}else if(RESPONSE_CODE.equalsIgnoreCase("E819")){
					alertDialog = new AlertDialog.Builder(Register.this).create();
					   alertDialog.setTitle("Error");
					   alertDialog.setMessage("Please enter valid Reward & Pin numbers");
					   alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					          alertDialog.dismiss();
					      }
					   });
					   alertDialog.show();
				}
			}
			}
			
			// The Handler is created on the UI thread here, so the runnable runs there 30 s (30000
			// ms) later after every attempt. It reads the response field at run time, not at
			// posting time, so a usable reply makes it only log.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.e("No Service", "No Service");
					response=response.trim();
					if(response.equalsIgnoreCase("")||response.length()==0||response.equalsIgnoreCase("API DOWN")){
						pDialog.dismiss();
						// Same banner controls as the offline case: close and home restart the
						// login form, and refresh also triggers an automatic resend.
						setContentView(R.layout.serverbusy_banner);
						TextView txt = (TextView)findViewById(R.id.txt_m);
						txt.setVisibility(View.GONE);
						TextView tx = (TextView)findViewById(R.id.txtb);
						tx.setVisibility(View.GONE);
						LinearLayout inc = (LinearLayout)findViewById(R.id.footer);
						inc.setVisibility(View.GONE);
						ImageView close = (ImageView)findViewById(R.id.closee);
						close.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(Register.this,Register.class);
								  startActivity(i);
								  finish();
								
							}
						});
						Button refresh = (Button)findViewById(R.id.refresh);
						refresh.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Setting login_retry makes onResume of the restarted activity resubmit
								// the saved id and pin without another tap.
								Constants.login_retry = true;
								Intent refresh = new Intent(Register.this,Register.class);
								  startActivity(refresh);
								  finish();
							}
						});
						
						Button hme = (Button)findViewById(R.id.homebtn);
						hme.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent refresh = new Intent(Register.this,Register.class);
								  startActivity(refresh);
								  finish();
							}
						});
					}
					
				}
			}, 30000); 
			super.onPostExecute(v);
		}

	}

	/**
	 * This runs on the AsyncTask worker thread and writes result, response and RESPONSE_CODE,
	 * which onPostExecute reads on the UI thread. Any exception is only printed; response and
	 * RESPONSE_CODE are emptied first, so a failed attempt does not show a previous outcome.
	 */
	public void readXml() {
		response = "";
		RESPONSE_CODE = "";
		// The XML travels as the single form parameter XmlInput, with the body declared as
		// ISO-8859-1 form encoding.
		PostMethod postMethod = new PostMethod("https://rewards-api.example/crmsfa/control/mobileUserLoginAccessV2");
		postMethod.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
		postMethod.setParameter("XmlInput", xml);

		HttpClient httpclient = new HttpClient();

		try {
			result = httpclient.executeMethod(postMethod);
			// The body is logged with the status, pin included in the request only, not in this
			// line.
			Log.v("MainActivity", "RESULT" + result + ":" + postMethod.getResponseBodyAsString());
			response = String.valueOf(postMethod.getResponseBodyAsString());
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			myparser = xmlFactoryObject.newPullParser();
			myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			myparser.setInput(new StringReader(response ));
			int event = myparser.getEventType();
			// Holds the most recent text node; an END_TAG for RESPONSE_CODE takes it, so
			// <RESPONSE_CODE>S100</RESPONSE_CODE> yields S100, and with several such elements the
			// last one wins.
			String text = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, but it is only used in the END_TAG branch.
				String name = myparser.getName();
				switch (event) {
				case XmlPullParser.TEXT:
					text = myparser.getText();
					Log.e("XML", text);
					break;

				case XmlPullParser.END_TAG:
					// For an empty element, text still holds the previous text node (or null if
					// none yet), and that becomes RESPONSE_CODE.
					if (name.equalsIgnoreCase("RESPONSE_CODE")) {
						RESPONSE_CODE = text;
						Log.e("response_code", RESPONSE_CODE);
					}
					
					break;
				}
				event = myparser.next();
			}
		} catch (Exception e) {
			// A parse failure after the body arrived leaves response non-empty, so onPostExecute
			// dismisses the dialog but finds no matching code.
			e.printStackTrace();
		} finally {
			// Releasing in finally returns the connection whether the request succeeded or threw.
			postMethod.releaseConnection();
		}
	}
}
