/*
 * Activity that finds stores for a zip code. On create it checks connectivity and loads either an
 * offline layout with navigation only, or the search layout, which has a zip field driven by a
 * custom keyboard, a submit button and a header with member details. Submitting stores the zip in
 * the static `str_zip` and starts `Read_Xml`, which posts an XML request, reads `RESPONSE_CODE`
 * and `ZIP_CODE` from the reply, and then opens the store list or shows an error. `onResume`
 * either fills the zip from the device location through `read_loc`, or repeats the last lookup
 * when `Constants.flag_store` was set by the server-busy screen's retry button. Both request tasks
 * write the shared `response` field, and delayed checks later read it to decide whether the server
 * never answered.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StoreLocator extends Activity implements LocationListener {

    ImageView img_banner;
    Button btn_submit, hme;
    /**
     * Zip typed by the user; it is static so it survives the restart done by the busy screen's
     * retry button, and `onResume` sends it again.
     */
    public static String str_zip = "";
    EditText edt_zip;
    TextView txt_evb, txt_name, txt_mem;
    /**
     * First-pass result of the zip lookup: set from the reply's ZIP_CODE element, cleared in
     * `onResume`, and a length above 1 counts as stores found.
     */
    public static String ZIP_CODE = "";
    /**
     * Text of the last RESPONSE_CODE element parsed; stays null until a reply contains one.
     */
    String stringLatitude = "",RESPONSE_CODE;
    ProgressDialog progressDialog;
    /**
     * Raw body of the most recent request from either task, written on background threads; after
     * trimming, empty or "API DOWN" is treated as no answer by every check in this class.
     */
    String response = "";
    int count = 0;
    boolean serverBusy = false;
    /**
     * Holds the delayed server-busy check so `onDestroy` can cancel it.
     */
    Handler busyHandler = new Handler();
    String stringLongitude = "",xml;
    /**
     * Postal code found by reverse geocoding; only overwritten when a code is found, so a value
     * from an earlier lookup can remain.
     */
    public static String str_gps_zip = "";
    AlertDialog alertDialog;
    ConnectionDetector connectionDetector;
    /**
     * Pull-parser objects, created again on each `readXml` call.
     */
    private XmlPullParserFactory xmlFactoryObject;
    XmlPullParser myparser;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Connectivity decides the layout; in the offline branch `edt_zip`, `btn_submit` and
        // `img_banner` stay null, which later code guards against.
        connectionDetector = new ConnectionDetector(this);
        if (!connectionDetector.isConnectingToInternet())

        {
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
                    // Restarting the activity runs this connectivity check again.
                    Intent refresh = new Intent(StoreLocator.this, StoreLocator.class);
                    startActivity(refresh);
                    finish();
                }
            });
            Button hme = (Button) findViewById(R.id.homebtn);
            hme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });


            // Bottom navigation bar; `img_3` is this screen, so it gets the highlighted icon and
            // an empty click handler.
            ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
            ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
            ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
            ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
            ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
            img_3.setImageResource(R.drawable.storelocator);
            img_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StoreLocator.this, RewardCard.class));
                    finish();
                }
            });
            img_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StoreLocator.this, EarnedReward.class));
                    finish();
                }
            });
            img_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            img_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StoreLocator.this, ShopNow.class));
                    finish();
                }
            });
            img_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StoreLocator.this, Preference.class));
                    finish();
                }
            });
            // Header views are bound here so `onResume` can fill them from `Constants` while
            // offline.
            txt_evb = (TextView) findViewById(R.id.txt_evb);
            txt_name = (TextView) findViewById(R.id.txt_name);
            txt_mem = (TextView) findViewById(R.id.txt_mem);

        } else

        {
            // Search layout, used when a connection is available.
            setContentView(R.layout.activity_store_locator);
            btn_submit = (Button) findViewById(R.id.btn_submit);
            edt_zip = (EditText) findViewById(R.id.edt_zip);
            img_banner = (ImageView)findViewById(R.id.imageew2);
            ImageView txtcls = (ImageView) findViewById(R.id.txt_cls);
            txtcls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });


            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Connectivity is checked again at submit; if it was lost, the offline layout
                    // replaces the form, and its close and home buttons here open HomePage without
                    // finishing this activity.
                    if (!connectionDetector.isConnectingToInternet())

                    {
                        setContentView(R.layout.nonetwork_dialog);
                        ImageView close = (ImageView) findViewById(R.id.closee);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent refresh = new Intent(StoreLocator.this, HomePage.class);
                                startActivity(refresh);
                            }
                        });
                        Button refresh = (Button) findViewById(R.id.refresh);
                        refresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent refresh = new Intent(StoreLocator.this, StoreLocator.class);
                                startActivity(refresh);
                                finish();
                            }
                        });
                        Button hme = (Button) findViewById(R.id.homebtn);
                        hme.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent refresh = new Intent(StoreLocator.this, HomePage.class);
                                startActivity(refresh);
                            }
                        });

                    } else if (edt_zip.getText().toString().length() == 0) {

                    } else {

                        // Saved before the task starts because `readXml` reads `str_zip` on the
                        // background thread; an empty field skips the lookup.
                        str_zip = edt_zip.getText().toString();

                        new Read_Xml().execute();

                    }
                }
            });


            Button hme = (Button) findViewById(R.id.homebtn);
            hme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    startActivity(new Intent(StoreLocator.this, HomePage.class));
                }
            });


            // The zip field is bound to the app's own keyboard layout instead of the system one.
            final CustomKeyboard mCustomKeyboard1 = new CustomKeyboard(this, R.id.keyboard, R.xml.querty);
            mCustomKeyboard1.registerEditText(R.id.edt_zip);
            edt_zip.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    EditText edittext = (EditText) v;
                    int inType = edittext.getInputType(); // Backup the input type
                    edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                    edittext.onTouchEvent(event); // Call native handler
                    edittext.setInputType(inType); // Restore input type
                    // Adds the no-suggestions flag on top of the restored input type.
                    edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // Call custom keyboard
                    mCustomKeyboard1.showCustomKeyboard(v);
                    // Returning true marks the touch as handled after the custom keyboard is
                    // shown.
                    return true;
                }
            });


            // Unlike the offline branch, these navigation handlers do not call `finish()`, so this
            // screen stays on the back stack.
            ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
            ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
            ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
            ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
            ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
            img_3.setImageResource(R.drawable.storelocator);
            img_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StoreLocator.this, RewardCard.class));

                }
            });
            img_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StoreLocator.this, EarnedReward.class));

                }
            });
            img_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            img_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StoreLocator.this, ShopNow.class));

                }
            });
            img_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StoreLocator.this, Preference.class));

                }
            });




            txt_evb = (TextView) findViewById(R.id.txt_evb);
            txt_name = (TextView) findViewById(R.id.txt_name);
            txt_mem = (TextView) findViewById(R.id.txt_mem);
            // Loads the member header as soon as the search layout is shown.
            new Read_Certificates().execute();
        }
    }

    /**
     * Finishes this screen and opens HomePage before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish();
       startActivity(new Intent(StoreLocator.this, HomePage.class));

        super.onBackPressed();
    }


    /**
     * Location callbacks do nothing; `onResume` reads coordinates from `GPSTracker` instead.
     */
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Runs on the `Read_Xml` worker thread. It posts the zip request, stores the body in
     * `response`, takes RESPONSE_CODE with a pull parser, and then parses the same body again with
     * SAX to fill `ZIP_CODE`. The results reach the UI only through these fields, which
     * `Read_Xml.onPostExecute` reads.
     */
    public void readXml() {

        String url = "getMBStoreDetailsByZipV2/";
        // The zip is escaped with `htmlEncode`, so characters such as `<` or `&` in the field
        // become entities instead of changing the XML structure.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                " xsi:noNamespaceSchemaLocation=\"getMBStoreDetailsByZipRequestXML.xsd\">\n" +
                "    <CRITERIA>\n" +
                "        <REQUEST_DATE>2012-06-08 00:02:54</REQUEST_DATE>\n" +
                "        <ZIP_CODE>" + TextUtils.htmlEncode(String.valueOf(str_zip)) + "</ZIP_CODE>\n" +
                "    </CRITERIA>\n" +
                "</REQUEST>\n";


        // Endpoint is `Constants.url` followed by the service path; the XML travels as the form
        // field XmlInput.
        PostMethod method = new PostMethod(Constants.url + url); // Use the PostMethod class

        method.setRequestHeader(
                "Content-type",
                "application/x-www-form-urlencoded; charset=ISO-8859-1");

        // Name-value pairs that you want to include in the POST body
        method.setParameter("XmlInput", xml);

        HttpClient httpclient = new HttpClient();

        try {
            // The HTTP status is only logged; the body is parsed whatever the status.
            int result = httpclient.executeMethod(method);
            Log.v("MainActivity", "RESULT" + result + ":" + method.getResponseBodyAsString());
            response = String.valueOf(method.getResponseBodyAsString());

            xmlFactoryObject = XmlPullParserFactory.newInstance();
            myparser = xmlFactoryObject.newPullParser();
            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            // Namespace processing is off, so tag names are compared exactly as written, prefix
            // included.
            myparser.setInput(new StringReader(response));
            int event = myparser.getEventType();
            String text =null;
            // Each TEXT event overwrites `text`, and an END_TAG for RESPONSE_CODE takes the latest
            // value; for example, `<RESPONSE_CODE>E824</RESPONSE_CODE>` gives TEXT "E824" followed
            // by the end tag, so RESPONSE_CODE becomes "E824".
            while (event!=XmlPullParser.END_DOCUMENT) {
                // `getName` returns null for TEXT events, but the name is only compared on
                // END_TAG.
                String name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = myparser.getText();
                        Log.e("XML",text);
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("RESPONSE_CODE")) {
                            RESPONSE_CODE =text;
                            Log.e("response_code",RESPONSE_CODE);
                        }
                        break;
                }

                event = myparser.next();
            }


        } catch (Exception e) {
            // On any failure, `response` is emptied so the checks in `onPostExecute` and the busy
            // check treat it as no answer, and the cached member data on HomePage is cleared.
            e.printStackTrace();
            response = "";
            HomePage.FIRST_NAME = "";
            HomePage.MEMBER_SINCE = "";
            HomePage.Banner_Url = "";
            HomePage.EV_BALANCE = "";
        } finally {
            // Release the connection.
            method.releaseConnection();
        }

        // Second pass over the body; if the request failed, this parse throws and the error is
        // only logged, leaving `ZIP_CODE` as it was.
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler() {
                // Set at each ZIP_CODE start tag and cleared by the first text chunk after it.
                boolean bzip = false;

                public void startElement(String uri, String localName,
                                         String qName,
                                         Attributes attributes) throws SAXException {

                    System.out.println("Start Element :" + qName);

                    if (qName.equalsIgnoreCase("ZIP_CODE")) {
                        bzip = true;
                    }


                }

                public void endElement(String uri, String localName,
                                       String qName) throws SAXException {

                    System.out.println("End Element :" + qName);

                }

                public void characters(char ch[], int start, int length) throws SAXException {

                    if (bzip) {

                        System.out.println("Zip Code : "
                                + new String(ch, start, length));

                        // Each ZIP_CODE element overwrites the value, so the last one in the reply
                        // wins; for `<ZIP_CODE>12345</ZIP_CODE>` the value is "12345", and its
                        // length of 5 later opens the store list.
                        ZIP_CODE = new String(ch, start, length);
                        bzip = false;
                    }

                }

            };

            saxParser.parse(new InputSource(new StringReader(method.getResponseBodyAsString())), handler);

        } catch (Exception e) {

            e.printStackTrace();

        }


    }


    /**
     * Reverse-geocodes the stored latitude and longitude with the platform Geocoder and asks for
     * at most one match; it returns that match, or an empty Address in the default locale when
     * there is no match or an IOException occurs.
     */
    private Address getAddressFromLocation() {
        Geocoder gcd = new Geocoder(this);
        Address address = new Address(Locale.getDefault());
        try {
            List<Address> addr = gcd.getFromLocation(Double.parseDouble(stringLatitude), Double.parseDouble(stringLongitude), 1);


            if (addr.size() > 0) {
                address = addr.get(0);
                Toast.makeText(this, String.valueOf(address.getPostalCode()), 5);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return address;
    }

    @Override
    protected void onResume() {
        // While offline, the header shows the values cached in `Constants`.
        if (!connectionDetector.isConnectingToInternet())

        {
            txt_mem.setText("" + Constants.member);
            txt_evb.setText("" + Constants.balance);
            txt_name.setText("hi, " + Constants.name);
        }
        GPSTracker gpsTracker = new GPSTracker(StoreLocator.this);
        // Cleared so that a successful earlier lookup cannot open the store list on the next
        // reply.
        ZIP_CODE="";
        Log.e("serv",Constants.flag_store+"sdc");
        // A normal resume fills the zip from the device location; if location is unavailable,
        // GPSTracker shows its settings prompt.
        if (!Constants.flag_store)

        {
            if (gpsTracker.canGetLocation()) {
                stringLatitude = String.valueOf(gpsTracker.latitude);
                stringLongitude = String.valueOf(gpsTracker.longitude);
                new read_loc().execute();

            } else {
                gpsTracker.showSettingsAlert();
            }
        }
        // `flag_store` is set by the busy screen's retry; the saved zip is sent again and the flag
        // is cleared so later resumes use GPS. The null check skips this in the offline layout.
        if(Constants.flag_store && edt_zip != null)

        {
            new Read_Xml().execute();
            edt_zip.setText("" + str_zip);
            Constants.flag_store=false;
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 30-second busy check so it cannot swap the layout of an activity that
        // is already destroyed.
        busyHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Runs on the `Read_Certificates` worker thread. It posts a certificate search for
     * `Constants.loy_id` and only stores the body in `response`; the header is filled from
     * HomePage's static fields, not from this reply. On failure it clears the HomePage fields but
     * leaves `response` unchanged.
     */
    public void readCertificates() {

        String url = "MBCustomerCertificateSearchByOrderV2/";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "xsi:noNamespaceSchemaLocation=\"MBCustomerCertificateSearchByOrderRequestXML.xsd\">\n" +
                "<criteria>\n" +
                "<REQUEST_DATE>2012-06-08 00:02:54</REQUEST_DATE>\n" +
                "<LOYALTY_ID>" + Constants.loy_id + "</LOYALTY_ID>\n" +
                "<RECORD_LIMIT></RECORD_LIMIT>\n" +
                "<FROM_DATE></FROM_DATE>\n" +
                "<THRU_DATE></THRU_DATE>\n" +
                "</criteria>\n" +
                "</REQUEST>";


        PostMethod method = new PostMethod(Constants.url + url); // Use the PostMethod class

        method.setRequestHeader(
                "Content-type",
                "application/x-www-form-urlencoded; charset=ISO-8859-1");

        // Name-value pairs that you want to include in the POST body
        method.setParameter("XmlInput", xml);

        HttpClient httpclient = new HttpClient();

        try {
            int result = httpclient.executeMethod(method);
            Log.v("MainActivity", "RESULT" + result + ":" + method.getResponseBodyAsString());
            response = String.valueOf(method.getResponseBodyAsString());
        } catch (Exception e) {
            e.printStackTrace();
            HomePage.FIRST_NAME = "";
            HomePage.MEMBER_SINCE = "";
            HomePage.Banner_Url = "";
            HomePage.EV_BALANCE = "";
        } finally {
            // Release the connection.
            method.releaseConnection();
        }


    }

    /**
     * Fetches the certificate reply in the background, then fills the banner and header from
     * HomePage's cached data if an answer came back.
     */
    class Read_Certificates extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            readCertificates();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            Log.e("Respone", "Response " + response);
            // After trimming, an empty body or "API DOWN" leaves the header untouched.
            response = response.trim();
            if (response.equalsIgnoreCase("")
                    || response.length() == 0
                    || response.equalsIgnoreCase("API DOWN")) {

            } else {
                img_banner.setImageBitmap(HomePage.bitmap);
                img_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(StoreLocator.this, ShopNow.class));


                    }
                });
                txt_mem.setText(" " + HomePage.MEMBER_SINCE);
                txt_evb.setText(" " + HomePage.EV_BALANCE);
                txt_name.setText("hi, " + HomePage.FIRST_NAME);

            }
            // After a delay, clear the cached member data if the server never answered
            final Handler handler = new Handler();
            // After 20000 ms it checks the shared `response` again, which a later `Read_Xml` may
            // have changed, and clears HomePage's cached member data if there is still no answer.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("No Service", "No Service");
                    response = response.trim();
                    if (response.equalsIgnoreCase("")
                            || response.length() == 0
                            || response.equalsIgnoreCase("API DOWN")) {
                        HomePage.FIRST_NAME = "";
                        HomePage.MEMBER_SINCE = "";
                        HomePage.Banner_Url = "";
                        HomePage.EV_BALANCE = "";
                        Log.e("Name", "Name" + HomePage.FIRST_NAME);
                        Log.e("Member", "Member" + HomePage.MEMBER_SINCE);
                        Log.e("Name", "Name" + HomePage.Banner_Url);
                        Log.e("Name", "Name" + HomePage.EV_BALANCE);


                    }

                }
            }, 20000);


            super.onPostExecute(aVoid);
        }
    }

    /**
     * Reverse-geocodes the GPS coordinates through a public geocoding service while a progress
     * dialog is shown, and puts the postal code into the zip field.
     */
    class read_loc extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {


            progressDialog = new ProgressDialog(StoreLocator.this);
            progressDialog.setMessage("Finding Location, Please Wait");

            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // An empty `str_gps_zip` means no code has been found, so the field is left as it is.
            if (str_gps_zip.length() == 0) {

            } else {

                // `edt_zip` is null in the offline layout, and connectivity is checked again
                // before the field is filled.
                if (edt_zip != null && connectionDetector.isConnectingToInternet()) {

                    edt_zip.setText("" + str_gps_zip);

                }
            }
            // Dismissed in every case because `doInBackground` catches all of its errors.
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                StringBuilder stringBuilder = new StringBuilder();

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Coordinates are joined as "lat,lng", for example "40.7,-74.0".
                HttpGet httpGet = new HttpGet(
                        "http://maps.googleapis.com/maps/api/geocode/json?"
                                + "latlng=" + stringLatitude
                                + "," + stringLongitude + "&sensor=true");


                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(stream));


                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);

                }
                reader.close();
                httpClient.getConnectionManager().shutdown();


                JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                // Only the first result is read; an empty results array throws, and the catch
                // below logs it and leaves `str_gps_zip` unchanged.
                JSONArray ars = (JSONArray) jsonObject.get("results");
                JSONArray array = ((JSONArray) jsonObject.get("results"));
                JSONObject geometry = array.getJSONObject(0);
                JSONArray components = geometry.getJSONArray("address_components");

                for (int i = 0; i < components.length(); i++) {

                    JSONObject component = components.getJSONObject(i);

                    JSONArray types = component.getJSONArray("types");


                    // Any component whose types list contains "postal_code" supplies its
                    // short_name, and a later match overwrites an earlier one.
                    for (int j = 0; j < types.length(); j++) {
                        if (types.getString(j).equalsIgnoreCase("postal_code")) {
                            str_gps_zip = component.getString("short_name");
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }
    }



    /**
     * Runs the zip lookup behind a progress dialog stored in the activity field, so the delayed
     * busy check can dismiss it.
     */
    class Read_Xml extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(StoreLocator.this);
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
            // With an answer, the dialog is dismissed and the header is refreshed; when there is
            // no answer, the dialog stays open until the busy check below.
            response = response.trim();
            if (response.equalsIgnoreCase("")
                    || response.length() == 0
                    || response.equalsIgnoreCase("API DOWN")) {

            } else {
                progressDialog.dismiss();
                img_banner.setImageBitmap(HomePage.bitmap);
                img_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(StoreLocator.this, ShopNow.class));


                    }
                });
                txt_mem.setText(" " + HomePage.MEMBER_SINCE);
                txt_evb.setText(" " + HomePage.EV_BALANCE);
                txt_name.setText("hi, " + HomePage.FIRST_NAME);

                // Order matters: a found ZIP_CODE opens the list first; otherwise the code "E824"
                // shows the no-stores message, and any other reply is treated as an invalid zip.
                if (ZIP_CODE.length() > 1) {
                    startActivity(new Intent(StoreLocator.this, Store_Locator_List.class));
                } else if("E824".equalsIgnoreCase(RESPONSE_CODE)){
                    alertDialog = new AlertDialog.Builder(StoreLocator.this).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("No Stores found nearby");
                    alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                else {
                    alertDialog = new AlertDialog.Builder(StoreLocator.this).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Please enter a valid zip code");
                    alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }

            }

            // After a delay, show the server-busy screen if the server never answered
            busyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("No Service", "No Service");
                    response = response.trim();
                    if (response.equalsIgnoreCase("")
                            || response.length() == 0
                            || response.equalsIgnoreCase("API DOWN")) {
                        progressDialog.dismiss();

                        serverBusy = true;

                        setContentView(R.layout.serverbusy_banner);
                        HomePage.FIRST_NAME = "";
                        HomePage.MEMBER_SINCE = "";
                        HomePage.Banner_Url = "";
                        HomePage.EV_BALANCE = "";
                        ImageView close = (ImageView) findViewById(R.id.closee);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent refresh = new Intent(StoreLocator.this, HomePage.class);
                                startActivity(refresh);
                                finish();

                            }
                        });
                        Button refresh = (Button) findViewById(R.id.refresh);
                        refresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tells the restarted instance's `onResume` to send `str_zip`
                                // again instead of asking for a location.
                                Constants.flag_store=true;
                                Intent refresh = new Intent(StoreLocator.this, StoreLocator.class);
                                startActivity(refresh);
                                finish();
                            }
                        });

                        hme = (Button) findViewById(R.id.homebtn);
                        hme.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent refresh = new Intent(StoreLocator.this, HomePage.class);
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
