/*
 * Shows a spinner with the two choices Store Receipt and Online, a header filled from HomePage's
 * static member fields, and shortcut icons and a home button that open other screens. The header
 * values are read once in onCreate, so they show whatever HomePage last loaded and are not
 * refreshed while this screen is open.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class MissingCredit_online extends Activity {

    /**
     * The adapter's getView reads labels from this list by position, so entries must be added
     * before the spinner is given the adapter.
     */
    ArrayList<String> spin = new ArrayList<String>();
    Spinner spinner;
    ArrayAdapter<String> spin_adap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_missing_credit_online);

        spinner = (Spinner) findViewById(R.id.spinner);
        spin.add("Store Receipt");
        spin.add("Online");
        spin_adap = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, spin) {
            // Builds a new row on every call instead of reusing convertView, and sets the text
            // size to 13 scaled pixels. Only the closed spinner's view comes from here; the
            // drop-down rows use the adapter's default view.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(MissingCredit_online.this,
                        android.R.layout.simple_list_item_1, null);

                TextView tv = (TextView) view
                        .findViewById(android.R.id.text1);
                tv.setText(spin.get(position));
                tv.setTextSize(13);

                return view;
            }
        };
        spinner.setAdapter(spin_adap);
        Button hme = (Button) findViewById(R.id.homebtn);

        hme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish does not stop this method, so HomePage still starts and this screen
                // leaves the back stack.
                MissingCredit_online.this.finish();
                Intent in = new Intent(MissingCredit_online.this, HomePage.class);
                startActivity(in);
            }
        });

        TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        TextView txt_mem = (TextView) findViewById(R.id.txt_mem);

        // append keeps any text the layout already gives these views and adds the value after it;
        // the name view's text is replaced instead.
        txt_mem.append(" " + HomePage.MEMBER_SINCE);
        txt_evb.append(" " + HomePage.EV_BALANCE);
        txt_name.setText("hi, " + HomePage.FIRST_NAME);
        ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
        ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
        ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
        // Unlike HomePage's list entries, these shortcuts add no FLAG_ACTIVITY_CLEAR_TOP.
        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MissingCredit_online.this,
                        RewardCard.class));
            }
        });
        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MissingCredit_online.this,
                        EarnedReward.class));
            }
        });
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MissingCredit_online.this,
                        StoreLocator.class));
            }
        });
        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MissingCredit_online.this,
                        ShopNow.class));
            }
        });
        img_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MissingCredit_online.this,
                        Preference.class));
            }
        });

    }
}
