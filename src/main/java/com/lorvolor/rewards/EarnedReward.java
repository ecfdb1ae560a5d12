/*
 * Shows the signed-in member's earned reward coupons, or a progress message toward the next reward
 * when there are none. When online, onCreate starts Read_Xml, whose background step readXml posts
 * a search request, keeps the raw reply in response and parses it into parallel lists (one entry
 * per reward), then onPostExecute fills the screen on the UI thread. Tapping a reward opens
 * BarCode with that reward's entries from the lists. A check posted 30 seconds after loading swaps
 * in a server-busy screen if the reply was empty or "API DOWN". Without a connection a no-network
 * layout is shown instead, filled from Constants in onResume.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * Fields are shared between the UI thread and the Read_Xml worker; the worker fills the lists and
 * response, and the UI thread reads them only from onPostExecute onward.
 */
public class EarnedReward extends Activity {
    /**
     * Hold the text of the last COUPON_NUMBER and COUPON_EXPIRY_DATE seen while parsing, including
     * every chunk appended so far.
     */
    String COUPON_NUMBER, COUPON_EXPIRY_DATE;
    /**
     * Index i in each of these five lists belongs to the i-th reward in the reply; rwd_code sets
     * the count, and the parser pads the others to match so a tap at position i can read all of
     * them.
     */
    ArrayList<String> COUPON_VALUE_arl = new ArrayList<String>();
    ArrayList<String> COUPON_DESC_arl = new ArrayList<String>();
    ArrayList<String> rwd_code = new ArrayList<String>();
    ArrayList<String> exp_date = new ArrayList<String>();
    ArrayList<String> descl = new ArrayList<String>();
    /**
     * Joined around the missing amount to build the progress message, e.g. first + 33 + second +
     * third reads "SO CLOSE! You're just $33 away from your $10 REWARD. Keep shopping." once
     * rendered as HTML.
     */
    String first = "SO CLOSE!<br/>You're just $", second = " away from<br/>your ", third = "<b>$10 REWARD</b>. Keep shopping.";
    /**
     * Raw reply body from readXml; it stays "" when the request throws, and it is reset to "" when
     * the reply does not parse.
     */
    String response = "";
    TextView txt, txt_mem, txt_evb, txt_name;
    Button hme;
    ListView lst_rwd;
    ImageView img_banner;
    ConnectionDetector connectionDetector;
    ProgressDialog progressDialog;
    LinearLayout txtlayout;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread and
     * may touch views.
     */
    Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionDetector = new ConnectionDetector(this);
        // The layout is chosen once here; when offline no request is made, and the text views are
        // filled later by onResume.
        if (!connectionDetector.isConnectingToInternet()) {
            setContentView(R.layout.nonetwork_dialog);
            ImageView close = (ImageView) findViewById(R.id.closee);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Button refresh = (Button) findViewById(R.id.refresh);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting a fresh copy of this screen and finishing this one makes a retry
                    // run onCreate, and with it the connection check, again.
                    Intent refresh = new Intent(EarnedReward.this, EarnedReward.class);
                    startActivity(refresh);
                    finish();
                }
            });
            hme = (Button) findViewById(R.id.homebtn);
            hme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent refresh = new Intent(EarnedReward.this, HomePage.class);
                    startActivity(refresh);
                    finish();
                }
            });
            ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
            ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
            ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
            ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
            ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
            img_2.setImageResource(R.drawable.myrewards);
            img_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(EarnedReward.this, RewardCard.class));
                    finish();
                }
            });
            img_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            img_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(EarnedReward.this, StoreLocator.class));
                    finish();
                }
            });
            img_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(EarnedReward.this, ShopNow.class));
                    finish();
                }
            });
            img_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(EarnedReward.this, Preference.class));
                    finish();
                }
            });
            // These views are looked up in both branches so that onResume can use them whichever
            // layout is shown.
            txt_evb = (TextView) findViewById(R.id.txt_evb);
            txt_name = (TextView) findViewById(R.id.txt_name);
            txt_mem = (TextView) findViewById(R.id.txt_mem);
        } else {
            // Online path: the list and message views are wired here, but their content arrives
            // only in Read_Xml.onPostExecute.
            setContentView(R.layout.earnedrewards);
            txtlayout = (LinearLayout) findViewById(R.id.txtlayout);
            txt = (TextView) findViewById(R.id.txt);
            img_banner = (ImageView) findViewById(R.id.imageVew2);
            Button homebtn = (Button) findViewById(R.id.homebtn);
            lst_rwd = (ListView) findViewById(R.id.lst_earned);
            txt_evb = (TextView) findViewById(R.id.txt_evb);
            txt_name = (TextView) findViewById(R.id.txt_name);
            ImageView img = (ImageView) findViewById(R.id.txt_cls);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            txt_mem = (TextView) findViewById(R.id.txt_mem);
            // The request runs off the UI thread; the list is empty until onPostExecute sets its
            // adapter.
            new Read_Xml().execute();

            lst_rwd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes all four lists, which holds because the parser pads them
                    // to the size of rwd_code, the adapter's data; the value goes out as "pos" and
                    // the disclaimer as "descl".
                    startActivity(new Intent(EarnedReward.this, BarCode.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("pos", COUPON_VALUE_arl.get(i))
                            .putExtra("id", rwd_code.get(i)).putExtra("descl", descl.get(i))
                            .putExtra("getDate", exp_date.get(i)).putExtra("earned", ""));
                }
            });
            homebtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EarnedReward.this, HomePage.class);
                    startActivity(intent);
                    finish();
                }
            });
            ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
            ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
            ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
            ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
            ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
            img_2.setImageResource(R.drawable.myrewards);
            // In this branch the navigation taps start the target screen without finishing this
            // one, unlike the offline branch.
            img_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(EarnedReward.this, RewardCard.class));
                }
            });
            img_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            img_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(EarnedReward.this, StoreLocator.class));
                }
            });
            img_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(EarnedReward.this, ShopNow.class));
                }
            });
            img_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(EarnedReward.this, Preference.class));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the offline layout is filled from Constants; when online the same views are filled
        // from HomePage values after loading.
        if (!connectionDetector.isConnectingToInternet()) {
            txt_mem.setText("" + Constants.member);
            txt_evb.setText("" + Constants.balance);
            txt_name.setText("hi, " + Constants.name);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 30-second check so it cannot change the content view of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void readXml() {
        // The loyalty id is HTML-encoded so characters such as & or < cannot break the XML
        // request; the request date is fixed and the limit and date range are sent empty.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + "xsi:noNamespaceSchemaLocation=\"MBCustomerCertificateSearchByOrderRequestXML.xsd\">\n"
                + "<criteria>\n" + "<REQUEST_DATE>2012-06-08 00:02:54</REQUEST_DATE>\n" + "<LOYALTY_ID>"
                + TextUtils.htmlEncode(String.valueOf(Constants.loy_id)) + "</LOYALTY_ID>\n" + "<RECORD_LIMIT></RECORD_LIMIT>\n"
                + "<FROM_DATE></FROM_DATE>\n" + "<THRU_DATE></THRU_DATE>\n" + "</criteria>\n" + "</REQUEST>";
        int result = 0;
        PostMethod postMethod = new PostMethod(Constants.url + "MBCustomerCertificateSearchByOrderV2/");
        postMethod.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
        // The whole XML document travels as the single form field XmlInput in a form-encoded POST.
        postMethod.setParameter("XmlInput", xml);
        HttpClient httpclient = new HttpClient();
        try {
            result = httpclient.executeMethod(postMethod);
            Log.v("MainActivity", "RESULT" + result + ":" + postMethod.getResponseBodyAsString());
            // Written only when the request does not throw; on a failed request response keeps its
            // earlier value, "" on first use.
            response = String.valueOf(postMethod.getResponseBodyAsString());

        } catch (Exception e) {
            // A failed request is only logged; the parse below and the later emptiness checks
            // decide what the user sees.
            e.printStackTrace();
        } finally {
            postMethod.releaseConnection();
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            // SAX callbacks come in document order; a flag set in startElement marks which list
            // receives the following text, and each flag is cleared at any end tag.
            DefaultHandler handler = new DefaultHandler() {
                boolean bnumber = false, bexpiry = false, bvalue = false, bdesc = false, desc_msg = false;
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {
                    System.out.println("Start Element :" + qName);
                    // Each element adds its entry when it starts, so an empty one still takes its place.
                    if (qName.equalsIgnoreCase("COUPON_NUMBER")) {
                        bnumber = true;
                        // Before a new code is added, every other list is padded to the number of
                        // codes so far, so blanks for the previous reward land at its own index;
                        // e.g. with codes [A] and no DESCRIPTION seen, COUPON_DESC_arl [] becomes
                        // [""] before B is added.
                        pad();
                        rwd_code.add("");
                    }
                    if (qName.equalsIgnoreCase("COUPON_EXPIRY_DATE")) {
                        bexpiry = true;
                        exp_date.add("");
                    }
                    if (qName.equalsIgnoreCase("COUPON_VALUE")) {
                        bvalue = true;
                        COUPON_VALUE_arl.add("");
                    }
                    if (qName.equalsIgnoreCase("DESCRIPTION")) {
                        bdesc = true;
                        COUPON_DESC_arl.add("");
                    }
                    if (qName.equalsIgnoreCase("DESCLAIMER_MSG")) {
                        desc_msg = true;
                        descl.add("");
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    System.out.println("End Element :" + qName);
                    // Clearing every flag at each end tag keeps whitespace and text between
                    // elements out of the lists.
                    bnumber = bexpiry = bvalue = bdesc = desc_msg = false;
                }

                @Override
                public void endDocument() throws SAXException {
                    // The last reward has no following COUPON_NUMBER to pad it, so its missing
                    // fields are filled here.
                    pad();
                }

                // A reward that lacks one of the elements gets an empty entry there, so the lists stay in step.
                void pad() {
                    // Padding goes only up to the count of codes, so lists never grow past
                    // rwd_code.
                    for (ArrayList<String> list : Arrays.asList(exp_date, COUPON_VALUE_arl, COUPON_DESC_arl, descl)) {
                        while (list.size() < rwd_code.size()) {
                            list.add("");
                        }
                    }
                }

                // The parser may deliver an element's text in several chunks; each one is added to its entry.
                String append(ArrayList<String> list, char ch[], int start, int length) {
                    // Appends the chunk to the newest entry, e.g. chunks "AB" then "12" turn the
                    // entry "" into "AB12", and returns the full text so far.
                    list.set(list.size() - 1, list.get(list.size() - 1) + new String(ch, start, length));
                    return list.get(list.size() - 1);
                }

                @Override
                public void characters(char ch[], int start, int length) throws SAXException {
                    if (bnumber) {
                        System.out.println("Coupon Number : " + new String(ch, start, length));
                        // The field is overwritten with the accumulated text, so after parsing it
                        // holds the last reward's complete code.
                        COUPON_NUMBER = append(rwd_code, ch, start, length);
                    }
                    if (bexpiry) {
                        System.out.println("Coupon Expiry Date : " + new String(ch, start, length));
                        COUPON_EXPIRY_DATE = append(exp_date, ch, start, length);
                    }
                    if (bvalue) {
                        System.out.println("Coupon Value : " + new String(ch, start, length));
                        append(COUPON_VALUE_arl, ch, start, length);
                    }
                    if (bdesc) {
                        System.out.println("Description : " + new String(ch, start, length));
                        append(COUPON_DESC_arl, ch, start, length);
                    }
                    if (desc_msg) {
                        System.out.println("declaimer : " + new String(ch, start, length));
                        append(descl, ch, start, length);
                    }
                }
            };

            // Parses the stored reply body; any parse or parser setup exception falls to the catch
            // below.
            saxParser.parse(new InputSource(new StringReader(postMethod.getResponseBodyAsString())), handler);
        } catch (Exception e) {
            e.printStackTrace();
            // a reply that does not parse is a failed one, handled by the delayed check
            response = "";
            // These shared HomePage values are cleared on a parse failure, so the screen then
            // shows them empty.
            HomePage.FIRST_NAME = "";
            HomePage.MEMBER_SINCE = "";
            HomePage.Banner_Url = "";
            HomePage.EV_BALANCE = "";
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread, so
     * readXml has finished before onPostExecute reads its results.
     */
    class Read_Xml extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The dialog is dismissed in onPostExecute on a usable reply, or in the delayed check
            // otherwise; on a failed reply it stays up for the 30 seconds.
            progressDialog = new ProgressDialog(EarnedReward.this);
            progressDialog.setMessage("Loading Please Wait..");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            readXml();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {

            // append adds to the label text already in the layout rather than replacing it.
            txt_mem.append(" " + HomePage.MEMBER_SINCE);
            txt_evb.append(" " + HomePage.EV_BALANCE);
            txt_name.setText("hi, " + HomePage.FIRST_NAME);
            lst_rwd.setVisibility(View.VISIBLE);
            txtlayout.setVisibility(View.GONE);
            // Trimming first makes a reply of only whitespace count as empty.
            response = response.trim();
            if (response.equalsIgnoreCase("") || response.length() == 0 || response.equalsIgnoreCase("API DOWN")) {
                // an empty or failed response is handled by the delayed check below
            } else {
                // A usable reply dismisses the dialog at once and shows the banner bitmap held by
                // HomePage.
                progressDialog.dismiss();
                img_banner.setImageBitmap(HomePage.bitmap);

                img_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(EarnedReward.this, ShopNow.class));
                    }
                });

                // the balance may come as a decimal amount, or be empty when it could not be loaded
                int value = 0;
                try {
                    // The balance is truncated toward zero, e.g. "42.90" gives 42; an empty or
                    // non-numeric balance throws NumberFormatException and leaves value at 0.
                    value = (int) Double.parseDouble(HomePage.EV_BALANCE);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // With no rewards the list is hidden and one message chosen from the balance
                // against the $75 threshold.
                if (rwd_code.size() == 0) {

                    // For a zero balance this fixed text is written, then replaced by the next
                    // branch, since 0 is also below 75 and gives remaining 75.
                    if (value == 0 && rwd_code.size() == 0) {
                        lst_rwd.setVisibility(View.GONE);
                        txtlayout.setVisibility(View.VISIBLE);
                        txt.setText(Html
                                .fromHtml("SO CLOSE!  <br />You're just $75 away from <br />Your <b>$10 REWARD.</b>Keep shoping."));
                    }
                    // E.g. value 42 gives remaining 33; a negative balance such as -5 gives 80.
                    if (value < 75 && rwd_code.size() == 0) {
                        int remaining = 75 - value;
                        lst_rwd.setVisibility(View.GONE);
                        txtlayout.setVisibility(View.VISIBLE);
                        txt.setText(Html.fromHtml(first + remaining + second + third));

                    } else if (value >= 75 && rwd_code.size() == 0) {
                        // A balance of 75 or more with no coupons yet shows the on-its-way message
                        // instead.
                        lst_rwd.setVisibility(View.GONE);
                        txtlayout.setVisibility(View.VISIBLE);
                        txt.setText(Html
                                .fromHtml("CONGRATS! <br/> YOUR <b>$10 REWARD</b> IS ON ITS WAY.<br/> Check back in a few days to redeem it."));
                        Log.e("firsrt", "first" + first);
                    }
                }
            }

            // The adapter is set on every path, even after a failed reply, where rwd_code is empty
            // and the list shows no rows.
            lst_rwd.setAdapter(new ArrayAdapter<String>(EarnedReward.this,
                    R.layout.earned_rwd_adap,R.id.txt_rwd,rwd_code) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    try {
                        // Each row is inflated anew, ignoring any recycled convertView, and shows
                        // the reward code with its expiry date.
                        convertView = View.inflate(EarnedReward.this, R.layout.earned_rwd_adap, null);
                        TextView txt_rwd = (TextView) convertView.findViewById(R.id.txt_rwd);
                        TextView txt_rwd_ex = (TextView) convertView.findViewById(R.id.txt_rwd_ex);
                        txt_rwd.setText(rwd_code.get(position));
                        txt_rwd_ex.setText(exp_date.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If filling the row throws, the view is still returned, so the list keeps its
                    // row count.
                    return convertView;
                }
            });
            // after 30 seconds, show the server-busy screen if no usable response arrived (dropped when the screen closes)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("No Service", "No Service");
                    // response is not written after readXml returns, so this check sees the same
                    // value as onPostExecute; the delay only postpones the busy screen while the
                    // dialog is shown.
                    response = response.trim();
                    if (response.equalsIgnoreCase("") || response.length() == 0
                            || response.equalsIgnoreCase("API DOWN")) {
                        // Replaces the whole screen with the server-busy layout, so the list views
                        // are no longer shown.
                        progressDialog.dismiss();
                        setContentView(R.layout.server_busy);
                        // The shared HomePage values are cleared so a later screen does not show
                        // stale member data.
                        HomePage.FIRST_NAME = "";
                        HomePage.MEMBER_SINCE = "";
                        HomePage.Banner_Url = "";
                        HomePage.EV_BALANCE = "";
                        ImageView close = (ImageView) findViewById(R.id.close);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        Button refresh = (Button) findViewById(R.id.refresh);
                        refresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry recreates this screen, which checks the connection and
                                // sends the request again.
                                Intent refresh = new Intent(EarnedReward.this, EarnedReward.class);
                                startActivity(refresh);
                                finish();
                            }
                        });
                        hme = (Button) findViewById(R.id.homebtn);
                        hme.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent refresh = new Intent(EarnedReward.this, HomePage.class);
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
}
