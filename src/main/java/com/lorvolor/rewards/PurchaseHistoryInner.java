/*
 * Shows the line items of one completed order. onCreate reads the order number from the "order_no"
 * extra and starts Read_Xml. Its background step posts an XML request and SAX-parses the reply
 * into five parallel lists, and its main-thread step binds those lists to the ListView. The lists
 * are filled on the worker thread before onPostExecute attaches the adapter, so rows are drawn
 * from filled lists. Tapping a row stores that item's image URL in the static Image_Url and opens
 * Purchase_Inner_Inner. The other handlers open sibling screens or close this one.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

public class PurchaseHistoryInner extends Activity {
    ListView lst_purchase_inner;
    /**
     * Created in onPreExecute and dismissed in onPostExecute once the adapter is set.
     */
    ProgressDialog progressDialog;
    /**
     * These five lists are filled in parallel by the parser, one entry per matching element, and an
     * item that lacks an element gets an empty entry there. The adapter reads all five at the same
     * position, so every list must end up at least as long as prod, or getView throws.
     */
    ArrayList<String> prod = new ArrayList<String>();
    ArrayList<String> desc = new ArrayList<String>();
    ArrayList<String> qty = new ArrayList<String>();
    ArrayList<String> total = new ArrayList<String>();
    ArrayList<String> img_url = new ArrayList<String>();
    ArrayAdapter<String> lst_adapter;
    /**
     * Set on a row tap and read by Purchase_Inner_Inner when it loads its image; being static, it
     * keeps the last tapped URL across instances.
     */
    public static String Image_Url = "";
    TextView txt_order;
    /**
     * Order id sent as the request's ORDER_ID; it stays empty when the activity starts without the
     * "order_no" extra, and in that case no request is made.
     */
    String ord_str = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history_inner);
        lst_purchase_inner = (ListView) findViewById(R.id.lst_purchase_inner);
        TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
        txt_order = (TextView) findViewById(R.id.txt_order);
        // Header values come from HomePage statics and are appended to whatever text the layout
        // already gives these views.
        txt_mem.append(" " + HomePage.MEMBER_SINCE);
        txt_evb.append(" " + HomePage.EV_BALANCE);
        txt_name.setText("hi, " + HomePage.FIRST_NAME);
        // Without the extra, Read_Xml never runs and the list stays empty.
        if (getIntent().hasExtra("order_no")) {
            ord_str = getIntent().getStringExtra("order_no");

            txt_order.setText("order number: " + getIntent().getExtras().getString("order_no"));
            // The lists are fields of this instance, so a recreated activity starts with empty
            // lists and loads again.
            new Read_Xml().execute();
        }
        lst_purchase_inner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes img_url and desc as well as prod.
                Image_Url = img_url.get(position);
                // The description travels as an extra, while the image URL travels through the
                // static Image_Url.
                startActivity(new Intent(PurchaseHistoryInner.this, Purchase_Inner_Inner.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("desc",desc.get(position)));
            }
        });
        ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
        ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
        ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
        Button homebtn = (Button) findViewById(R.id.homebtn);
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first takes this screen off the back stack before HomePage opens; the
                // icon handlers below leave it in place, so Back returns here.
                finish();
                startActivity(new Intent(PurchaseHistoryInner.this, HomePage.class));
            }
        });
        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurchaseHistoryInner.this, RewardCard.class));
            }
        });
        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurchaseHistoryInner.this, EarnedReward.class));
            }
        });
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurchaseHistoryInner.this, StoreLocator.class));
            }
        });
        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurchaseHistoryInner.this, ShopNow.class));
            }
        });
        img_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurchaseHistoryInner.this, Preference.class));
            }
        });
        ImageView txt_cls = (ImageView) findViewById(R.id.txt_cls);
        txt_cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }

    /**
     * Runs readXml on a worker thread between showing and dismissing the progress dialog; no
     * progress or result value is passed, because the lists themselves carry the result.
     */
    class Read_Xml extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(PurchaseHistoryInner.this);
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
        protected void onPostExecute(Void aVoid) {
            try {
                // Backed by prod, so the row count is the number of SKU elements; the other four
                // lists are read at the same position.
                lst_adapter = new ArrayAdapter<String>(PurchaseHistoryInner.this, R.layout.purchase_adap_inner, R.id.textView2, prod) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A fresh row is inflated on every call; convertView is not reused.
                        View view = View.inflate(PurchaseHistoryInner.this, R.layout.purchase_adap_inner, null);
                        TextView txt_prod = (TextView) view.findViewById(R.id.textView2);
                        TextView txt_desc = (TextView) view.findViewById(R.id.textView3);
                        TextView txt_qty = (TextView) view.findViewById(R.id.textView4);
                        TextView txt_tot = (TextView) view.findViewById(R.id.textView5);
                        txt_qty.setText(qty.get(position));
                        txt_prod.setText(prod.get(position));
                        txt_desc.setText(desc.get(position));
                        txt_desc.setTextColor(Color.parseColor("#0082bc"));
                        // The line total is shown as received, with a "$ " prefix and no number
                        // formatting.
                        txt_tot.setText("$ " + total.get(position));
                        return view;
                    }
                };

                lst_purchase_inner.setAdapter(lst_adapter);
                // Dismissal sits inside the try, after setAdapter.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(aVoid);
        }
    }

    public void readXml() {
        // Only LOYALTY_ID and ORDER_ID carry values; the date, reference and limit fields are sent
        // empty and ORDER_STATUS is fixed to COMPLETED.
        String xml_data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"getDWOrderHeaderDetailsRequest.xsd\">\n" +
                "<LOYALTY_ID>" + Constants.loy_id + "</LOYALTY_ID>\n" +
                "<ORDER_ID>" + ord_str + "</ORDER_ID>\n" +
                "<REQUEST_DATE></REQUEST_DATE>\n" +
                "<SYSTEM_REFERENCE></SYSTEM_REFERENCE>\n" +
                "<SYSTEM_REFERENCE_ID></SYSTEM_REFERENCE_ID>\n" +
                "<FROM_DATE></FROM_DATE>\n" +
                "<THRU_DATE></THRU_DATE>\n" +
                "<ORDER_STATUS>COMPLETED</ORDER_STATUS>\n" +
                "<RECORD_LIMIT></RECORD_LIMIT>\n" +
                "</REQUEST>\n";
        PostMethod post = new PostMethod(Constants.url+"getMBOrderDetailsV2/");
        post.setRequestHeader("Content-type",
                "application/x-www-form-urlencoded; charset=ISO-8859-1");
        // The XML goes as the form field XmlInput under the form-encoded content type, not as a
        // raw request body.
        post.setParameter("XmlInput", xml_data);
        HttpClient client = new HttpClient();
        try {
            // A failed request is printed and does not stop the parse below; any parse failure is
            // caught at the end and leaves the lists as filled up to that point.
            int responseCode = client.executeMethod(post);
            Log.v("MainActivity", "RESULT" + responseCode + ":" + post.getResponseBodyAsString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            post.releaseConnection();
        }

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            // Fills the activity's lists directly as elements arrive, using one flag per tracked
            // element to route text.
            DefaultHandler handler = new DefaultHandler() {

                // Each flag marks that the text up to the element's end belongs to the matching
                // element.
                boolean bquantity = false;
                boolean btotal = false;
                boolean bsku = false;
                boolean bdesc = false;
                boolean bimage = false;

                // External entities are never loaded.
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }

                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes)
                        throws SAXException {

                    System.out.println("Start Element :" + qName);
                    // Element names match case-insensitively and at any depth. Any element with
                    // one of these names, wherever it sits, adds an entry when it starts, so an
                    // empty one still takes its place.
                    if (qName.equalsIgnoreCase("QUANTITY_ORDERED")) {
                        bquantity = true;
                        qty.add("");
                    }
                    if (qName.equalsIgnoreCase("LINE_TOTAL")) {
                        btotal = true;
                        total.add("");
                    }
                    if (qName.equalsIgnoreCase("SKU")) {
                        bsku = true;
                        // Padding before adding the new SKU brings the other lists up to the
                        // number of items seen so far. Example: item one has SKU and
                        // QUANTITY_ORDERED but no DESCRIPTION, so prod holds 1 entry and desc 0;
                        // at item two's SKU, pad adds "" to desc, then prod grows to 2.
                        pad();
                        prod.add("");
                    }
                    if (qName.equalsIgnoreCase("DESCRIPTION")) {
                        bdesc = true;
                        desc.add("");
                    }
                    if (qName.equalsIgnoreCase("IMAGE_URL")) {
                        bimage = true;
                        img_url.add("");
                    }

                }

                public void endElement(String uri, String localName,
                                       String qName)
                        throws SAXException {

                    System.out.println("End Element :" + qName);
                    // Any end tag clears all five flags, whichever element it closes.
                    bquantity = btotal = bsku = bdesc = bimage = false;

                }

                public void endDocument() throws SAXException {
                    // The last item has no following SKU to trigger padding, so it is padded here.
                    pad();
                }

                // An item that lacks one of the elements gets an empty entry there, so the lists
                // stay in step.
                void pad() {
                    for (ArrayList<String> list : Arrays.asList(desc, qty, total, img_url)) {
                        while (list.size() < prod.size()) {
                            list.add("");
                        }
                    }
                }

                // The parser may deliver an element's text in several chunks; each one is added to
                // its entry.
                void append(ArrayList<String> list, char ch[], int start, int length) {
                    // Example: the chunks "12" and then "5" for one QUANTITY_ORDERED turn its
                    // entry "" into "125".
                    list.set(list.size() - 1, list.get(list.size() - 1) + new String(ch, start, length));
                }

                public void characters(char ch[], int start, int length)
                        throws SAXException {

                    // These checks are independent. A flag holds only until its element ends, so
                    // text goes into two lists only where the elements nest.
                    if (bquantity) {
                        System.out.println("Quantity Ordered : " + new String(ch, start, length));
                        append(qty, ch, start, length);
                    }

                    if (btotal) {
                        System.out.println("Line Total : " + new String(ch, start, length));
                        append(total, ch, start, length);
                    }

                    if (bsku) {
                        System.out.println("Sku : " + new String(ch, start, length));
                        append(prod, ch, start, length);
                    }

                    if (bdesc) {
                        System.out.println("Description : " + new String(ch, start, length));
                        append(desc, ch, start, length);
                    }
                    if (bimage) {
                        System.out.println("image_url : " + new String(ch, start, length));
                        append(img_url, ch, start, length);
                    }
                }

            };

            // The reply is parsed from the string body, so no stream stays open while the handler
            // runs.
            saxParser.parse(new InputSource(new StringReader(post.getResponseBodyAsString())), handler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
