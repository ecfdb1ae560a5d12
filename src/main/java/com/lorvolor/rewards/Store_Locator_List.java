/*
 * Shows the stores for a zip code as a list and as map markers. onCreate first checks connectivity
 * and, if there is none, shows only a no-network screen with close, refresh and home buttons.
 * Otherwise it sets up the views and the map, then starts Read_Xml. Read_Xml posts an XML request
 * on a background thread and uses SAX to parse the reply into parallel lists, one per store field,
 * where one index is one store. Back on the UI thread it adds coloured markers, centres the
 * camera, fills the list, and schedules a 30-second check that swaps in a server-busy screen if no
 * stores arrived.
 */
package com.lorvolor.rewards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements LocationListener so that this activity can be passed to requestLocationUpdates in
 * onCreate and to removeUpdates in onDestroy.
 */
public class Store_Locator_List extends FragmentActivity implements
        LocationListener {
    ListView lst_store;
    ImageView btn1;
    LinearLayout lin;
    TextView txt_list, txt_map;
    /**
     * Stays null when the no-network branch of onCreate runs, which is why onDestroy tests it
     * before removing updates.
     */
    LocationManager loc_mgr;
    /**
     * Filled from getBestProvider with an empty Criteria and enabledOnly true, so only a provider
     * that is currently enabled can be chosen.
     */
    String provider;
    /**
     * Copied from StoreLocator.str_zip only when that string is non-empty; otherwise it stays null
     * until readXml builds the request.
     */
    String zip;
    ArrayAdapter<String> arrayAdapter;
    ArrayList<String> arrayList = new ArrayList<String>();

    GoogleMap gmaps;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    ConnectionDetector connectionDetector;
    /**
     * Tracks which view is showing: 0 means the list is visible and the map container is hidden, 1
     * means the reverse. Only the btn1 click handler changes it.
     */
    int i = 0;
    Criteria criteria;

    /**
     * Each of these lists gets one entry for each matching element in the reply, in document
     * order, and is never cleared. Index r in every list is read as the r-th store by the markers,
     * the adapter and the row click.
     */
    ArrayList<String> lat_arl = new ArrayList<String>();
    ArrayList<String> lon_arl = new ArrayList<String>();
    ArrayList<String> phone_arl = new ArrayList<String>();
    ArrayList<String> add1_arl = new ArrayList<String>();
    ArrayList<String> add2_arl = new ArrayList<String>();
    ArrayList<String> store_na_arl = new ArrayList<String>();
    ArrayList<String> zip_arl = new ArrayList<String>();
    ArrayList<String> store_hr_arl = new ArrayList<String>();
    ArrayList<String> st_types = new ArrayList<String>();
    ArrayList<String> city_arl = new ArrayList<String>();
    ArrayList<String> dis_arl = new ArrayList<String>();
    ArrayList<String> state_arl = new ArrayList<String>();
    /**
     * Sized in onPostExecute to the number of store names. A slot stays null when that store's
     * type matches none of the three names the marker loop checks.
     */
    Marker[] marker;
    /**
     * Kept as a field so that onDestroy can cancel the delayed busy check it posts.
     */
    Handler busyHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionDetector = new ConnectionDetector(this);
        // Without a connection, only the no-network layout is set and none of the later views, the
        // map or the request are created.
        if (!connectionDetector.isConnectingToInternet()) {
            // connection not present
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
                    // Starts a new instance of this activity and finishes the current one, so
                    // onCreate runs the connectivity check again from the start.
                    Intent refresh = new Intent(Store_Locator_List.this,
                            Store_Locator_List.class);
                    startActivity(refresh);
                    finish();
                }
            });
            Button hme = (Button) findViewById(R.id.homebtn);
            hme.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent refresh = new Intent(Store_Locator_List.this,
                            HomePage.class);
                    startActivity(refresh);
                    finish();
                }
            });
        } else {
            setContentView(R.layout.activity_store__locator__list);
            lst_store = (ListView) findViewById(R.id.lst_store);
            btn1 = (ImageView) findViewById(R.id.btn1);
            lin = (LinearLayout) findViewById(R.id.lin);
            txt_list = (TextView) findViewById(R.id.textView2);
            txt_map = (TextView) findViewById(R.id.textView3);
            loc_mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            criteria = new Criteria();

            // Must run before requestLocationUpdates below, which receives this provider name.
            provider = loc_mgr.getBestProvider(criteria, true);
            // Map setup happens in onCreate, before Read_Xml's onPostExecute adds markers to
            // gmaps. setMyLocationEnabled turns on the map's own device-position layer.
            gmaps = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            gmaps.setMyLocationEnabled(true);
            arrayList.add(">");
            arrayList.add(">");
            arrayList.add(">");
            arrayList.add(">");
            arrayList.add(">");
            arrayList.add(">");
            arrayList.add(">");

            // With an empty str_zip, zip stays null, and readXml writes that into the request as
            // described there.
            if (StoreLocator.str_zip.length() != 0) {
                zip = StoreLocator.str_zip;
            }

            GPSTracker gpsTracker = new GPSTracker(Store_Locator_List.this);

            if (gpsTracker.canGetLocation()) {
                // Updates are requested at most every 20000 ms with no minimum distance. The
                // LocationListener callbacks below are empty, so this only keeps a provider
                // active until onDestroy removes the updates. The store search uses the zip code,
                // not the position.
                loc_mgr.requestLocationUpdates(provider, 20000, 0, this);
            } else {
                // The settings alert is shown, but the store request below still runs, because the
                // search uses only the zip code.
                gpsTracker.showSettingsAlert();

            }
            // onPostExecute runs on the UI thread, so it cannot run before this onCreate returns.
            // That is why the list, the listeners and the header set up below are ready when
            // results arrive.
            new Read_Xml().execute();

            // Initial state matches i == 0: the list is shown, the map container lin is hidden,
            // the list label is white and the map label is grey.
            lin.setVisibility(View.GONE);
            lst_store.setVisibility(View.VISIBLE);
            txt_list.setTextColor(Color.WHITE);
            txt_map.setTextColor(Color.parseColor("#7d7d7d"));
            // toggles between the list view and the map view
            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The first tap (i == 0) shows the map and sets i to 1. The next tap restores
                    // the list and resets i to 0, so the taps alternate.
                    if (i == 0) {
                        btn1.setImageResource(R.drawable.btn1_1);
                        lin.setVisibility(View.VISIBLE);
                        txt_map.setTextColor(Color.WHITE);
                        txt_list.setTextColor(Color.parseColor("#7d7d7d"));
                        lst_store.setVisibility(View.GONE);
                        i++;
                    } else {
                        txt_list.setTextColor(Color.WHITE);
                        txt_map.setTextColor(Color.parseColor("#7d7d7d"));
                        i = 0;
                        btn1.setImageResource(R.drawable.btn2_2);
                        lin.setVisibility(View.GONE);
                        lst_store.setVisibility(View.VISIBLE);
                    }

                }
            });

            // position indexes every parallel list at once. An empty field keeps its place, but a
            // store missing a field altogether shifts the later lists and pairs details from
            // different stores.
            lst_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
                    // The row position is the adapter position, which is also the index into
                    // store_na_arl, so it picks the same store's entries from every other list.
                    startActivity(new Intent(Store_Locator_List.this,
                            Store_Locator_Map.class)
                            .putExtra("add1", add1_arl.get(position))
                            .putExtra("add2", add2_arl.get(position))
                            .putExtra("store_na", store_na_arl.get(position))
                            .putExtra("stor_hrs", store_hr_arl.get(position))
                            .putExtra("city", city_arl.get(position))
                            .putExtra("zip", zip_arl.get(position))
                            .putExtra("lat", lat_arl.get(position))
                            .putExtra("lon", lon_arl.get(position))
                            .putExtra("phone", phone_arl.get(position))
                            .putExtra("dis", dis_arl.get(position))
                            .putExtra("store_type", st_types.get(position))
                            .putExtra("state", state_arl.get(position)));
                }
            });

            Button btn_home = (Button) findViewById(R.id.homebtn);
            btn_home.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // finish() only marks the activity to close. The method keeps running, so the
                    // HomePage start on the next line still happens.
                    finish();
                    startActivity(new Intent(Store_Locator_List.this, HomePage.class));

                }
            });

            TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
            TextView txt_name = (TextView) findViewById(R.id.txt_name);
            TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
            // Appends the static values from HomePage after the text already in these views from
            // the layout, separated by a space.
            txt_mem.append(" " + HomePage.MEMBER_SINCE);
            txt_evb.append(" " + HomePage.EV_BALANCE);
            txt_name.setText("hi, " + HomePage.FIRST_NAME);

            ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
            ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
            ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
            ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
            ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
            // Marks the store-locator tab as the current one. A tap on it still opens StoreLocator
            // as a new activity.
            img_3.setImageResource(R.drawable.storelocator);
            img_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Store_Locator_List.this, RewardCard.class));
                }
            });
            img_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Store_Locator_List.this, EarnedReward.class));
                }
            });
            img_3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Store_Locator_List.this, StoreLocator.class));
                }
            });
            img_4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Store_Locator_List.this, ShopNow.class));
                }
            });
            img_5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Store_Locator_List.this, Preference.class));
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        if (loc_mgr != null) {
            // Stops the location updates that onCreate requested with this listener.
            loc_mgr.removeUpdates(this);
        }
        // Cancels the 30-second busy check if it is still pending, so it cannot call
        // setContentView on an activity that is being destroyed.
        busyHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Written by readXml on the background thread and read later by the busy check on the UI
     * thread. It keeps "" when the request throws before the body is read.
     */
    String response = "";

    /**
     * Runs only from Read_Xml.doInBackground, because the HTTP call blocks. It builds the request,
     * posts it, then parses the reply, appending to the field lists. Since those lists are never
     * cleared, each call adds to what earlier calls left in them.
     */
    public void readXml() {

        // The request is built by string concatenation. htmlEncode escapes characters such as &
        // and < in the zip so that they cannot end the ZIP_CODE element early. When zip is null,
        // the ternary yields null and concatenation writes the word null as the element text.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:noNamespaceSchemaLocation=\"getMBStoreDetailsByZipRequestXML.xsd\">\n"
                + "    <CRITERIA>\n" + "        <REQUEST_DATE>2012-06-08 00:02:54</REQUEST_DATE>\n"
                + "        <ZIP_CODE>" + (zip == null ? null : TextUtils.htmlEncode(zip)) + "</ZIP_CODE>\n"
                + "    </CRITERIA>\n" + "</REQUEST>\n";

        // The endpoint is Constants.url with the operation name appended.
        PostMethod post = new PostMethod(Constants.url
                + "getMBStoreDetailsByZipV2");
        post.setRequestHeader("Content-type",
                "application/x-www-form-urlencoded; charset=ISO-8859-1");
        // The whole XML document travels as the single form field XmlInput, which PostMethod
        // form-encodes because of the content type set above.
        post.setParameter("XmlInput", xml);

        HttpClient httpclient = new HttpClient();

        try {
            // executeMethod returns the HTTP status code. Only the log uses it, so the body is
            // stored whatever the status.
            int result = httpclient.executeMethod(post);
            Log.v("MainActivity", "RESULT" + result + ":"
                    + post.getResponseBodyAsString());

            // String.valueOf turns a null body into the text "null" instead of leaving response
            // null, so the trim in the busy check cannot hit a null reference.
            response = String.valueOf(post.getResponseBodyAsString());

        } catch (Exception e) {
            // A failed request leaves response as "", so the busy check later shows the
            // server-busy screen.
            e.printStackTrace();
        } finally {

            // Releases the connection whether the request succeeded or threw.
            post.releaseConnection();

        }

        try {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // external entities are not needed; ignore parsers that do not know the features
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            // Reached even when setting the features failed, because that failure is swallowed by
            // its own catch.
            SAXParser saxParser = factory.newSAXParser();

            // each flag marks that the text up to the element's end belongs to that element, and
            // each start element adds an entry to its list, so an empty element keeps its place
            DefaultHandler handler = new DefaultHandler() {

                // One flag per field. Each is set by its start tag and cleared by endElement, so
                // characters knows which list the current text chunk belongs to.
                boolean lat = false;
                boolean lon = false;
                boolean phone = false;
                boolean add1 = false;
                boolean add2 = false;
                boolean store_na = false;
                boolean zip = false;
                boolean stor_hrs = false;
                boolean city = false;
                boolean dis = false;
                boolean st_type = false;
                boolean state = false;

                @Override
                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) throws SAXException {

                    System.out.println("Start Element :" + qName);

                    // Tags are matched on qName, ignoring case, so "store_name" and "STORE_NAME"
                    // both count. The checks are separate ifs, but each qName can equal at most
                    // one of these names.
                    if (qName.equalsIgnoreCase("STORE_NAME")) {
                        store_na = true;
                        store_na_arl.add("");
                    }

                    if (qName.equalsIgnoreCase("ADDRESS1")) {
                        add1 = true;
                        add1_arl.add("");
                    }

                    if (qName.equalsIgnoreCase("ADDRESS2")) {
                        add2 = true;
                        add2_arl.add("");
                    }

                    if (qName.equalsIgnoreCase("STORE_HOURS")) {
                        stor_hrs = true;
                        store_hr_arl.add("");
                    }

                    if (qName.equalsIgnoreCase("CITY")) {
                        city = true;
                        city_arl.add("");
                    }

                    if (qName.equalsIgnoreCase("ZIP_CODE")) {
                        zip = true;
                        zip_arl.add("");
                    }

                    if (qName.equalsIgnoreCase("LATITUDE")) {
                        lat = true;
                        lat_arl.add("");
                    }

                    if (qName.equalsIgnoreCase("LONGITUDE")) {
                        lon = true;
                        lon_arl.add("");
                    }
                    if (qName.equalsIgnoreCase("PHONE")) {
                        phone = true;
                        phone_arl.add("");
                    }

                    if (qName.equalsIgnoreCase("DISTANCE")) {
                        dis = true;
                        dis_arl.add("");
                    }

                    if (qName.equalsIgnoreCase("STORE_TYPE")) {
                        st_type = true;
                        st_types.add("");
                    }

                    if (qName.equalsIgnoreCase("STATE")) {
                        state = true;
                        state_arl.add("");
                    }

                }

                @Override
                public void endElement(String uri, String localName,
                                       String qName) throws SAXException {
                    System.out.println("End Element :" + qName);
                    // Any end tag clears every flag. As a result, text outside the twelve matched
                    // elements, such as whitespace between tags, is never appended to any list.
                    lat = lon = phone = add1 = add2 = store_na = zip = stor_hrs = false;
                    city = dis = st_type = state = false;
                }

                // appends a piece of an element's text to the entry its start element added
                void append(ArrayList<String> list, char ch[], int start, int length) {
                    // Replaces the last entry with itself plus the new chunk. For example, chunks
                    // "Main " and "St" turn "" into "Main " and then into "Main St".
                    list.set(list.size() - 1,
                            list.get(list.size() - 1) + new String(ch, start, length));
                }

                // SAX may deliver one text node in several chunks. Each flag stays set until the
                // element ends, so every chunk is appended and an empty element keeps its "" entry.
                @Override
                public void characters(char ch[], int start, int length)
                        throws SAXException {

                    // The first four fields are also printed chunk by chunk, so one value may
                    // appear on several printed lines.
                    if (store_na) {
                        System.out.println("Store Name : "
                                + new String(ch, start, length));

                        append(store_na_arl, ch, start, length);
                    }

                    if (add1) {
                        System.out.println("Address1 : "
                                + new String(ch, start, length));
                        append(add1_arl, ch, start, length);
                    }

                    if (add2) {
                        System.out.println("Address2 : "
                                + new String(ch, start, length));
                        append(add2_arl, ch, start, length);
                    }

                    if (stor_hrs) {
                        System.out.println("Store Hours : "
                                + new String(ch, start, length));
                        append(store_hr_arl, ch, start, length);
                    }

                    if (city) {
                        append(city_arl, ch, start, length);
                    }

                    if (zip) {
                        append(zip_arl, ch, start, length);
                    }

                    if (lat) {
                        append(lat_arl, ch, start, length);
                    }

                    if (lon) {
                        append(lon_arl, ch, start, length);
                    }

                    if (phone) {
                        append(phone_arl, ch, start, length);
                    }

                    if (dis) {
                        append(dis_arl, ch, start, length);
                    }

                    if (st_type) {
                        append(st_types, ch, start, length);
                    }

                    if (state) {
                        append(state_arl, ch, start, length);
                    }

                }

            };

            // Parses the reply body read from post again, not the response field. An empty or
            // non-XML body throws, and the catch below handles it.
            saxParser.parse(new InputSource(new StringReader(post
                    .getResponseBodyAsString())), handler);

        } catch (Exception e) {
            // A parse error partway through leaves whatever entries were already added, so the
            // lists can hold a partial set of stores.
            e.printStackTrace();
        }

    }

    /**
     * Runs readXml off the UI thread. The progress dialog and all view and map updates happen in
     * onPreExecute and onPostExecute, which run on the UI thread.
     */
    class Read_Xml extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The dialog is dismissed in onPostExecute only when stores were parsed. Otherwise it
            // stays up until the busy check dismisses it about 30 seconds later.
            progressDialog = new ProgressDialog(Store_Locator_List.this);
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
        protected void onPostExecute(Void result) {

            try {
                // Only a reply with stores fills the list. Otherwise (an empty, error or unparsable
                // reply) arrayAdapter stays null, the null is what setAdapter receives below, and
                // the delayed check shows the server-busy screen.
                if (!store_na_arl.isEmpty()) {

                    progressDialog.dismiss();

                    // One slot per store name, so marker[r] lines up with index r in the field
                    // lists.
                    marker = new Marker[store_na_arl.size()];

                    // Each iteration parses lat_arl and lon_arl at index r. If a value is empty or
                    // not numeric, parseDouble throws NumberFormatException, which goes to the
                    // outer catch and skips everything after it, including setAdapter and
                    // scheduling the busy check.
                    for (int r = 0; r < store_na_arl.size(); r++) {

                        // The type is compared ignoring case. PARTNER STORE gets the green icon,
                        // OUTLET STORE the red one and CORPORATE STORE the blue one. Any other
                        // type gets no marker.
                        if (st_types.get(r).equalsIgnoreCase("PARTNER STORE")) {
                            marker[r] = gmaps.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double
                                            .parseDouble(lat_arl.get(r)), Double
                                            .parseDouble(lon_arl.get(r))))
                                    .title(store_na_arl.get(r))
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.map_green_1)));
                        } else if (st_types.get(r).equalsIgnoreCase(
                                "OUTLET STORE")) {
                            marker[r] = gmaps.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double
                                            .parseDouble(lat_arl.get(r)), Double
                                            .parseDouble(lon_arl.get(r))))
                                    .title(store_na_arl.get(r))
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.map_red_1)));
                        } else if (st_types.get(r).equalsIgnoreCase(
                                "CORPORATE STORE")) {
                            marker[r] = gmaps.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double
                                            .parseDouble(lat_arl.get(r)), Double
                                            .parseDouble(lon_arl.get(r))))
                                    .title(store_na_arl.get(r))
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.map_blue_1)));
                        }

                    }

                    // Both camera calls target the first store, which the check above ensures.
                    // The animation uses zoom 10, tilt 30 and bearing 0. The moveCamera that
                    // follows jumps straight to zoom 9 with no tilt.
                    gmaps.animateCamera(CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(new LatLng(
                                    Double.parseDouble(lat_arl.get(0)), Double
                                    .parseDouble(lon_arl.get(0))), 10, 30, 0)));

                    gmaps.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(Double.parseDouble(lat_arl.get(0)),
                                    Double.parseDouble(lon_arl.get(0))), 9));

                    // The adapter is backed by store_na_arl, so the row count equals the number of
                    // store names. getView fills each row from the same index in the other lists.
                    arrayAdapter = new ArrayAdapter<String>(
                            Store_Locator_List.this,
                            R.layout.store_locator_adapter, R.id.textView3,
                            store_na_arl) {
                        @Override
                        public View getView(int position, View convertView,
                                            ViewGroup parent) {

                            // A new row view is inflated on every call, and convertView is not
                            // reused.
                            View view = View.inflate(Store_Locator_List.this,
                                    R.layout.store_locator_adapter, null);
                            TextView txt_name = (TextView) view
                                    .findViewById(R.id.textView);
                            TextView txt_add = (TextView) view
                                    .findViewById(R.id.textView2);
                            TextView txt_mil = (TextView) view
                                    .findViewById(R.id.txt_miles);

                            try {
                                // The distance is shown as the reply gave it, followed by " mi".
                                // For example, "2.4" is shown as "2.4 mi".
                                txt_mil.setText(dis_arl.get(position) + " mi");
                                txt_name.setText(store_na_arl.get(position));
                                // The row shows the street (add1), a line break, then "city,
                                // state zip". For example: "1 Main St\nBoston, MA 02110".
                                txt_add.setText(add1_arl.get(position) + "\n"
                                        + city_arl.get(position) + ", "
                                        + state_arl.get(position) + " "
                                        + zip_arl.get(position));

                            } catch (Exception e) {
                                // If another list is shorter than store_na_arl, get throws here.
                                // The row keeps whatever fields were set before the exception and
                                // is still returned.
                                e.printStackTrace();
                            }

                            return view;
                        }
                    };

                }

                // Also reached when no stores were parsed, in which case arrayAdapter is still
                // null and the list shows no rows.
                lst_store.setAdapter(arrayAdapter);

                // after 30 seconds, show the server-busy screen if no usable response arrived
                busyHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Log.e("No Service", "No Service");

                        // Trimming first means a reply of "  API DOWN\n" matches the "API DOWN"
                        // test below.
                        response = response.trim();

                        // The busy screen appears when the trimmed reply is empty, equals API DOWN
                        // ignoring case, or produced no store names. A reply with stores and any
                        // other text leaves the map and list in place.
                        if (response.equalsIgnoreCase("")
                                || response.length() == 0
                                || response.equalsIgnoreCase("API DOWN")
                                || store_na_arl.isEmpty()) {
                            // When stores were parsed, onPostExecute has already dismissed the
                            // dialog before this check runs.
                            progressDialog.dismiss();

                            // Replaces the whole content view, so the map and list views set up in
                            // onCreate are no longer shown.
                            setContentView(R.layout.server_busy);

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
                                    // Starts a new instance of this activity and finishes this
                                    // one, so connectivity is checked and the request is sent
                                    // again from the start.
                                    Intent refresh = new Intent(
                                            Store_Locator_List.this,
                                            Store_Locator_List.class);
                                    startActivity(refresh);
                                    finish();
                                }
                            });
                            Button hme = (Button) findViewById(R.id.homebtn);
                            hme.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent refresh = new Intent(
                                            Store_Locator_List.this,
                                            HomePage.class);
                                    startActivity(refresh);
                                    finish();
                                }
                            });

                        }
                    }
                }, 30000);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached also after a caught exception, because the catch above only logs it.
            super.onPostExecute(result);
        }

    }
}
