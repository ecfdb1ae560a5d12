/*
 * Shows the member's completed purchases over a range picked in a spinner. On open it checks
 * connectivity: offline it shows a banner with a retry button, online each spinner selection sets
 * the two calendars and runs Read_Xml. Its background step readXml posts an XML request and fills
 * four index-aligned lists from the reply. onPostExecute then updates the header labels, chooses
 * between the list and an empty-state message, and binds the lists through an adapter. Thirty
 * seconds later a posted check swaps in a server-busy layout if the shared response field is still
 * empty or "API DOWN".
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PurchaseHistory extends Activity {
	ArrayAdapter<String> spinner_adapter, lst_adapter;
	ListView lst_purchase;
	ProgressDialog progressDialog;
	Spinner spinner;
	Calendar calendar, fromCalendar;
	/**
	 * date, order, activi and total run in parallel: one index across all four is one transaction.
	 * readXml fills them, onPreExecute clears them, and the adapter and row click listener read
	 * them by position.
	 */
	ArrayList<String> date = new ArrayList<String>();
	ArrayList<String> order = new ArrayList<String>();
	ArrayList<String> activi = new ArrayList<String>();
	ArrayList<String> total = new ArrayList<String>();
	ArrayList<String> spin = new ArrayList<String>();
	/**
	 * Set to 1 for the six-month range and 2 for the one-year range; onPostExecute uses it to pick
	 * the empty-state message.
	 */
	int count;
	/**
	 * Holds the raw reply body. It is written on the background thread in readXml and read on the
	 * main thread by onPostExecute and by the delayed check.
	 */
	String response = "";
	String RESPONSE_CODE = "";
	private XmlPullParserFactory xmlFactoryObject;
	XmlPullParser myparser;
	TextView checktext, txt_evb, txt_name, txt_mem;
	LinearLayout check;
	Button hme;
	ConnectionDetector connectionDetector;
	/**
	 * Created on the main thread, so the delayed Runnable posted through it runs there and may
	 * change the layout.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionDetector = new ConnectionDetector(PurchaseHistory.this);

		// Offline, the banner layout is shown and no request is started. Retry restarts this
		// activity, which checks connectivity again.
		if (!connectionDetector.isConnectingToInternet()) {
			setContentView(R.layout.no_networkbanner);
			ImageView close = (ImageView) findViewById(R.id.closee);
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Button refresh = (Button) findViewById(R.id.refresh);
			refresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent refresh = new Intent(PurchaseHistory.this,
							PurchaseHistory.class);
					startActivity(refresh);
					finish();
				}
			});
			hme = (Button) findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			txt_evb = (TextView) findViewById(R.id.txt_evb);
			txt_name = (TextView) findViewById(R.id.txt_name);
			txt_mem = (TextView) findViewById(R.id.txt_mem);
		} else {
			// Online path: the request starts only from the spinner listener, not directly from
			// onCreate.
			setContentView(R.layout.activity_purchase_history);
			lst_purchase = (ListView) findViewById(R.id.lst_purchase);
			spinner = (Spinner) findViewById(R.id.spinner);
			txt_evb = (TextView) findViewById(R.id.txt_evb);
			txt_name = (TextView) findViewById(R.id.txt_name);
			txt_mem = (TextView) findViewById(R.id.txt_mem);
			check = (LinearLayout) findViewById(R.id.checklayout);
			checktext = (TextView) findViewById(R.id.check);
			ImageView imageView = (ImageView) findViewById(R.id.txt_cls);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// The spinner listener builds both calendars afresh before every request, so these
			// first values are replaced before readXml reads them.
			calendar = Calendar.getInstance();
			fromCalendar = Calendar.getInstance();
			fromCalendar.set(Calendar.MONTH, -6);

			spin.add("previous 6 months");
			spin.add("previous year");
			spinner_adapter = new ArrayAdapter<String>(PurchaseHistory.this,
					R.layout.purch_text, R.id.txt, spin) {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					// A new row view is inflated every call. Passing it to super as convertView
					// makes ArrayAdapter reuse it and bind the item text into R.id.txt.
					convertView = View.inflate(PurchaseHistory.this,
							R.layout.purch_text, null);
					TextView txt = (TextView) convertView.findViewById(R.id.txt);
					txt.setText(spin.get(position));
					return super.getView(position, convertView, parent);
				}
			};
			spinner.setAdapter(spinner_adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int i, long l) {
					// Both calendars restart from now on each selection so that ranges do not pile
					// up. For example, picking "previous year" sets fromCalendar to one year
					// before now and count to 2.
					calendar = Calendar.getInstance();
					fromCalendar = Calendar.getInstance();

					if (i == 0) {
						fromCalendar.add(Calendar.MONTH, -6);
						count = 1;
					}

					else {
						count = 2;
						fromCalendar.add(Calendar.YEAR, -1);

					}
					// Runs on every selection, including the one Android reports when the spinner
					// is first laid out, so the first load comes from here.
					new Read_Xml().execute();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
			lst_purchase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows whose type is "C. Svc" (any case) open nothing. Other rows open the
					// detail screen with that row's TRANS_ID as "order_no".
					if (!activi.get(position).equalsIgnoreCase("C. Svc")) {
						startActivity(new Intent(PurchaseHistory.this,
								PurchaseHistoryInner.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("order_no", order.get(position)));
					}
				}
			});
			ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
			ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
			ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
			ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
			ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
			Button hme = (Button) findViewById(R.id.homebtn);
			hme.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					Intent refresh = new Intent(PurchaseHistory.this,
							HomePage.class);
					startActivity(refresh);
				}
			});
			img_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(PurchaseHistory.this,
							RewardCard.class));
				}
			});
			img_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(PurchaseHistory.this,
							EarnedReward.class));
				}
			});
			img_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(PurchaseHistory.this,
							StoreLocator.class));
				}
			});
			img_4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(PurchaseHistory.this,
							ShopNow.class));
				}
			});
			img_5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(PurchaseHistory.this,
							Preference.class));
				}
			});

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the offline banner path refreshes the header here, using the Constants values. The
		// online path sets it in onPostExecute.
		if (!connectionDetector.isConnectingToInternet()) {
			txt_mem.setText("" + Constants.member);
			txt_evb.setText("" + Constants.balance);
			txt_name.setText("hi, " + Constants.name);

		}

	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending post on this handler, including the delayed
		// server-busy check.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	class Read_Xml extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(PurchaseHistory.this);
			progressDialog.setMessage("Loading Please Wait..");
			progressDialog.show();
			// The list lets go of the old rows before the lists are refilled off the main thread.
			lst_purchase.setAdapter(null);
			date.clear();
			total.clear();
			activi.clear();
			order.clear();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			readXml();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			try {

				// An empty or "API DOWN" reply skips the header and visibility updates, and the
				// progress dialog stays up until the delayed check handles it.
				response = response.trim();
				if (response.equalsIgnoreCase("")
						|| response.length() == 0
						|| response.equalsIgnoreCase("API DOWN")) {

				} else {
					txt_mem.setText(" " + HomePage.MEMBER_SINCE);
					txt_evb.setText(" " + HomePage.EV_BALANCE);
					txt_name.setText("hi, " + HomePage.FIRST_NAME);
					progressDialog.dismiss();
					// No TRANS_ID was parsed, so the list is hidden and the message matching the
					// chosen range is shown in its place.
					if (order.size() == 0) {

						if (count == 1) {
							lst_purchase.setVisibility(View.GONE);
							check.setVisibility(View.VISIBLE);
							checktext
									.setText("You look familiar, but we can't find any\npurchases you've made within 6 months.");
						} else if (count == 2) {
							lst_purchase.setVisibility(View.GONE);
							check.setVisibility(View.VISIBLE);
							checktext
									.setText("Hmm, it seems like you haven't made\nany purchases in the last year.");
						}
					} else {
						check.setVisibility(View.GONE);
						lst_purchase.setVisibility(View.VISIBLE);
					}
				}

				// The adapter is backed by the date list, so its row count is date.size(); the
				// other three lists are read at the same position.
				lst_adapter = new ArrayAdapter<String>(PurchaseHistory.this,
						R.layout.purchase_adapter, R.id.textView2, date) {
					@Override
					public View getView(final int position, View convertView,
							ViewGroup parent) {
						convertView = View.inflate(PurchaseHistory.this,
								R.layout.purchase_adapter, null);
						TextView txt_date = (TextView) convertView
								.findViewById(R.id.textView2);
						TextView txt_order = (TextView) convertView
								.findViewById(R.id.textView3);
						TextView txt_act = (TextView) convertView
								.findViewById(R.id.textView4);
						TextView txt_tot = (TextView) convertView
								.findViewById(R.id.textView5);

						// Non-adjustment totals get a leading "$" ("12.50" becomes "$12.50"). For
						// adjustments the sign stays in front ("-5.00" becomes "-$5.00"), and a
						// positive amount is shown as it is.
						if (!order.get(position).equalsIgnoreCase(
								"Adjustment")) {
							txt_tot.setText("$" + total.get(position));
						} else {
							if (total.get(position).startsWith("-")) {
								txt_tot.setText(total.get(position)
										.substring(0, 1) + "$"
										+ total.get(position).substring(1,
												total.get(position).length()));
							} else {
								txt_tot.setText(total.get(position));
							}
						}

						txt_act.setText(activi.get(position).toLowerCase());
						txt_date.setText(date.get(position));

						if (!order.get(position).equalsIgnoreCase(
								"Adjustment")) {
							// Mask the order number, showing only its last four characters
							txt_order
									.setText("*****"
											+ order.get(position).substring(
													order.get(position)
															.length() - 4,
													order.get(position)
															.length()));
							// Blue marks the rows that the click listener opens as orders.
							// Adjustment rows show their TRANS_ID in lower case instead.
							txt_order.setTextColor(Color.BLUE);
						} else {
							txt_order
									.setText(order.get(position).toLowerCase());
						}
						return convertView;
					}
				};
				lst_purchase.setAdapter(lst_adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After 30 seconds, show the server-busy screen if no usable response arrived (dropped
			// when the screen closes)
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.e("No Service", "No Service");
					response = response.trim();
					if (response.equalsIgnoreCase("")
							|| response.length() == 0
							|| response.equalsIgnoreCase("API DOWN")) {
						// Besides showing the server-busy layout, this clears the HomePage name,
						// member-since and balance fields, so later screens that read them show
						// blanks.
						progressDialog.dismiss();
						setContentView(R.layout.server_busy);

						HomePage.FIRST_NAME = "";
						HomePage.MEMBER_SINCE = "";
						HomePage.EV_BALANCE = "";

						ImageView close = (ImageView) findViewById(R.id.close);
						close.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent refresh = new Intent(
										PurchaseHistory.this, HomePage.class);
								startActivity(refresh);
								finish();

							}
						});
						Button refresh = (Button) findViewById(R.id.refresh);
						refresh.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent refresh = new Intent(
										PurchaseHistory.this,
										PurchaseHistory.class);
								startActivity(refresh);
								finish();

							}
						});
						hme = (Button) findViewById(R.id.homebtn);
						hme.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent refresh = new Intent(PurchaseHistory.this, HomePage.class);
								startActivity(refresh);
								finish();

							}
						});
					}
				}
			}, 30000);
			super.onPostExecute(aVoid);
		}

	}

	/**
	 * Runs on Read_Xml's background thread. It sends the loyalty id and the
	 * fromCalendar-to-calendar range as one form parameter, stores the reply in response, records
	 * RESPONSE_CODE with a pull parser, then parses the same body again with DOM to fill the four
	 * lists.
	 */
	public void readXml() {
		DocumentBuilder db;
		// The pattern gives millisecond timestamps such as "2020-01-31 14:05:09.123" for FROM_DATE
		// and THRU_DATE.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String XmlInput = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"getDWOrderHeaderDetailsRequest.xsd\">\n"
				+ "<LOYALTY_ID>" + Constants.loy_id + "</LOYALTY_ID>\n"
				+ "<ORDER_ID></ORDER_ID>\n"
				+ "<REQUEST_DATE></REQUEST_DATE>\n"
				+ "<SYSTEM_REFERENCE></SYSTEM_REFERENCE>\n"
				+ "<SYSTEM_REFERENCE_ID></SYSTEM_REFERENCE_ID>\n" + "<FROM_DATE>"
				+ sdf.format(fromCalendar.getTime()) + "</FROM_DATE>\n" + "<THRU_DATE>"
				+ sdf.format(calendar.getTime()) + "</THRU_DATE>\n"
				+ "<ORDER_STATUS>COMPLETED</ORDER_STATUS>\n"
				+ "<RECORD_LIMIT></RECORD_LIMIT>\n" + "</REQUEST>\n";
		Log.d("PurchaseHistory", "Cale" + sdf.format(fromCalendar.getTime()));

		// The XML is not the request body. It travels as the form field XmlInput, which matches
		// the url-encoded content type set below.
		PostMethod post = new PostMethod(Constants.url
				+ "getMBOrderHeaderDetailsV2/");

		post.setRequestHeader("Content-type",
				"application/x-www-form-urlencoded; charset=ISO-8859-1");

		post.setParameter("XmlInput", XmlInput);
		HttpClient httpclient = new HttpClient();
		Log.e("Read Xml", "Read Xml" + XmlInput);
		try {

			int result = httpclient.executeMethod(post);

			Log.v("MainActivity",
					"RESULT" + result + ":"
							+ post.getResponseBodyAsString());
			response = String.valueOf(post.getResponseBodyAsString());
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			myparser = xmlFactoryObject.newPullParser();
			myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			myparser.setInput(new StringReader(response));
			int event = myparser.getEventType();
			String text = null;
			// text keeps the last TEXT event seen, so at a RESPONSE_CODE end tag it holds that
			// element's content.
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = myparser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					break;
				case XmlPullParser.TEXT:
					text = myparser.getText();
					Log.e("XML", text);
					break;
				case XmlPullParser.END_TAG:

					if (name.equalsIgnoreCase("RESPONSE_CODE")) {
						RESPONSE_CODE = text;
						Log.e("response_code", RESPONSE_CODE);
					}
					break;
				}
				event = myparser.next();
			}

		} catch (Exception e) {

			e.printStackTrace();
			// A failed request leaves no reply, not the previous one.
			response = "";
		} finally {
			post.releaseConnection();
		}

		try {
			// The second pass reads attributes, which the pull loop above does not collect. A
			// parse failure lands in the catch below.
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(
					post.getResponseBodyAsString()));
			Document doc = db.parse(is);

			NodeList nodes = doc.getElementsByTagName("TRANSACTIONS");

			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				NodeList transactionNodes = element.getElementsByTagName("TRANSACTION");

				// Each TRANSACTION under each TRANSACTIONS element adds one entry to every list,
				// which keeps the lists the same length. getAttribute returns an empty string for
				// a missing attribute, so a slot is never skipped.
				for (int j = 0; j < transactionNodes
						.getLength(); j++) {
					Element transaction = (Element) element
							.getElementsByTagName("TRANSACTION")
							.item(j);

					date.add(transaction.getAttribute("TRANS_DATE"));

					total.add(transaction.getAttribute("TOTAL_AMOUNT"));

					order.add(transaction.getAttribute("TRANS_ID"));

					activi.add(transaction.getAttribute("TRANS_TYPE"));
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// A reply that does not parse is a failed one, handled by the delayed check.
			response = "";
			// The HomePage header fields are cleared along with the response, so the header shows
			// nothing for this failed load.
			HomePage.FIRST_NAME = "";
			HomePage.MEMBER_SINCE = "";
			HomePage.EV_BALANCE = "";
		}
	}

}
