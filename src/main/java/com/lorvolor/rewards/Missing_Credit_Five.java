/*
 * Runs the order-total step of a missing-credit claim. A text watcher keeps the amount field in
 * dollar form, and the next button pads the amount into a fixed-width string stored in
 * Constants.miss_5_str. Read_Xml then calls readXml on a background thread. readXml posts an XML
 * request built from that amount and the other claim values held in Constants, and leaves the raw
 * body in response and the parsed code in RESPONSE_CODE. onPostExecute reads those two fields on
 * the UI thread to pick the next screen or message. A delayed check swaps in a server-busy layout
 * when no body came back, and its refresh button sets Constants.claim_retry so that onResume of
 * the new screen resubmits.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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

public class Missing_Credit_Five extends Activity
{
	/**
	 * Written by the SAX handler on the background thread and read in onPostExecute. readXml
	 * clears it before each request, so it stays empty when the reply has no RESPONSE_CODE
	 * element.
	 */
	String RESPONSE_CODE="";
	Button btn_next,btn_prev;
	/**
	 * Reused error dialog whose Ok button dismisses it and whose Call button phones customer
	 * service. The E820 and E819 replies fill in its message before showing it.
	 */
	AlertDialog builder;
	EditText edt_reg_no;
	/**
	 * Raw reply body, or empty when the request threw. Both onPostExecute and the 30-second check
	 * treat empty or "API DOWN" as no reply.
	 */
	String response="";
	/**
	 * A new dialog is created for each request in onPreExecute. It is dismissed when a reply
	 * arrives or by the 30-second check.
	 */
	ProgressDialog progressDialog;
	AlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.ms_en_six);
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		btn_next=(Button)findViewById(R.id.btn_next);
		btn_prev=(Button)findViewById(R.id.btn_prev);

		edt_reg_no=(EditText)findViewById(R.id.edt_reg_no);

		builder = new AlertDialog.Builder(Missing_Credit_Five.this).create();
		builder.setTitle("Error");

		// Puts the cursor after whatever text the layout gives the field. The amount itself is
		// only restored further down.
		edt_reg_no.setSelection(edt_reg_no.getText().length());
		
		
		// The spans colour and size the dialog button labels. Ranges 0 to 2 and 0 to 4 cover the
		// whole of "Ok" and "Call".
		Spannable spanStr = Spannable.Factory.getInstance().newSpannable("Ok");
		spanStr.setSpan( new ForegroundColorSpan( Color.parseColor("#0082bc") ), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spanStr.setSpan( new AbsoluteSizeSpan(34), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		
		Spannable spanStr1 = Spannable.Factory.getInstance().newSpannable("Call");
		spanStr1.setSpan( new ForegroundColorSpan( Color.parseColor("#0082bc") ), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spanStr1.setSpan( new AbsoluteSizeSpan(34), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		
		builder.setButton(DialogInterface.BUTTON_NEGATIVE, spanStr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						builder.dismiss();
					}
				});
		builder.setButton(DialogInterface.BUTTON_POSITIVE, spanStr1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// With the CALL_PHONE permission granted, ACTION_CALL places the call at
						// once. Otherwise ACTION_DIAL opens the dialer with the number filled in,
						// which needs no permission.
						Intent callIntent = new Intent(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
								== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
								Uri.parse("tel:(555) 010-0199"));
						startActivity(callIntent);
					}
				});
		final LinearLayout lin_scroll=(LinearLayout)findViewById(R.id.lin_scroll);
		final LinearLayout lin_footer=(LinearLayout)findViewById(R.id.lin_footer);
		
		lin_footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout(){
				
					// r receives the visible part of the window. The footer is hidden while the
					// keyboard takes more than 100 pixels of it.
					Rect r = new Rect();
				    int heightDiff;
					 // r receives the part of the window that is still visible
					 lin_scroll.getWindowVisibleDisplayFrame(r);
					// For example, a root height of 1920 with r spanning 0 to 1150 gives 770, so
					// the footer is hidden. With r spanning 0 to 1880 the result is 40, so it
					// shows.
					heightDiff = lin_scroll.getRootView().getHeight() - (r.bottom - r.top);
					
					if (heightDiff > 100) 
				    {
				        lin_footer.setVisibility(View.GONE);
				    }
				    else
				    {
				        lin_footer.setVisibility(View.VISIBLE);
				    }

				
			}
		});

		// Restores an amount stored earlier, for example after the refresh button restarts this
		// screen. A stored "0012.34" shows as "$0012.34", which already fits the watcher's pattern
		// and is left as it is.
		if(Constants.miss_5_str.length()>1)
		{
			edt_reg_no.setText("$"+Constants.miss_5_str);
		}
		Pattern mPattern= Pattern.compile("^([0-9]{0,10})?(\\.[0-9]{0,2})?$");

		// Done only hides the keyboard. Returning false lets the default editor action run as
		// well.
		edt_reg_no.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					//Hide Keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_reg_no.getWindowToken(), 0);
				}
				return false;
			}
		});
		edt_reg_no.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(final Editable s)
			{
				// Reformat any non-currency text as "$" followed by the digits with two decimals
				if (!s.toString().matches("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$"))
				{
					// Only digits survive. Leading zeros are trimmed down to three digits, short
					// input is zero-padded to three, and a point goes before the last two. Typing
					// 5 after "$1.23" gives "$1.235", which becomes "$12.35". Deleting back to
					// "$12.3" gives "$1.23". An empty field becomes "$0.00".
					String userInput = s.toString().replaceAll("[^\\d]", "");
					StringBuilder cashAmountBuilder = new StringBuilder(userInput);

					// Trimming stops at three digits so that a units digit is kept. For example,
					// "00012" becomes "012" and shows as "$0.12".
					while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0')
					{
						cashAmountBuilder.deleteCharAt(0);
					}
					while (cashAmountBuilder.length() < 3)
					{
						cashAmountBuilder.insert(0, '0');
					}
					cashAmountBuilder.insert(cashAmountBuilder.length() - 2, '.');
					cashAmountBuilder.insert(0, '$');

					// setText calls this watcher again. The rebuilt text is "$", at least one
					// digit, a point and two digits, which always fits the pattern above, so the
					// second call changes nothing.
					edt_reg_no.setText(cashAmountBuilder.toString());

					// Keeps the cursor at the end, so the next digit typed shifts the amount left
					// by one place.
					Selection.setSelection(edt_reg_no.getText(), cashAmountBuilder.toString().length());


				}
				
			

			}
		});
		btn_next.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String finalAmount;
				String s=edt_reg_no.getText().toString();
				// The watcher leaves text without a point only when it already reads like "$12" or
				// "$1,234". The else branch handles those.
				if(s.contains("."))
				{
					// dollars still holds the leading "$", so it is counted in the padding below.
					// For example, "$12.34" gives dollars "$12" (length 3), which is padded to
					// "00$12". Once the "$" is removed, the amount is "0012.34".
					String dollars=s.substring(0, s.indexOf("."));
					String cents=s.substring(s.indexOf("."), s.length());
					// A dollar part of five or more characters passes unchanged. For example,
					// "$1,234.56" gives "1,234.56" once the "$" is removed.
					if(dollars.length()<5)
					{
						if(dollars.length()==4)
							dollars="0"+dollars;
						else if(dollars.length()==3)
							dollars="00"+dollars;
						else if(dollars.length()==2)
							dollars="000"+dollars;
						else
							dollars="0000";
					}
					finalAmount = dollars+cents;
					Log.e("final",""+finalAmount);
					finalAmount=finalAmount.replace("$","");
					
					// "$0.00", which the watcher makes from an empty field, pads to "000$0" and
					// ends as "0000.00", so it is rejected here.
					if(!finalAmount.equalsIgnoreCase("0000.00") && !finalAmount.equalsIgnoreCase("0000.0"))
					{
						// The stored value is the AMOUNT that readXml sends, and onCreate shows it
						// again on return.
						Constants.miss_5_str=finalAmount;

						new Read_Xml().execute();
					}
					else
					{
						new AlertDialog.Builder(Missing_Credit_Five.this)
						.setTitle("Error")
						.setMessage("Enter the order total")
						.setPositiveButton("OK",new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
	
							}
						}).show();
					}
					
					
				}
				else
				{
					 // Without a decimal point the text is treated as whole units. The "$" is
					 // dropped, ".00" is appended and the result is left-padded to seven
					 // characters. For example, "$12" becomes "12.00" and then "0012.00", and an
					 // empty field becomes "0000.00".
					 s=edt_reg_no.getText().toString();
					 Constants.miss_5_str=s.replace("$","")+".00";
					 
					 if(Constants.miss_5_str.length()<7)
					 {
						 if(Constants.miss_5_str.length()==6)
							 Constants.miss_5_str="0"+Constants.miss_5_str;
						 else if(Constants.miss_5_str.length()==5)
							 Constants.miss_5_str="00"+Constants.miss_5_str;
						 else if(Constants.miss_5_str.length()==4)
							 Constants.miss_5_str="000"+Constants.miss_5_str;
						 else if(Constants.miss_5_str.length()==3)
							 Constants.miss_5_str="0000"+Constants.miss_5_str;
					 }

					 // The field then shows, for example, "$12.00". The watcher accepts this text
					 // as it is.
					 edt_reg_no.setText(s+".00");
					 
					 // For example, "$0" becomes "0.00", which pads to "0000.00" and gets the
					 // error dialog instead of a request.
					 if(!Constants.miss_5_str.equalsIgnoreCase("0000.00"))
					 {
						 new Read_Xml().execute();
					 }
					 else
					 {
						 new AlertDialog.Builder(Missing_Credit_Five.this)
							.setTitle("Error")
							.setMessage("Enter the order total")
							.setPositiveButton("OK",new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
		
								}
							}).show();
					 }

				}
 
			}
		});

		btn_prev.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// FLAG_ACTIVITY_CLEAR_TOP reuses a step-four screen already in the task and
				// removes the activities above it.
				Missing_Credit_Five.this.finish();
				Intent intent=new Intent(Missing_Credit_Five.this,Missing_Credit_Four.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});
		
		TextView txt_evb=(TextView)findViewById(R.id.txt_evb);
		TextView txt_name=(TextView)findViewById(R.id.txt_name);
		TextView txt_mem=(TextView)findViewById(R.id.txt_mem);
		// The header labels take the member values held in static HomePage fields, appended after
		// each label's own text.
		txt_mem.append(" "+HomePage.MEMBER_SINCE);
		txt_evb.append(" "+HomePage.EV_BALANCE);
		txt_name.setText("hi, "+HomePage.FIRST_NAME);
		
		// The custom keyboard is bound to the amount field. The touch listener below opens it.
		final CustomKeyboard mCustomKeyboard1= new CustomKeyboard(this, R.id.keyboard , R.xml.querty  );
		mCustomKeyboard1.registerEditText(R.id.edt_reg_no);
		
		edt_reg_no.setOnTouchListener(new View.OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Clears the input type while the default handler takes the touch, so the system
				// keyboard stays shut, and then restores it. Suggestions are then turned off, and
				// the custom keyboard is shown in place of the system one.
				EditText mEdit = (EditText)v;
			    int inType = mEdit.getInputType(); // Backup the input type
			    mEdit.setInputType(InputType.TYPE_NULL);
			    mEdit.onTouchEvent(event); // Call native handler
			    mEdit.setInputType(inType);
			    mEdit.setInputType(mEdit.getInputType()|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); // Turn off suggestions
			    mCustomKeyboard1.showCustomKeyboard(v);
			    // Returning true consumes the touch, since the default handler has already been
			    // called by hand.
			    return true;

			}
		});
		
		ImageView cls=(ImageView)findViewById(R.id.txt_cls);
		cls.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The close icon finishes this step and restarts the claim at its first screen.
				Missing_Credit_Five.this.finish();
				Intent in = new Intent(Missing_Credit_Five.this,Missing_Credit.class);
				startActivity(in);
				
			}
		});
		
		ImageView img_1=(ImageView)findViewById(R.id.imageView1);
		ImageView img_2=(ImageView)findViewById(R.id.imageView2);
		ImageView img_3=(ImageView)findViewById(R.id.imageView3);
		ImageView img_4=(ImageView)findViewById(R.id.imageView4);
		ImageView img_5=(ImageView)findViewById(R.id.imageView5);
		
		// Each navigation image opens its section while this screen stays open beneath it. The
		// home button instead finishes this screen.
		img_1.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Missing_Credit_Five.this,RewardCard.class);
				startActivity(intent);
			}
		});
		
		img_2.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Missing_Credit_Five.this,EarnedReward.class);
				startActivity(intent);
			}
		});
		
		img_3.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Missing_Credit_Five.this,StoreLocator.class);
				startActivity(intent);
			}
		});
		
		img_4.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Missing_Credit_Five.this,ShopNow.class);
				startActivity(intent);
			}
		});
		
		img_5.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Missing_Credit_Five.this,Preference.class);
				startActivity(intent);
			}
		});
		Button homebtn=(Button)findViewById(R.id.homebtn);
		homebtn.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Missing_Credit_Five.this.finish();
				Intent intent = new Intent(Missing_Credit_Five.this,HomePage.class);
				startActivity(intent);
			}
		});
		
		edt_reg_no.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The watcher strips the added "$" again. "$12.34$" becomes "$12.34", with the
				// cursor moved to the end.
				edt_reg_no.append("$");
				
			}
		});
		// An enabled field is only logged and made focusable here.
		if(edt_reg_no.isEnabled())
		{
			Log.e("enb","enb");
			edt_reg_no.setFocusable(true);
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// claim_retry is set by the server-busy screen's refresh button. When the screen reopens with an
		// amount in the field, it resubmits once, and the flag is cleared so later returns don't.
		if(Constants.claim_retry && edt_reg_no.length()>0)
		{
		// On the restarted screen onResume runs right after onCreate. The field therefore already
		// holds the amount restored from miss_5_str, and that stored value is what readXml sends.
		Constants.claim_retry=false;
		new Read_Xml().execute();
		}
	}

	// Escapes markup characters so a value cannot alter the request XML
	private static String escapeXml(String value)
	{
		// String.valueOf turns a null value into the text "null" before encoding.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Blocking network call, run from Read_Xml.doInBackground and not on the UI thread. It reports
	 * only through response and RESPONSE_CODE.
	 */
	public void readXml()
	{
		// The claim values come from Constants, set by the earlier claim steps and this one.
		// STORE_NUMBER gets a literal leading zero, so a stored "123" is sent as "0123".
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
				+ "\n<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ "\nxsi:noNamespaceSchemaLocation=\" updateMBCustomerMissingCreditsRequest.xsd\">"   
				+ "\n<LOYALTY_ID>"+escapeXml(Constants.loy_id)+"</LOYALTY_ID>"   
				+ "\n<TRANS_TYPE>STORE_TRANS</TRANS_TYPE>"   
				+ "\n<TRANSACTION_LIST>"   
				+ "\n<TRANSACTION>"   
				+ "\n<TRANSACTION_ID>"+escapeXml(Constants.miss_1_str)+"</TRANSACTION_ID>" 
				+ "\n<TRANS_DATE>"+escapeXml(Constants.miss_4_str)+"</TRANS_DATE>" 
				+ "\n<REGISTER>"+escapeXml(Constants.miss_2_str)+"</REGISTER>"   
				+ "\n<STORE_NUMBER>0"+escapeXml(Constants.miss_3_str)+"</STORE_NUMBER>" 
				+ "\n<AMOUNT>"+escapeXml(Constants.miss_5_str)+"</AMOUNT>" 
				+ "\n</TRANSACTION>"   
				+ "\n</TRANSACTION_LIST>"   
				+ "\n</REQUEST>\n";

		// The whole XML document travels as the single form field XmlInput. The declared charset
		// matches the XML declaration.
		PostMethod postMethod = new PostMethod(Constants.url+"updateMBCustomerMissingCreditsV2");
		postMethod.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
		postMethod.setParameter("XmlInput", xml);
		HttpClient httpclient = new HttpClient();
		Log.e("xml", "xml" + xml);
		// The code of an earlier reply is cleared, so only this reply's code is acted on.
		RESPONSE_CODE="";

		try {

			// The HTTP status is only logged. Any body is kept and parsed whatever the status.
			int result = httpclient.executeMethod(postMethod);
			Log.v("MainActivity", "RESULT" + result + ":" + postMethod.getResponseBodyAsString());

			// If the request throws, response is emptied. onPostExecute and the 30-second check
			// treat an empty value as no reply.
			response=String.valueOf(postMethod.getResponseBodyAsString());

		}
		catch (Exception e)
		{
			e.printStackTrace();
			response="";
		}
		finally
		{
		postMethod.releaseConnection();
		}
		try
		{

			SAXParserFactory factory = SAXParserFactory.newInstance();

			SAXParser saxParser = factory.newSAXParser();


			// startElement raises bcode on RESPONSE_CODE, and the next characters call copies the
			// text and lowers it. For example, <RESPONSE_CODE>S800</RESPONSE_CODE> gives "S800".
			// With several such elements the last one wins.
			DefaultHandler handler = new DefaultHandler() {

				boolean bcode = false;
				boolean bcustomer = false;

				public void startElement(String uri, String localName,	String qName, 
						Attributes attributes) throws SAXException {

					System.out.println("Start Element :" + qName);

					if (qName.equalsIgnoreCase("RESPONSE_CODE")) {
						bcode = true;
					}

					// bcustomer is set but never read when the response is handled.
					if (qName.equalsIgnoreCase("CUSTOMER_ID")) {
						bcustomer = true;
					}

				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {

					System.out.println("End Element :" + qName);

				}

				public void characters(char ch[], int start, int length) throws SAXException {

					if (bcode)
					{
						System.out.println("Response Code : " + new String(ch, start, length));
						RESPONSE_CODE = new String(ch, start, length);
						bcode = false;
					}


				}

			};




			// Parses the body again from the same method object after its connection has been
			// released. Any failure is only logged.
			saxParser.parse(new InputSource(new StringReader(postMethod.getResponseBodyAsString())), handler);


		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	class Read_Xml extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected void onPreExecute() 
		{
			// A new dialog replaces the field each time, so the dismiss calls act on the dialog of
			// the latest request.
			progressDialog = new ProgressDialog(Missing_Credit_Five.this);
			progressDialog.setMessage("Loading Please Wait..");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// The result is passed through the activity fields, so the task returns null.
			readXml();
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			
			try
			{
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_reg_no.getWindowToken(), 0);
				
				response=response.trim();
				

				// With no reply the progress dialog stays up, and the 30-second check below
				// decides what to show.
				if(response.equalsIgnoreCase("")||response.length()==0||response.equalsIgnoreCase("API DOWN"))
				{

				}
				else
				{
					progressDialog.dismiss();
					// A reply without a code dismisses the dialog and shows nothing more.
					if(RESPONSE_CODE.length()==0 || RESPONSE_CODE.equalsIgnoreCase(""))
					{
						
					}
					else
					{
						// Success clears every claim value, so a new claim starts empty. It then
						// finishes this screen for the confirmation screen.
						if(RESPONSE_CODE.equalsIgnoreCase("S800"))
						{
							Constants.miss_1_str="";
							Constants.miss_2_str="";
							Constants.miss_3_str="";
							Constants.miss_4_str="";
							Constants.miss_5_str="";

							Missing_Credit_Five.this.finish();
							Intent intent=new Intent(Missing_Credit_Five.this,Missing_Credit_Six.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
						else if(RESPONSE_CODE.equalsIgnoreCase("E820"))
						{
							builder.setMessage("We already have this transaction"
									+ " to process if you feel this is an error please call Customer Service at (555) 010-0199");
							builder.show();
						}
						else if(RESPONSE_CODE.equalsIgnoreCase("E821"))
						{
							// E821 and E828 show the same message. Both send the user back to
							// Ms_En_Three and finish this screen.
							new AlertDialog.Builder(Missing_Credit_Five.this)
							.setTitle("Error")
							.setMessage("Please confirm the store number on your receipt. Still not working? Please call customer service at (555) 010-0199")
							.setPositiveButton("OK",new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent i= new Intent(Missing_Credit_Five.this, Ms_En_Three.class);
									startActivity(i);
									finish();
									
								}
							}).show();
						}
						else if(RESPONSE_CODE.equalsIgnoreCase("E828"))
						{
							new AlertDialog.Builder(Missing_Credit_Five.this)
							.setTitle("Error")
							.setMessage("Please confirm the store number on your receipt. Still not working? Please call customer service at (555) 010-0199")
							.setPositiveButton("OK",new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent i= new Intent(Missing_Credit_Five.this, Ms_En_Three.class);
									startActivity(i);
									finish();
									
								}
							}).show();

						}
						else if(RESPONSE_CODE.equalsIgnoreCase("E819"))
						{
							// A code not matched above only dismisses the dialog.
							builder.setMessage("Invalid Loyatly Id OR Specified Loytly id not asssociated with any of the customer. Still not working? Please call customer service at " + " (555) 010-0199");
							builder.show();	
						}
						
					}
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// After 30 seconds, show the server busy screen if no response arrived
			Handler handler = new Handler(); 
		      // The check is posted after every request, including successful ones. A non-empty
		      // response makes it do nothing.
		      handler.postDelayed(new Runnable() { 
		           public void run() { 
		        	   Log.e("No Service","No Service");
		        	 response=response.trim();

			    		
			    		if(response.equalsIgnoreCase("")||response.length()==0||response.equalsIgnoreCase("API DOWN"))
			    		{
				    		progressDialog.dismiss();

							// Replaces the whole content view. The buttons below are looked up by
							// ids in the server_busy layout.
							setContentView(R.layout.server_busy);
							
								
							ImageView close = (ImageView)findViewById(R.id.close);
							close.setOnClickListener(new OnClickListener()
							{
								
								@Override
								public void onClick(View v) 
								{
									// Close restarts the claim at its first screen.
									Intent i= new Intent(Missing_Credit_Five.this, Missing_Credit.class);
									startActivity(i);
									finish();
									
								}
							});
							
							Button refresh = (Button)findViewById(R.id.refresh);
							refresh.setOnClickListener(new OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									// Setting claim_retry makes onResume of the restarted screen submit
									// again without another tap.
									Constants.claim_retry=true;
									Intent refresh=new Intent(Missing_Credit_Five.this,Missing_Credit_Five.class);
									startActivity(refresh);
									finish();
								}
							});
							
							Button hme = (Button)findViewById(R.id.homebtn);
							hme.setOnClickListener(new OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									// Home opens HomePage and finishes this screen.
									Intent refresh=new Intent(Missing_Credit_Five.this,HomePage.class);
									startActivity(refresh);
									finish();
								}
							});
							
			    		}
		           } 
		      }, 30000);
		
			super.onPostExecute(result);
		}
		
		
	}
	 /**
	  * Rejects typing while the current field text fails a pattern of digits, commas and "$" with
	  * an optional decimal part.
	  */
	 public class DecimalDigitsInputFilter implements InputFilter {

	    Pattern mPattern;

	    public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
	        // With arguments 5 and 2 the first alternative allows up to four of those characters,
	        // then an optional point and at most one digit. The pattern also has an empty
	        // alternative and a lone optional point.
	        mPattern= Pattern.compile("[0-9,$]{0," + (digitsBeforeZero-1) + "}+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
	    }

	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

	        // The match is made against dest, the text before the edit, not against the result of
	        // the change.
	        Matcher matcher=mPattern.matcher(dest);
	        // Returning "" drops the inserted text, while null keeps the change as typed.
	        if(!matcher.matches())
	            return "";
	        return null;
	    }

	}
	
}
