/*
 * Shows the member's coupons. When there is no connection, onCreate shows a no-network screen.
 * Otherwise it builds the coupon screen and starts Read_Xml, which runs readXml on a worker thread
 * and fills the list when it finishes. readXml posts an XML request for the loyalty id, reads
 * RESPONSE_CODE with a pull parser, then parses the same body again with SAX into five parallel
 * lists that share one index per coupon. Tapping a row passes that index's entries to BarCode.
 * After 30 seconds a delayed check swaps in a server-busy screen if no usable reply arrived.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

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

public class MyCoupons extends Activity
{
	XmlPullParser myparser;
	/**
	 * Parallel lists: entry i of each list belongs to coupon i of coup_no. pad keeps the other
	 * four at least as long as coup_no, so any row position is valid in each of them.
	 */
	ArrayList<String> COUPON_VALUE_arl=new ArrayList<String>();
	ArrayList<String> descl_arl=new ArrayList<String>();
	TextView txt_name,txt_mem, txt_evb;
	LinearLayout lin_cou_1,lin_cou_2,lin_cou_3,lin_cou_header;
	ArrayList<String> coup_no=new ArrayList<String>();
	ArrayList<String> coup_des=new ArrayList<String>();
	ArrayList<String> coup_exp=new ArrayList<String>();
	/**
	 * Unassigned until onPostExecute builds it over coup_no.
	 */
	ArrayAdapter<String> Coupon_Adapter;
	ListView lst_coupons;
	LinearLayout nocoupon;
	TextView nocoupon_text;
	ProgressDialog progressDialog;
	ImageView img_banner;
	ConnectionDetector connectionDetector;
	/**
	 * Written by readXml on the worker thread and read on the UI thread after the task ends. An
	 * empty or "API DOWN" value counts as a failed request.
	 */
	String response="";
	Button hme;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread and may touch views.
	 */
	Handler handler=new Handler();
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		connectionDetector=new ConnectionDetector(this);
		// The offline branch only wires the no-network layout. Read_Xml never runs, so the coupon
		// lists stay empty.
		if(!connectionDetector.isConnectingToInternet())
		{
			setContentView(R.layout.nonetwork_dialog);
			ImageView close=(ImageView)findViewById(R.id.closee);
	    	close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Button refresh=(Button)findViewById(R.id.refresh);
			refresh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starts a fresh instance and finishes this one, so the connectivity check in
					// onCreate runs again.
					Intent refresh=new Intent(MyCoupons.this,MyCoupons.class);
					startActivity(refresh);
					finish();
				}
			});
			hme=(Button)findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent refresh=new Intent(MyCoupons.this,HomePage.class);
					startActivity(refresh);
					finish();
				}
			});
			// Looked up so onResume can fill them from Constants while offline.
			txt_evb = (TextView) findViewById(R.id.txt_evb);
			txt_name = (TextView) findViewById(R.id.txt_name);
			txt_mem = (TextView) findViewById(R.id.txt_mem);
		}
		else
		{
		setContentView(R.layout.activity_my_coupons);
		nocoupon= (LinearLayout) findViewById(R.id.nocoupen);
		nocoupon_text= (TextView) findViewById(R.id.nocoupentext);
		lst_coupons= (ListView) findViewById(R.id.lst_coupons);
		lin_cou_1= (LinearLayout) findViewById(R.id.lin_coupon_1);
		lin_cou_2= (LinearLayout) findViewById(R.id.lin_coupon_2);
		lin_cou_3= (LinearLayout) findViewById(R.id.lin_coupon_3);
		lin_cou_header= (LinearLayout) findViewById(R.id.lin_header);
		lin_cou_header.setVisibility(View.VISIBLE);
		lin_cou_1.setVisibility(View.VISIBLE);
		lin_cou_2.setVisibility(View.VISIBLE);
		// The third coupon block is hidden, and only the header and the first two blocks are
		// shown.
		lin_cou_3.setVisibility(View.GONE);
		txt_evb = (TextView) findViewById(R.id.txt_evb);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_mem = (TextView) findViewById(R.id.txt_mem);
		img_banner = (ImageView) findViewById(R.id.image);
		// The task runs asynchronously, so the lists are still empty here. Coupon_Adapter is not
		// yet assigned, and onPostExecute sets the real adapter once parsing is done.
		new Read_Xml().execute();
		lst_coupons.setAdapter(Coupon_Adapter);
		lst_coupons.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes all five lists at once, so the extras describe one coupon.
				// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing BarCode in the
				// task.
				startActivity(new Intent(MyCoupons.this,BarCode.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("pos", COUPON_VALUE_arl.get(position)).
						putExtra("desc", coup_des.get(position)).putExtra("id", coup_no.get(position)).putExtra("header", "my coupon").putExtra("getDate", coup_exp.get(position))
						.putExtra("descl", descl_arl.get(position)));
			}
		});
		Button btn_home = (Button)findViewById(R.id.homebtn);
		btn_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// finish() only marks the activity to close, so the following startActivity still
				// runs.
				finish();
				startActivity(new Intent(MyCoupons.this,HomePage.class));
			}
		});
		ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
		ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
		ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
		ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
		ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
		img_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyCoupons.this,RewardCard.class));
			}
		});
		img_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyCoupons.this,EarnedReward.class));
			}
		});
		img_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyCoupons.this,StoreLocator.class));
			}
		});
		img_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyCoupons.this,ShopNow.class));
			}
		});
		img_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyCoupons.this,Preference.class));
			}
		});
		ImageView cls=(ImageView)findViewById(R.id.txt_cls);
		cls.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
		
	}

	/**
	 * Only the offline layout takes its header from Constants. Online, onPostExecute fills it from
	 * the HomePage fields.
	 */
	protected void onResume() 
	{
		super.onResume();
		if(!connectionDetector.isConnectingToInternet())
		{
			txt_mem.setText(""+Constants.member );
			txt_evb.setText(""+Constants.balance);
			txt_name.setText("hi, "+Constants.name );
		}
	}
	protected void onDestroy()
	{
		// Drops the pending 30-second check so it cannot swap layouts on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	public void onBackPressed() 
	{
		// Opens HomePage in place of plain back navigation. super.onBackPressed then finishes this
		// activity as usual.
		finish();
		startActivity(new Intent(MyCoupons.this,HomePage.class));
		super.onBackPressed();
	}
	private XmlPullParserFactory xmlFactoryObject;
	/**
	 * HTTP status from executeMethod.
	 */
	int result;
	/**
	 * Text of the reply's RESPONSE_CODE element, or "" if none was read.
	 */
	String RESPONSE_CODE = "";
	/**
	 * Blocking network and parsing work, called only from doInBackground. Its results go to
	 * response, RESPONSE_CODE and the coupon lists. On a SAX failure it clears the shared header
	 * fields instead.
	 */
	public void readXml() 
	{
		// LOYALTY_ID is the only value taken from app state. RECORD_LIMIT, FROM_DATE and THRU_DATE
		// are sent as empty elements.
		String xml=
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
				"<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"+
				"xsi:noNamespaceSchemaLocation=\"MBCustomerMktCouponsByOrderRequestXML.xsd\">\n"+
				"<criteria>\n"+
				"<REQUEST_DATE>2012-06-08 00:02:54</REQUEST_DATE>\n"+
				"<LOYALTY_ID>"+Constants.loy_id+"</LOYALTY_ID>\n"+
				"<RECORD_LIMIT></RECORD_LIMIT>\n"+
				"<FROM_DATE></FROM_DATE>\n"+
				"<THRU_DATE></THRU_DATE>\n"+
				"</criteria>\n"+
				"</REQUEST>";

		// Send the request and read the server response.
		PostMethod postMethod = new PostMethod(Constants.url + "MBCustomerMktCouponsByOrderV2/");
		// The XML goes as the form field XmlInput, so the body is URL-encoded.
		postMethod.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
		postMethod.setParameter("XmlInput", xml);
		HttpClient httpclient=new HttpClient();
		try 
		{
			result = httpclient.executeMethod(postMethod);
			Log.v("MainActivity", "RESULT" + result + ":" + postMethod.getResponseBodyAsString());
			response = String.valueOf(postMethod.getResponseBodyAsString());
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			myparser = xmlFactoryObject.newPullParser();
			// With namespaces off, getName returns each tag name as written, so the
			// equalsIgnoreCase check below matches the raw name.
			myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			myparser.setInput(new StringReader(response));
			String text = null;
			// Get the first event type
			int eventType = myparser.getEventType();
			// text keeps the most recent TEXT event. At the END_TAG of RESPONSE_CODE it is taken
			// as the code. For example, <RESPONSE_CODE>7</RESPONSE_CODE> gives TEXT "7" and then
			// RESPONSE_CODE = "7".
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String name = myparser.getName();
				switch (eventType) 
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					break;
				case XmlPullParser.TEXT:
				{
					text = myparser.getText();
					Log.e("XML",text);
					break;
				}
				case XmlPullParser.END_TAG:
				{
					if(name.equalsIgnoreCase("RESPONSE_CODE"))
					{
						RESPONSE_CODE=text;
						Log.e("response_code",RESPONSE_CODE);
					}
					break;
				}
				}
				eventType = myparser.next();
			}
		} 
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		finally 
		{
			postMethod.releaseConnection();
		}
		// A second pass over the same body, this time collecting the coupon fields.
		try{

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			DefaultHandler handler=new DefaultHandler()
			{

				// Each flag is set while its element is open, and characters appends text only
				// under a set flag.
				boolean bnumber = false;
				boolean bdesc = false;
				boolean bexpiry = false;
				boolean bvalue = false;
				boolean descl=false;
				public void startElement(String uri, String localName,String qName, 
						Attributes attributes) throws SAXException 
						{

					System.out.println("Start Element :" + qName);

					// Each element adds its entry when it starts, so an empty one still takes its place.
					if (qName.equalsIgnoreCase("COUPON_NUMBER")) {
						// pad runs before the new number is added. It fills the other lists up to
						// the previous coupon count. Example: coupon 1 had only a number and a
						// description, so at the second COUPON_NUMBER coup_no holds 1 entry and
						// coup_exp holds 0. pad adds "" to the expiry, value and disclaimer lists.
						// This alignment relies on COUPON_NUMBER opening each coupon's group of
						// elements.
						bnumber = true;
						pad();
						coup_no.add("");
					}
					if (qName.equalsIgnoreCase("DESCRIPTION")) {
						bdesc = true;
						coup_des.add("");
					}
					if (qName.equalsIgnoreCase("COUPON_EXPIRY_DATE")) {
						bexpiry = true;
						coup_exp.add("");
					}
					if (qName.equalsIgnoreCase("COUPON_VALUE")) {
						bvalue = true;
						COUPON_VALUE_arl.add("");
					}
					if (qName.equalsIgnoreCase("DESCLAIMER_MSG")) {
						descl = true;
						descl_arl.add("");
					}
						}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {

					System.out.println("End Element :" + qName);
					// Clearing every flag at any end tag stops whitespace between elements from
					// being appended to the last field.
					bnumber = bdesc = bexpiry = bvalue = descl = false;

				}

				public void endDocument() throws SAXException {
					// Pads after the final coupon, which no later COUPON_NUMBER would pad.
					pad();
				}

				// A coupon that lacks one of the elements gets an empty entry there, so the lists stay in step.
				void pad() {
					// coup_no sets the length. A list that is already longer is left as it is.
					for (ArrayList<String> list : Arrays.asList(coup_des, coup_exp, COUPON_VALUE_arl, descl_arl)) {
						while (list.size() < coup_no.size()) {
							list.add("");
						}
					}
				}

				// The parser may deliver an element's text in several chunks; each one is added to its entry.
				void append(ArrayList<String> list, char ch[], int start, int length) {
					// Works only after startElement has added this element's entry, which is also
					// the only place the flags are set. Example: chunks "SAVE" and " 10" give
					// "SAVE 10".
					list.set(list.size() - 1, list.get(list.size() - 1) + new String(ch, start, length));
				}

				public void characters(char ch[], int start, int length) throws SAXException {

					if (bnumber) 
					{
						System.out.println("Coupon Number : " + new String(ch, start, length));
						append(coup_no, ch, start, length);
					}

					if (bdesc) 
					{
						System.out.println("Description : " + new String(ch, start, length));
						append(coup_des, ch, start, length);
					}

					if (bexpiry) 
					{
						System.out.println("Coupon Expiry Date : " + new String(ch, start, length));
						append(coup_exp, ch, start, length);
					}

					if (bvalue) 
					{
						System.out.println("Coupon Value : " + new String(ch, start, length));
						append(COUPON_VALUE_arl, ch, start, length);
					}
					if (descl) 
					{
						System.out.println("Desclaimer Msg : " + new String(ch, start, length));
						append(descl_arl, ch, start, length);
					}
				}

					};

					// The handler writes straight into the activity's lists. AsyncTask makes these
					// writes visible to onPostExecute.
					saxParser.parse(new InputSource(new StringReader(postMethod.getResponseBodyAsString())), handler);

		}catch (Exception e1) {
			{
				e1.printStackTrace();
				// A reply that does not parse is a failed one, handled by the delayed check.
				response="";
				// These static HomePage fields feed the header on this and other screens, so
				// clearing them blanks the header for the failed state.
				HomePage.FIRST_NAME="";
				HomePage.MEMBER_SINCE="";
				HomePage.Banner_Url="";
				HomePage.EV_BALANCE="";
			}
		}


	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread.
	 */
	class Read_Xml extends AsyncTask<Void, Void, Void>{
	
		
		protected void onPreExecute() 
		{
			// Dismissed only on a usable reply below or by the 30-second check.
			progressDialog=new ProgressDialog(MyCoupons.this);
			progressDialog.setMessage("Loading Please Wait..");
			progressDialog.show();
			
			super.onPreExecute();
		}
	
			protected Void doInBackground(Void... params) 
		{
			readXml();
			
			return null;
		}
		protected void onPostExecute(Void result) 
		{
			// append keeps the layout's label text and adds the value after a space.
			txt_mem.append(" "+HomePage.MEMBER_SINCE);
			txt_evb.append(" "+HomePage.EV_BALANCE);
			txt_name.setText("hi, "+HomePage.FIRST_NAME);
			// Trimming makes a whitespace-only reply count as empty.
			response=response.trim();
			Log.e("Response", response);
			// On failure this block is skipped, and the dialog stays up until the delayed check
			// replaces the screen.
			if(!response.equalsIgnoreCase("")&&response.length()!=0&&!response.equalsIgnoreCase("API DOWN"))
			{
				progressDialog.dismiss();
				// The banner bitmap is shared through a static HomePage field.
				img_banner.setImageBitmap(HomePage.bitmap);
				img_banner.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyCoupons.this,ShopNow.class));
					}
				});
				if(coup_no.size()==0)
				{
					Log.e("coupon", "coupon"+coup_no.size());
					lst_coupons.setVisibility(View.GONE);
					nocoupon.setVisibility(View.VISIBLE);
					nocoupon_text.setText("Sorry-you don't have any coupons available right now. Keep shopping and earning!");
				}
				else
				{
					lst_coupons.setVisibility(View.VISIBLE);
					nocoupon.setVisibility(View.GONE);
				}
			}
			// The item count comes from coup_no. Each getView inflates a new row and reads the
			// description and expiry lists at the same position.
			Coupon_Adapter=new ArrayAdapter<String>(MyCoupons.this,R.layout.coupon_adapter,R.id.txt_coup_no,coup_no)
					{
			            @Override
			            public View getView(int position,  View convertView,  ViewGroup parent)
			            {
			            	View view=View.inflate(MyCoupons.this, R.layout.coupon_adapter, null);
			            	TextView txt_coup_no=(TextView)view.findViewById(R.id.txt_coup_no);
			            	TextView txt_coup_des=(TextView)view.findViewById(R.id.txt_coup_des);
			            	TextView txt_coup_exp=(TextView)view.findViewById(R.id.txt_coup_exp);
			            	
			            	try
			            	{
			            		txt_coup_no.setText(coup_no.get(position));
								txt_coup_des.setText(coup_des.get(position));
								txt_coup_exp.setText(coup_exp.get(position));
				
							} 
							catch (Exception e)
							{
									// If a position is out of range in any list, the error is
									// printed and that row keeps the layout's default text.
									e.printStackTrace();
							}
			            	
			                return view;
			            }
					};
					lst_coupons.setAdapter(Coupon_Adapter);
					// After 30 seconds, show the server-busy screen if no usable response arrived (dropped when the screen closes).
					  handler.postDelayed(new Runnable() {
					    public void run() {
					    	Log.e("No Service", "No Service");
					    	// The runnable rereads response 30 seconds later, so the decision uses
					    	// the value at that moment, not the one checked in onPostExecute.
					    	response=response.trim();
							if (response.equalsIgnoreCase("") || response.length()== 0||response.equalsIgnoreCase("API DOWN")) 
					    	{
								progressDialog.dismiss();
								// Replaces the whole content view. The views found earlier are no
								// longer on screen.
								setContentView(R.layout.server_busy);
								HomePage.FIRST_NAME="";
								HomePage.MEMBER_SINCE="";
								HomePage.Banner_Url="";
								HomePage.EV_BALANCE="";

					    		// This layout's close button has the id close, while the
					    		// no-network layout uses closee.
					    		ImageView close=(ImageView)findViewById(R.id.close);
					    		close.setOnClickListener(new OnClickListener() {
					    			
					    			@Override
					    			public void onClick(View v) {
					    				finish();
					    			}
					    		});
					    		Button refresh=(Button)findViewById(R.id.refresh);
					    		refresh.setOnClickListener(new OnClickListener() {
					    			
					    			@Override
					    			public void onClick(View v) {
					    				// Same restart as the offline screen: a fresh instance
					    				// reruns the connectivity check and the request.
					    				Intent refresh=new Intent(MyCoupons.this,MyCoupons.class);
					    				startActivity(refresh);
					    				finish();
					    			}
					    		});
					    		hme=(Button)findViewById(R.id.homebtn);
					    		hme.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent refresh=new Intent(MyCoupons.this,HomePage.class);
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
	
}
