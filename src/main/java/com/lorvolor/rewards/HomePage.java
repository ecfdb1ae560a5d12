/*
 * Shows the member's landing screen: a seven-entry menu and five icons that open other screens,
 * plus a header with name, balance and join date loaded from the server. Each time the screen
 * resumes, two background tasks start: SaveImage downloads the member's barcode image into private
 * storage, and Read_Xml posts an XML request, parses the reply into the public static fields and
 * then fetches the banner image. Those static fields are shared state that other screens read for
 * their own headers. Read_Xml's onPostExecute then formats and shows them on the UI thread. The
 * requests use Constants.loy_id, which onCreate fills from saved preferences when an id is stored
 * there.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserFactory;

public class HomePage extends Activity {

    int result;
    String str_code = "";
    private XmlPullParserFactory xmlFactoryObject;
    ListView listView;
    TextView txt_evb, txt_name, txt_mem;
    /**
     * The SAX handler in readXml fills these from the server reply, and other screens such as
     * Missing_Credit read them directly for their headers; being static, a value stays until the
     * next load or reset replaces it.
     */
    public static String FIRST_NAME = "";
    public static String LAST_NAME = "";
    /**
     * Holds "0" until the first load; the parser empties it when an EV_BALANCE element starts, and
     * onPostExecute empties it when the reply is empty or reads API DOWN.
     */
    public static String EV_BALANCE = "0";
    public static String MEMBER_SINCE = "";
    public static String DESCLAIMER_MSG = "";
    public static String ZIP_CODE = "";
    /**
     * Address used by the banner download in Read_Xml.doInBackground; an empty value makes new URL
     * throw, that exception is caught, and no banner is fetched.
     */
    public static String Banner_Url = "";
    ImageView img_banner;
    /**
     * Banner decoded on the background thread and shown in onPostExecute; it keeps the earlier
     * image when opening the connection throws, but becomes null when the data does not decode.
     */
    public static Bitmap bitmap;
    /**
     * Raw reply of the last landing-page request; it stays from an earlier request when
     * executeMethod throws, and is empty before any reply.
     */
    String response = "";
    /**
     * Directory path returned by saveToInternalSorage, set only after a barcode image decodes.
     */
    public static String image_path = "";
    ConnectionDetector connectionDetector;
    SharedPreferences sharedPreferences;
    Button hme;
    /**
     * Each Read_Xml run creates a new dialog and stores it here, replacing the reference;
     * onPostExecute therefore keeps its own copy for the delayed dismiss.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.homepage);
        connectionDetector = new ConnectionDetector(HomePage.this);
        listView = (ListView) findViewById(R.id.list);
        txt_evb = (TextView) findViewById(R.id.txt_evb);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_mem = (TextView) findViewById(R.id.txt_mem);
        img_banner = (ImageView) findViewById(R.id.img_banner);
        hme = (Button) findViewById(R.id.homebtn);
        // A stored id replaces Constants.loy_id only when it is non-empty; otherwise the requests
        // use whatever Constants.loy_id already holds.
        sharedPreferences = getSharedPreferences("stride_rite", MODE_PRIVATE);
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            Constants.loy_id = sharedPreferences.getString("id", "");
        }

        // onItemClick maps positions 0 to 6 onto these entries in this order, so adding or
        // reordering an entry needs the same change there.
        String values[] = {"my rewards card", "my earned rewards", "my coupons",
                "my purchase history", "store locator", "missing credit?",
                "win a free pair!"};
        ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
        ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
        ImageView img_5 = (ImageView) findViewById(R.id.imageView5);

        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePage.this, EarnedReward.class));
            }
        });
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePage.this, StoreLocator.class));
            }
        });
        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FLAG_ACTIVITY_CLEAR_TOP, if ShopNow already runs in this task, the screens
                // above it are closed instead of another copy being stacked on them.
                startActivity(new Intent(HomePage.this, ShopNow.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        img_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePage.this, Preference.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.home_adapter, R.id.textView, values);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Positions follow the values array; a position past 6 does nothing.
                if (position == 0) {
                    startActivity(new Intent(HomePage.this, RewardCard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (position == 1) {
                    startActivity(new Intent(HomePage.this, EarnedReward.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (position == 2) {
                    startActivity(new Intent(HomePage.this, MyCoupons.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (position == 3) {
                    startActivity(new Intent(HomePage.this,
                            PurchaseHistory.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (position == 4) {
                    startActivity(new Intent(HomePage.this, StoreLocator.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (position == 5) {
                    startActivity(new Intent(HomePage.this,
                            Missing_Credit.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (position == 6) {

                    startActivity(new Intent(HomePage.this, Olapic.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });
        // Same view as img_1; its click opens RewardCard without the clear-top flag that list
        // entry 0 uses.
        ImageView img = (ImageView) findViewById(R.id.imageView1);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomePage.this, RewardCard.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offline, the banner address is emptied, so the banner download in Read_Xml finds no
        // address unless the reply sets a new one.
        if (!connectionDetector.isConnectingToInternet()) {
            Banner_Url = "";
        }
        // Both tasks run again on every resume: SaveImage refreshes the barcode file and Read_Xml
        // reloads the header data.
        new SaveImage().execute();
        new Read_Xml().execute();
    }

    /**
     * Writes the bitmap as PNG to profile.jpg in the app-private imageDir directory, overwriting
     * any earlier file; the quality argument 100 has no effect on PNG. It returns the directory's
     * path rather than the file's, and it still returns that path when the write fails.
     */
    private String saveToInternalSorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", MODE_PRIVATE);
        File mypath = new File(directory, "profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Runs on Read_Xml's worker thread: posts the request and keeps the body in response, then
     * parses the same body to refill the static fields. A failure in either step is printed and
     * ends only that step; fields the parser has not reached keep their earlier values.
     */
    public void readXml() {

        // Request naming the member by Constants.loy_id; it travels as the XmlInput form field,
        // not as the raw HTTP body.
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
                + "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + "xsi:noNamespaceSchemaLocation=\"MBLandingPageByLoyaltyIdRequestXML.xsd\">\n"
                + "<CRITERIA>\n"
                +"<REQUEST_DATE>2014-05-23 07:50:53.551</REQUEST_DATE>\n"
                + "<LOYALTY_ID>" +Constants.loy_id+ "</LOYALTY_ID>\n" + "</CRITERIA>\n"
                + "</REQUEST>";

        PostMethod method = new PostMethod(Constants.url + "MBLandingPageByLoyaltyIdV2/");
        method.setRequestHeader("Content-type",
                "application/x-www-form-urlencoded; charset=ISO-8859-1");
        method.setParameter("XmlInput", xml);

        HttpClient httpclient = new HttpClient();
        try {
            // The status code is only logged; the body of a reply with any status is stored and
            // parsed the same way.
            int result = httpclient.executeMethod(method);
            Log.v("MainActivity", "RESULT" + result + ":"
                    + method.getResponseBodyAsString());

            // String.valueOf turns a null body into the text null, so response is never null
            // afterwards and the trim in onPostExecute cannot throw.
            response = String.valueOf(method.getResponseBodyAsString());
            Log.e("Responsee", "Responsee" + response);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            method.releaseConnection();
        }

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                // With external entities off, the parser does not fetch entity content named in
                // the reply; a parser that lacks these features still parses, just without them.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // parser does not support these features
            }
            SAXParser saxParser = factory.newSAXParser();

            // One flag per wanted element: startElement empties the field and raises its flag,
            // characters appends while the flag is up, and any endElement lowers all flags. Names
            // match case-insensitively, and a later element with the same name replaces the
            // earlier value.
            DefaultHandler handler = new DefaultHandler() {

                boolean bfname = false;
                boolean blname = false;
                boolean bbalance = false;
                boolean bmember = false;
                boolean banner = false;
                boolean disclaim = false;
                boolean zip_code = false;

                @Override
                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) throws SAXException {
                    System.out.println("Start Element :" + qName);
                    // A value is gathered from all its text chunks, up to the element's end.
                    if (qName.equalsIgnoreCase("FIRST_NAME")) {
                        bfname = true;
                        FIRST_NAME = "";
                    }
                    if (qName.equalsIgnoreCase("LAST_NAME")) {
                        blname = true;
                        LAST_NAME = "";
                    }
                    if (qName.equalsIgnoreCase("EV_BALANCE")) {
                        bbalance = true;
                        EV_BALANCE = "";
                    }
                    if (qName.equalsIgnoreCase("MEMBER_SINCE")) {
                        bmember = true;
                        MEMBER_SINCE = "";
                    }
                    if (qName.equalsIgnoreCase("BANNER_IMAGE")) {
                        banner = true;
                        Banner_Url = "";
                    }
                    if (qName.equalsIgnoreCase("DESCLAIMER_MSG")) {
                        disclaim = true;
                        DESCLAIMER_MSG = "";
                    }
                    if (qName.equalsIgnoreCase("ZIP_CODE")) {
                        zip_code = true;
                        ZIP_CODE = "";
                    }
                }

                @Override
                public void endElement(String uri, String localName,
                                       String qName) throws SAXException {
                    System.out.println("End Element :" + qName);
                    // Because every end tag lowers all flags, text that follows a nested child
                    // element inside a wanted element is not collected.
                    bfname = blname = bbalance = bmember = banner = disclaim = zip_code = false;
                }

                @Override
                public void characters(char ch[], int start, int length)
                        throws SAXException {
                    if (bfname) {
                        System.out.println("First Name : "
                                + new String(ch, start, length));

                        FIRST_NAME += new String(ch, start, length);
                        // Lower-casing after each chunk still leaves the whole value lower case:
                        // chunks "Al" and "EX" give "al", then "alEX", then "alex".
                        FIRST_NAME = FIRST_NAME.toLowerCase();
                    }
                    if (blname) {
                        System.out.println("Last Name : "
                                + new String(ch, start, length));
                        // Unlike FIRST_NAME, the other fields keep the case the server sends.
                        LAST_NAME += new String(ch, start, length);
                    }
                    if (bbalance) {
                        System.out.println("Ev Balance : "
                                + new String(ch, start, length));
                        EV_BALANCE += new String(ch, start, length);
                    }
                    if (bmember) {
                        System.out.println("Member Since : "
                                + new String(ch, start, length));
                        MEMBER_SINCE += new String(ch, start, length);
                    }
                    if (banner) {
                        Banner_Url += new String(ch, start, length);
                    }
                    if (disclaim) {
                        DESCLAIMER_MSG += new String(ch, start, length);
                    }
                    if (zip_code) {
                        System.out.println("ZIP_CODE : "
                                + new String(ch, start, length));
                        ZIP_CODE += new String(ch, start, length);
                    }
                }

            };

            // Parses the body read again from the method, not the response field; a null body
            // makes StringReader throw, and the catch below prints it.
            saxParser.parse(new InputSource(new StringReader(method.getResponseBodyAsString())), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the header data in the background behind a dialog that cannot be cancelled, then
     * updates the views; onResume starts one instance each time.
     */
    class Read_Xml extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            //Show progress dialog here
            progressDialog = new ProgressDialog(HomePage.this);
            progressDialog.setMessage("Loading Please Wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            readXml();

            try {
                // Banner_Url holds what the parse left, or an earlier value when the reply had no
                // BANNER_IMAGE element.
                URL url = new URL(Banner_Url);

                InputStream in = url.openConnection().getInputStream();
                // decodeStream returns null for data that is not an image, and the banner then
                // shows empty.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
           progressDialog.dismiss();
            response = response.trim();
            Log.e("Response", "Response" + response);
            // An empty reply or the text API DOWN in any case means no data: the four header
            // fields are emptied, so other screens show no stale values. LAST_NAME and ZIP_CODE
            // are kept.
            if (response.equalsIgnoreCase("") || response.length() == 0 || response.equalsIgnoreCase("API DOWN")) {
                FIRST_NAME = "";
                MEMBER_SINCE = "";
                Banner_Url = "";
                EV_BALANCE = "";
                Log.e("Name", "Name" + FIRST_NAME);
                Log.e("Member", "Member" + MEMBER_SINCE);
                Log.e("Name", "Name" + Banner_Url);
                Log.e("Name", "Name" + EV_BALANCE);
            }

            // Runs once after Constants.home_flag is set, whether or not the reply had data. It
            // stores the value SplashScrren.pinHash gives for loy_id and Constants.pass, plus the
            // parsed last name and zip, then lowers the flag so later resumes skip this.
            if (Constants.home_flag == true) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Log.e("values", LAST_NAME + ZIP_CODE);
                editor.putString("pin", SplashScrren.pinHash(Constants.loy_id, Constants.pass));
                editor.putString("name", LAST_NAME);
                editor.putString("zip", ZIP_CODE);
                editor.commit();
                Constants.home_flag = false;
            }

            try {
                response = response.trim();
                // Same test as above; for no data the views keep what they already show.
                if (response.equalsIgnoreCase("") || response.length() == 0 || response.equalsIgnoreCase("API DOWN")) {

                } else {
                    Log.e("API not down", "API not down");
                    // The online check only decides whether the banner is shown and made
                    // clickable; the header text is updated either way.
                    if (connectionDetector.isConnectingToInternet()) {
                        img_banner.setImageBitmap(bitmap);
                        img_banner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(HomePage.this, ShopNow.class));
                            }
                        });
                    }
                    // Example: "2015-03-07 10:20:30" becomes "03/07/15". parse reads only the
                    // leading part that matches, so a trailing fraction such as ".0" does not make
                    // it fail.
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd hh:mm:ss");
                    SimpleDateFormat sdt = new SimpleDateFormat("MM/dd/yy");
                    // a value that does not parse (empty, or already reformatted) is shown as it is
                    try {
                        MEMBER_SINCE = sdt.format(sdf.parse(MEMBER_SINCE));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    txt_mem.setText(" " + MEMBER_SINCE);
                    txt_evb.setText(" " + EV_BALANCE);
                    Log.e("EV_BALANCE", "EV_BALANCE" + EV_BALANCE);
                    txt_name.setText("hi, " + FIRST_NAME);
                    // Set after the views are updated, so this fixed address is the next banner
                    // source only when the next reply has no BANNER_IMAGE and the device is
                    // online.
                    Banner_Url = "https://rewards-qa.example/images/banner/banner1.jpg";
                    // Copies kept in Constants for other screens; the join date here is already in
                    // MM/dd/yy.
                    Constants.member = MEMBER_SINCE + "";
                    Constants.name = FIRST_NAME + "";
                    Constants.balance = EV_BALANCE + "";
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Safety net: dismiss this load's dialog again after 30 seconds
            final ProgressDialog dialog = progressDialog;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 30 * 1000);

            super.onPostExecute(result);
        }
    }

    /**
     * Downloads the barcode image for Constants.loy_id and saves it with saveToInternalSorage. It
     * takes no arguments, returns null and has no onPostExecute, so nothing runs on the UI thread
     * afterwards.
     */
    class SaveImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            try {

                URL url = new URL(
                        "https://rewards-qa.example/coupon-management/control/getBarCode?loyaltyId=" + Constants.loy_id);

                InputStream in = url.openConnection().getInputStream();
                // This local bitmap is separate from HomePage's static banner bitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // a reply that is no image leaves the stored barcode as it is
                if (bitmap != null) {
                    image_path = saveToInternalSorage(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }
    }

}
