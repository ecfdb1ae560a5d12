/*
 * Entry screen for reporting missing credit: one button starts the in-store flow in
 * Missing_Credit_One, another the online flow in Missing_Onl_1, and the phone icon or phone text
 * starts a call. Each time the screen is created it empties nine shared strings in Constants. Its
 * header shows HomePage's static member fields. The home button and the close icon both end this
 * screen and open HomePage.
 */
package com.lorvolor.rewards;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Missing_Credit extends Activity {
    Button btn_store, btn_onl, button, hme;
    TextView txt_phone;
    ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connectionDetector = new ConnectionDetector(Missing_Credit.this);

        setContentView(R.layout.missing_credit_new);

        btn_store = (Button) findViewById(R.id.btn_in_store);
        btn_onl = (Button) findViewById(R.id.btn_onl);
        txt_phone = (TextView) findViewById(R.id.textView6);

        // Emptied every time this screen is created, before either flow can start, so neither flow
        // sees values left in Constants from an earlier visit.
        Constants.miss_onl_1_str = "";
        Constants.miss_onl_2_str = "";
        Constants.miss_onl_3_str = "";
        Constants.cons_miss_2_str = "";
        Constants.miss_1_str = "";
        Constants.miss_2_str = "";
        Constants.miss_3_str = "";
        Constants.miss_4_str = "";
        Constants.miss_5_str = "";
        btn_store.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent in = new Intent(Missing_Credit.this,
                        Missing_Credit_One.class);
                startActivity(in);
            }
        });
        btn_onl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent in = new Intent(Missing_Credit.this,
                        Missing_Onl_1.class);
                startActivity(in);
            }
        });
        ImageView img_phone = (ImageView) findViewById(R.id.img_phone);
        img_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Places the call directly when CALL_PHONE is granted; otherwise ACTION_DIAL only
                // opens the dialer with the number filled in, which needs no permission. The check
                // runs at each tap, so a permission granted later takes effect at once.
                Intent callIntent = new Intent(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri
                        .parse("tel:18005550100"));
                startActivity(callIntent);
            }
        });
        txt_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same call logic as the phone icon; both copies must change together.
                Intent callIntent = new Intent(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri
                        .parse("tel:18005550100"));
                startActivity(callIntent);
            }
        });
        TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        TextView txt_mem = (TextView) findViewById(R.id.txt_mem);

        // append keeps the layout's label text and adds HomePage's value after it; the values are
        // read once here and show whatever HomePage last loaded.
        txt_mem.append(" " + HomePage.MEMBER_SINCE);
        txt_evb.append(" " + HomePage.EV_BALANCE);
        txt_name.setText("hi, " + HomePage.FIRST_NAME);
        ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
        ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
        ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
        // These shortcuts open their screens without any intent flags, unlike HomePage's list
        // entries.
        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit.this, RewardCard.class));
            }
        });
        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit.this, EarnedReward.class));
            }
        });
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit.this, StoreLocator.class));
            }
        });
        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit.this, ShopNow.class));
            }
        });
        img_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit.this, Preference.class));
            }
        });
        Button hme = (Button) findViewById(R.id.homebtn);

        hme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish does not stop this method, so HomePage still starts and this screen
                // leaves the back stack.
                Missing_Credit.this.finish();
                Intent in = new Intent(Missing_Credit.this, HomePage.class);
                startActivity(in);
            }

        });

        // The close icon does the same as the home button.
        ImageView img_cls = (ImageView) findViewById(R.id.txt_cls);
        img_cls.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Missing_Credit.this.finish();
                Intent in = new Intent(Missing_Credit.this, HomePage.class);
                startActivity(in);

            }
        });
    }

}
