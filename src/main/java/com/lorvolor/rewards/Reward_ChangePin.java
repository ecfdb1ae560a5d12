/*
 * Screen that collects a rewards number, last name and zip code, checks them locally, and posts
 * them as an XML lookup so the user can move on to Preference_Changepin. onCreate wires the form
 * and starts Read_Certificates, whose background readCertificates call queries by Constants.loy_id
 * and whose reply decides whether the greeting, balance and banner are filled in. A valid submit
 * runs Read_Xml: readXml posts the lookup and pulls CUSTOMER_PIN and RESPONSE_CODE from the reply,
 * then onPostExecute shows an error or opens the next screen. Both tasks write the shared response
 * field, and delayed runnables read it again later to fall back to a server-busy or cleared state.
 * Input strings are static, so onResume can refill the fields and, through Constants flags set by
 * refresh buttons, repeat a lookup in a fresh instance.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Reward_ChangePin extends Activity {
    Button btn_submit;
    /**
     * Static, so these references outlive this instance and point at whichever instance's views
     * were found last.
     */
    public static EditText edt_loy,edt_name,edt_zip;
    ImageView close,img_banner;
    Button home;
    /**
     * Static input buffers filled on submit; because they outlive the activity, a restarted
     * instance gets them back in onResume and readXml builds its request from them.
     */
    public static String zip_str = "";
    public static String loy_str = "";
    public static String name_str = "";
    TextView txt_evb,txt_name,txt_mem;
    ProgressDialog progressDialog;
    ConnectionDetector connectionDetector;
    AlertDialog alertDialog;
    /**
     * Filled by the SAX pass in readXml from the reply's RESPONSE_CODE element and compared in
     * Read_Xml.onPostExecute; readXml resets it to empty before each request.
     */
    public static String RESPONSE_CODE = "";
    public static String EV_BALANCE = "";
    public static String MEMBER_SINCE = "";
    ScrollView scroll;
    /**
     * Text of the reply's CUSTOMER_PIN element, or empty when the reply has none; set only on the
     * background thread and read in onPostExecute.
     */
    String CUSTOMER_PIN;
    XmlPullParser myparser;
    private XmlPullParserFactory xmlFactoryObject;
    /**
     * HTTP status of the last lookup; it is only logged, and the screen's flow depends on response
     * instead.
     */
    int result;
    /**
     * Raw reply body shared by both background tasks; every success and fallback check in this
     * class is a trimmed-empty or "API DOWN" test on it.
     */
    String response;

    /**
     * Builds the form, installs the submit, close and home handlers, and starts the certificate
     * fetch at once, so it runs before any lookup the user can trigger.
     */
    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_changepin);

        // Starts empty so the delayed "no service" checks treat a task that never set a reply as a
        // failure.
        response = "";

        connectionDetector = new ConnectionDetector(Reward_ChangePin.this);

        btn_submit = (Button) findViewById(R.id.btn_submit);

        edt_loy = (EditText) findViewById(R.id.edt_rwd);
        edt_name = (EditText)findViewById(R.id.edt_name);
        edt_zip = (EditText)findViewById(R.id.edt_zip);

        img_banner = (ImageView)findViewById(R.id.imaView2);

        txt_evb = (TextView)findViewById(R.id.txt_evb);
        txt_name  = (TextView)findViewById(R.id.txt_name);
        txt_mem = (TextView)findViewById(R.id.txt_mem);

        scroll = (ScrollView)findViewById(R.id.scroll);

        // One bold asset font is applied to all three inputs; a missing asset would make
        // createFromAsset throw here, before any listener is installed.
        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/markotbold.otf");

        edt_name.setTypeface(tf);
        edt_zip.setTypeface(tf);
        edt_loy.setTypeface(tf);

        // Submit reads the three fields, publishes them to Constants for other screens, validates
        // them, and only then may start Read_Xml.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zip_str = edt_zip.getText().toString();
                loy_str = edt_loy.getText().toString();
                name_str = edt_name.getText().toString();

                // These Constants values are set before validation, so they change even when the
                // input is then rejected.
                Constants.RewardMeber = loy_str;
                Constants.LastName = name_str;
                Constants.ZipCode = zip_str;

                // Checks run in this order and stop at the first hit: all three empty, then name,
                // then zip. The rewards number alone is not checked here; for example loy "", name
                // "Smith", zip "12345" passes, and Read_Xml.onPostExecute rejects it later because
                // loy_str is empty.
                if (zip_str.length() == 0 && loy_str.length() == 0 && name_str.length() == 0){

                    alertDialog = new AlertDialog.Builder(Reward_ChangePin.this).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Please enter a valid rewards #");
                    alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }else if (name_str.length() == 0) {
                    alertDialog = new AlertDialog.Builder(Reward_ChangePin.this).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Please enter your last name");
                    alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }else if (zip_str.length() == 0) {
                    alertDialog = new AlertDialog.Builder(Reward_ChangePin.this).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Please enter a zip code");
                    alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    Log.e("Loyality ID", "Loyality ID" + Constants.loy_id.length());

                    // A non-empty Constants.loy_id means a rewards number is already known on this
                    // device, so only that number, compared ignoring case, may be looked up; with
                    // no stored number any entry goes to the lookup.
                    if (Constants.loy_id.length() > 0) {
                        if (!loy_str.equalsIgnoreCase(Constants.loy_id)) {
                            alertDialog = new AlertDialog.Builder(Reward_ChangePin.this).create();
                            alertDialog.setTitle("Error");
                            alertDialog.setMessage("This Rewards Number does not exist with this phone.  Please register!");
                            alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            // The lookup only starts with a connection; otherwise the whole
                            // content view is replaced, so the form's views and listeners are gone
                            // until a restart.
                            if (connectionDetector.isConnectingToInternet()) {
                                new Read_Xml().execute();
                            } else {
                                // The no-network layout is reused with its message texts and
                                // footer hidden; only close, refresh and home stay active.
                                setContentView(R.layout.no_networkbanner);
                                TextView txt_m = (TextView) findViewById(R.id.txt_m);
                                txt_m.setVisibility(View.GONE);
                                TextView txtb = (TextView) findViewById(R.id.txtb);
                                txtb.setVisibility(View.GONE);
                                LinearLayout incl = (LinearLayout) findViewById(R.id.footer);
                                incl.setVisibility(View.GONE);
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
                                        // Refresh restarts this activity and sets net_flag after
                                        // startActivity; this works because the new instance's
                                        // onResume runs in a later main-thread message and sees
                                        // the flag, then runs Read_Xml with the static inputs.
                                        Intent refresh = new Intent(Reward_ChangePin.this, Reward_ChangePin.class);
                                        refresh.putExtra("Footer", "Footer");
                                        startActivity(refresh);
                                        finish();
                                        Constants.net_flag = true;
                                    }
                                });
                                Button home = (Button) findViewById(R.id.homebtn);
                                home.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Reward_ChangePin.this, HomePage.class);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                            }
                        }
                    } else {
                        // With no stored rewards number the same connection check applies, but
                        // this banner's handlers differ: close restarts the activity instead of
                        // only finishing, and refresh sets new_flag instead of net_flag.
                        if (connectionDetector.isConnectingToInternet()) {
                            new Read_Xml().execute();
                        } else {
                            setContentView(R.layout.no_networkbanner);
                            TextView txt_m = (TextView) findViewById(R.id.txt_m);
                            txt_m.setVisibility(View.GONE);
                            TextView txtb = (TextView) findViewById(R.id.txtb);
                            txtb.setVisibility(View.GONE);
                            LinearLayout incl = (LinearLayout) findViewById(R.id.footer);
                            incl.setVisibility(View.GONE);
                            ImageView close = (ImageView) findViewById(R.id.closee);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                    Intent i = new Intent(Reward_ChangePin.this, Reward_ChangePin.class);
                                    startActivity(i);
                                }
                            });
                            Button refresh = (Button) findViewById(R.id.refresh);
                            refresh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The new instance's onResume treats new_flag just like
                                    // net_flag: it runs the lookup once and clears both.
                                    Intent refresh = new Intent(Reward_ChangePin.this, Reward_ChangePin.class);
                                    refresh.putExtra("Footer", "Footer");
                                    startActivity(refresh);
                                    finish();
                                    Constants.new_flag = true;
                                }
                            });
                            Button home = (Button) findViewById(R.id.homebtn);
                            home.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Reward_ChangePin.this, HomePage.class);
                                    startActivity(i);
                                    finish();
                                }
                            });
                        }
                    }
                }
            }
        });


        // Close simply finishes; the static input strings stay set for the next time this screen
        // opens.
        close = (ImageView)findViewById(R.id.txt_cls);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        home = (Button)findViewById(R.id.homebtn);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Reward_ChangePin.this,HomePage.class);
                startActivity(i);
                finish();
            }
        });

        // Started on every create with no connection check; if the request fails, response stays
        // empty and Read_Certificates leaves the greeting untouched.
        new Read_Certificates().execute();
    }

    /**
     * Runs after onCreate and after every return, so the keyboards and listeners are rebuilt each
     * time and the ones installed last are in effect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //the CustomKeyboard is loaded by inflating the xml-file
        final CustomKeyboard mCustomKeyboard1 = new CustomKeyboard(this, R.id.keyboard, R.xml.querty);
        // Two keyboards with separate layouts and host views: the first serves the rewards and zip
        // fields, the second the last-name field.
        final CustomKeyboard mCustomKeyboard2 = new CustomKeyboard(this, R.id.keyboard1, R.xml.querty1);

        mCustomKeyboard1.registerEditText(R.id.edt_rwd);
        mCustomKeyboard1.registerEditText(R.id.edt_zip);

        mCustomKeyboard2.registerEditText(R.id.edt_name);

        // make sure the custom keyboard is visible when the EditText widget is clicked
        edt_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The scroll view is anchored above the keyboard this field uses, so the field is
                // not hidden behind it.
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ABOVE, R.id.keyboard1);
                scroll.setLayoutParams(p);

                // The native handler runs while the input type is TYPE_NULL, so the cursor moves
                // without the system keyboard appearing; the real type is then restored with
                // suggestions off.
                final EditText edittext = (EditText) v;
                final int inType = edittext.getInputType();       // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL);   // Disable standard keyboard
                edittext.onTouchEvent(event);                     // Call native handler
                edittext.setInputType(inType);                    // Restore input type
                edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // Only one custom keyboard is shown at a time; opening one hides the other.
                mCustomKeyboard2.showCustomKeyboard(edittext);
                mCustomKeyboard1.hideCustomKeyboard();
                return true;
            }
        });

        // Zip uses the first keyboard, so the scroll view anchors above that keyboard's view
        // instead.
        edt_zip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ABOVE, R.id.keyboard);
                scroll.setLayoutParams(p);

                final EditText edittext = (EditText) v;
                final int inType = edittext.getInputType();       // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL);   // Disable standard keyboard
                edittext.onTouchEvent(event);                     // Call native handler
                edittext.setInputType(inType);                    // Restore input type
                edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                mCustomKeyboard1.showCustomKeyboard(edittext);
                mCustomKeyboard2.hideCustomKeyboard();
                return true;
            }
        });

        // The rewards field only re-anchors the scroll view and places the cursor; unlike the
        // other two listeners it neither shows nor hides a keyboard here.
        edt_loy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ABOVE, R.id.keyboard);
                scroll.setLayoutParams(p);

                final EditText edittext = (EditText) v;
                final int inType = edittext.getInputType();       // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL);   // Disable standard keyboard
                edittext.onTouchEvent(event);                     // Call native handler
                edittext.setInputType(inType);                    // Restore input type
                edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                return true;

            }
        });

        // Focus changes on the last-name field move both keyboards: gaining focus shows the second
        // keyboard for the name, and losing it shows the first keyboard for the zip field and
        // re-anchors the scroll view above that keyboard.
        edt_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.addRule(RelativeLayout.ABOVE, R.id.keyboard1);
                    scroll.setLayoutParams(p);

                    // No touch event is forwarded here, so clearing and restoring the input type
                    // leaves only the no-suggestions flag added.
                    int inType = edt_name.getInputType();       // Backup the input type
                    edt_name.setInputType(InputType.TYPE_NULL);   // Disable standard keyboard
                    edt_name.setInputType(inType);                    // Restore input type
                    edt_name.setInputType(edt_name.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    mCustomKeyboard2.showCustomKeyboard(edt_name);
                    mCustomKeyboard1.hideCustomKeyboard();
                } else {

                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.addRule(RelativeLayout.ABOVE, R.id.keyboard);
                    scroll.setLayoutParams(p);
                    int inType = edt_zip.getInputType();       // Backup the input type
                    edt_zip.setInputType(InputType.TYPE_NULL);   // Disable standard keyboard
                    edt_zip.setInputType(inType);                    // Restore input type
                    edt_zip.setInputType(edt_zip.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    mCustomKeyboard1.showCustomKeyboard(edt_zip);
                    mCustomKeyboard2.hideCustomKeyboard();
                }
            }
        });

        // Refills the form from the static buffers, so input typed before a restart or a trip to
        // another screen appears again.
        edt_zip.setText(zip_str);
        edt_loy.setText(loy_str);
        edt_name.setText(name_str);

        // If offline on resume, the form is replaced by the no-network banner and net_flag is
        // cleared; its refresh sets net_flag again so the restarted instance repeats the lookup.
        if (!connectionDetector.isConnectingToInternet()) {
            Constants.net_flag = false;
            setContentView(R.layout.no_networkbanner);
            TextView txt_m = (TextView) findViewById(R.id.txt_m);
            txt_m.setVisibility(View.GONE);
            TextView txtb = (TextView) findViewById(R.id.txtb);
            txtb.setVisibility(View.GONE);
            LinearLayout incl = (LinearLayout) findViewById(R.id.footer);
            incl.setVisibility(View.GONE);
            ImageView close = (ImageView) findViewById(R.id.closee);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Button home = (Button) findViewById(R.id.homebtn);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Reward_ChangePin.this, HomePage.class);
                    startActivity(i);
                    finish();
                }
            });

            Button refresh = (Button) findViewById(R.id.refresh);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent refresh = new Intent(Reward_ChangePin.this, Reward_ChangePin.class);
                    refresh.putExtra("Footer", "Footer");
                    startActivity(refresh);
                    finish();
                    Constants.net_flag = true;
                }
            });
        } else {

            // Either flag means a refresh restarted this screen to retry; the lookup reruns once,
            // and both flags are cleared so later resumes do not repeat it.
            if (Constants.new_flag || Constants.net_flag) {
                new Read_Xml().execute();
                Constants.new_flag = false;
                Constants.net_flag = false;
            }
        }
    }

    /**
     * Runs readXml off the main thread behind a progress dialog, then routes the result on the
     * main thread.
     */
    class Read_Xml extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // This dialog is dismissed only when a non-empty reply arrives, or by the delayed
            // check below once it finds the reply still empty.
            progressDialog = new ProgressDialog(Reward_ChangePin.this);
            progressDialog.setMessage("Loading Please Wait..");
            progressDialog.show();

            super.onPreExecute();
        }

        /**
         * readXml's own fields carry its output, so the task passes no result.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            readXml();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.e("result",""+result);

            try {

                // Trimming first makes a whitespace-only reply count as empty in both this check
                // and the delayed one.
                response = response.trim();

                // An empty or "API DOWN" reply does nothing here: the dialog stays up and the
                // 30-second runnable below shows the server-busy screen.
                if (response.equalsIgnoreCase("") || response.length() == 0 || response.equalsIgnoreCase("API DOWN")) {

                } else {
                    progressDialog.dismiss();

                    if (connectionDetector.isConnectingToInternet()) {
                        // The banner reuses HomePage.bitmap, as loaded elsewhere; clicking it
                        // opens ShopNow.
                        img_banner.setImageBitmap(HomePage.bitmap);

                        img_banner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent i = new Intent(Reward_ChangePin.this, ShopNow.class);
                                startActivity(i);
                            }
                        });
                    }
                    // Rejected if the rewards number is empty or RESPONSE_CODE differs from the
                    // literal compared here, ignoring case; an empty RESPONSE_CODE, left when the
                    // reply could not be parsed, is rejected too.
                    if (loy_str.length() == 0 || !RESPONSE_CODE.equalsIgnoreCase("s101"))
                    {
                        alertDialog = new AlertDialog.Builder(Reward_ChangePin.this).create();
                        alertDialog.setTitle("Error");
                        alertDialog.setMessage("Please enter valid Rewards #, last name & zip code");
                        alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {

                        String s = CUSTOMER_PIN;
                        // Appending "a" after trimming makes this equal "a" only when the pin is
                        // empty or blank; for example "  " becomes "a", while "1234" becomes
                        // "1234a".
                        s = s.trim() + "a";
                        if (s.equalsIgnoreCase("a")) {
                            Log.e("s as no value", "" + s);

                            // A blank pin also sets Constants.register before opening
                            // Preference_Changepin; in both branches the screen gets the rewards
                            // number as "id" and an empty "new_pin", with CLEAR_TOP set.
                            Constants.register = true;
                            startActivity(new Intent(Reward_ChangePin.this, Preference_Changepin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .putExtra("id", loy_str).putExtra("new_pin", ""));

                        } else {
                            startActivity(new Intent(Reward_ChangePin.this, Preference_Changepin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .putExtra("id", loy_str).putExtra("new_pin", ""));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Scheduled after every lookup, even a successful one; after 30 seconds it reads
            // response again and swaps to the server-busy screen only if it is still empty or "API
            // DOWN".
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.e("No Service","No Service");
                    response = response.trim();

                    if (response.equalsIgnoreCase("") || response.length() == 0 || response.equalsIgnoreCase("API DOWN")) {
                        progressDialog.dismiss();
                        // The server-busy layout replaces the form, and the cached HomePage
                        // profile values are cleared so other screens do not show stale data.
                        setContentView(R.layout.serverbusy_banner);

                        HomePage.FIRST_NAME = "";
                        HomePage.MEMBER_SINCE = "";
                        HomePage.Banner_Url = "";
                        HomePage.EV_BALANCE = "";

                        TextView txt = (TextView) findViewById(R.id.txt_m);
                        txt.setVisibility(View.GONE);
                        TextView tx = (TextView) findViewById(R.id.txtb);
                        tx.setVisibility(View.GONE);
                        LinearLayout inc = (LinearLayout) findViewById(R.id.footer);
                        inc.setVisibility(View.GONE);


                        ImageView close = (ImageView) findViewById(R.id.closee);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });

                        // This refresh restarts the screen without the "Footer" extra and sets
                        // new_flag, so the new instance's onResume repeats the lookup.
                        Button refresh = (Button) findViewById(R.id.refresh);
                        refresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent refresh = new Intent(Reward_ChangePin.this,Reward_ChangePin.class);
                                startActivity(refresh);
                                finish();
                                Constants.new_flag = true;
                            }
                        });
                        Button hme = (Button) findViewById(R.id.homebtn);
                        hme.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Reward_ChangePin.this, HomePage.class);
                                startActivity(i);
                                finish();
                            }
                        });
                    }
                }
            },30000);

            super.onPostExecute(aVoid);
        }
    }

    // Escapes user input placed inside the request XML
    private static String escapeXml(String value) {
        // A null passes through and, once joined into the request string, shows up as the text
        // "null".
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; for example "<" becomes "&lt;" rather than "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Blocking; called from Read_Xml.doInBackground. It posts the lookup and then parses the same
     * reply twice, first with a pull parser for CUSTOMER_PIN and then with SAX for RESPONSE_CODE.
     */
    public void readXml() {

        // The three user inputs are escaped into the request, while the Android ID is added as
        // read from Settings.Secure.
        String Xmls = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
                "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"findMBCustomersRequest.xsd\">\n" +
                "  <CRITERIA>\n" +
                "    <REQUEST_DATE>2012-01-25 11:11:00</REQUEST_DATE>\n" +
                "    <FIRST_NAME></FIRST_NAME>\n" +
                "    <LAST_NAME>"+escapeXml(name_str)+"</LAST_NAME>\n" +
                "    <CUSTOMER_ID></CUSTOMER_ID>\n" +
                "    <ZIP_CODE>"+escapeXml(zip_str)+"</ZIP_CODE>\n" +
                "    <EMAIL_ID></EMAIL_ID>\n" +
                "    <PHONE_NUMBER></PHONE_NUMBER>\n" +
                "    <SYSTEM_REFERENCE>LOYALTY_ID</SYSTEM_REFERENCE>\n" +
                "    <SYSTEM_REFERENCE_ID>"+escapeXml(loy_str)+"</SYSTEM_REFERENCE_ID>\n" +
                "    <MOBILE_DEVICE_ID>"+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)+"</MOBILE_DEVICE_ID>\n" +
                "    <MOBILE_DEVICE_TYPE>ANDROID</MOBILE_DEVICE_TYPE>\n" +
                "  </CRITERIA>\n" +
                "</REQUEST>";

        Log.v("Reward_Member", "Xmls:" + Xmls);

        // The request XML travels as the form parameter "XmlInput" of a form-encoded POST, not as
        // the request body itself.
        PostMethod post = new PostMethod(Constants.url + "findMBCustomerV2");
        Log.v("Reward_Member", Constants.url + "findMBCustomer/");
        post.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
        post.setParameter("XmlInput", Xmls);
        HttpClient httpclient = new HttpClient();

        // a failed lookup must not leave the certificate reply or an earlier lookup in place
        response = "";
        CUSTOMER_PIN = "";
        RESPONSE_CODE = "";
        try {
            // Any status counts as long as no exception is thrown; response holds the body
            // whatever the status is.
            result = httpclient.executeMethod(post);
            Log.v("MainActivity", "RESULT" + result);
            response = String.valueOf(post.getResponseBodyAsString());

            xmlFactoryObject = XmlPullParserFactory.newInstance();
            myparser = xmlFactoryObject.newPullParser();
            // Namespace processing is off, so getName returns the tag as written and CUSTOMER_PIN
            // is matched on the plain tag name.
            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            myparser.setInput(new StringReader(response));
            int event = myparser.getEventType();

            String text = null;

            // text keeps the last text event seen; a start tag resets it to empty, so an empty
            // CUSTOMER_PIN element yields "" rather than text from an earlier element.
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        text = "";
                        break;
                    case XmlPullParser.TEXT:
                        text = myparser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // If CUSTOMER_PIN appears more than once, the last one wins, and it is
                        // also copied into Constants.customer_pin.
                        if (name.equalsIgnoreCase("CUSTOMER_PIN")) {
                            CUSTOMER_PIN = text;
                            Constants.customer_pin = "" + CUSTOMER_PIN;
                        }
                        break;
                }
                event = myparser.next();
            }
        } catch (Exception e1) {
            // A network or parse failure only logs; the reset values above stay, so onPostExecute
            // treats it as an empty reply or a rejected lookup.
            e1.printStackTrace();
        } finally {
            post.releaseConnection();
        }


        try {

            // The second pass re-reads the body from the post object, since RESPONSE_CODE is taken
            // here and not in the pull loop.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {

                // Set when a RESPONSE_CODE element starts and cleared after the first characters
                // callback, so only that text is stored.
                boolean bcode = false;

                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) throws SAXException {

                    System.out.println("Start Element :" + qName);

                    if (qName.equalsIgnoreCase("RESPONSE_CODE")) {
                        bcode = true;
                    }

                }

                public void endElement(String uri, String localName,
                                       String qName) throws SAXException {

                    System.out.println("End Element :" + qName);

                }

                public void characters(char ch[], int start, int length) throws SAXException {

                    if (bcode) {
                        System.out.println("Response Code : "
                                + new String(ch, start, length));
                        RESPONSE_CODE = new String(ch, start, length);
                        bcode = false;
                    }


                }

            };

            // A failure in this pass clears the cached HomePage profile values but leaves
            // CUSTOMER_PIN as the pull pass set it.
            saxParser.parse(new InputSource(new StringReader(post.getResponseBodyAsString())), handler);

        } catch (Exception e1) {
            e1.printStackTrace();
            HomePage.FIRST_NAME = "";
            HomePage.MEMBER_SINCE = "";
            HomePage.Banner_Url = "";
            HomePage.EV_BALANCE = "";
        }
    }


    /**
     * Fetches certificate data for the stored rewards number when the screen is created, and fills
     * the greeting from HomePage values if a reply arrives.
     */
    class Read_Certificates extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            readCertificates();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // response here is whatever readCertificates left; on a request error it keeps its
            // earlier value, which is empty in a new instance.
            Log.e("Respone","Response "+response);
            response = response.trim();
            if (response.equalsIgnoreCase("") || response.length() == 0 || response.equalsIgnoreCase("API DOWN")) {

            }else{

                // On any non-empty reply the banner, member-since, balance and name are shown from
                // HomePage's static values, not from this reply.
                img_banner.setImageBitmap(HomePage.bitmap);

                img_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(Reward_ChangePin.this, ShopNow.class);
                        startActivity(i);
                    }
                });

                // append adds to the text already in the view, so the label from the layout is
                // kept and followed by the value.
                txt_mem.append(" "+HomePage.MEMBER_SINCE);
                txt_evb.append(" "+HomePage.EV_BALANCE);
                txt_name.setText("hi, "+HomePage.FIRST_NAME);


            }

            // After 20 seconds, an empty or "API DOWN" reply clears the cached HomePage profile
            // values; only logs follow, and the screen is not changed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.e("No Service","No Service");
                    response = response.trim();

                    if (response.equalsIgnoreCase("") || response.length() == 0 || response.equalsIgnoreCase("API DOWN")) {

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
            },20000);
            super.onPostExecute(result);
        }
    }


    /**
     * Blocking; called from Read_Certificates.doInBackground. It posts a certificate search by
     * Constants.loy_id and only stores the raw body in response; it parses nothing.
     */
    public void readCertificates() {

        // Only the loyalty ID is filled in, without escaping; the remaining criteria are sent
        // empty.
        String Xmls = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "xsi:noNamespaceSchemaLocation=\"MBCustomerCertificateSearchByOrderRequestXML.xsd\">\n" +
                "<criteria>\n" +
                "<REQUEST_DATE>2012-06-08 00:02:54</REQUEST_DATE>\n" +
                "<LOYALTY_ID>"+Constants.loy_id+"</LOYALTY_ID>\n" +
                "<RECORD_LIMIT></RECORD_LIMIT>\n" +
                "<FROM_DATE></FROM_DATE>\n" +
                "<THRU_DATE></THRU_DATE>\n" +
                "</criteria>\n" +
                "</REQUEST>";

        // Same transport as the lookup: the XML is sent as the "XmlInput" form parameter.
        PostMethod post = new PostMethod(Constants.url + "MBCustomerCertificateSearchByOrderV2/");
        post.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
        post.setParameter("XmlInput", Xmls);
        HttpClient httpclient = new HttpClient();
        try {
            int result = httpclient.executeMethod(post);
            Log.v("MainActivity", "RESULT" + result + ":" + post.getResponseBodyAsString());
            // Any returned body is kept, whatever the HTTP status; an error body that is not "API
            // DOWN" counts as a reply in onPostExecute.
            response = String.valueOf(post.getResponseBodyAsString());
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the HomePage values are cleared and response is left as it was; finally
            // still releases the connection before the early return completes.
            HomePage.FIRST_NAME = "";
            HomePage.MEMBER_SINCE = "";
            HomePage.Banner_Url = "";
            HomePage.EV_BALANCE = "";
            return;
        } finally {
            // release HTTP connection
            post.releaseConnection();
        }
    }


}
