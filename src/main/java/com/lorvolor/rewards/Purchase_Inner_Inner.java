/*
 * Builds an item detail screen that depends on state left by other screens. The greeting, balance
 * and member fields come from HomePage statics, and the banner reuses HomePage.bitmap. The main
 * image requires PurchaseHistoryInner to have set Image_Url before this screen starts. That image
 * is fetched on a worker thread, while the bottom icons and buttons open sibling screens or close
 * this one.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Detail screen for one purchased item. It shows the description from the "desc" extra and an
 * image loaded from PurchaseHistoryInner.Image_Url.
 */
public class Purchase_Inner_Inner extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase__inner__inner);
        ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
        ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
        ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
        final ImageView img = (ImageView) findViewById(R.id.img);
        TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
        txt_mem.append(" " + HomePage.MEMBER_SINCE);
        txt_evb.append(" " + HomePage.EV_BALANCE);
        txt_name.setText("hi, " + HomePage.FIRST_NAME);
        // The banner shows the bitmap HomePage already holds rather than loading its own, and a
        // tap on it opens ShopNow.
        final ImageView img_banner = (ImageView) findViewById(R.id.imaView2);
        // Without the extra, the header keeps the text from the layout.
        if (getIntent().hasExtra("desc")) {
            TextView txt_pur_header = (TextView) findViewById(R.id.txt_pur_header);
            txt_pur_header.setText(getIntent().getStringExtra("desc"));
        }
        img_banner.setImageBitmap(HomePage.bitmap);

        img_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Purchase_Inner_Inner.this, ShopNow.class));

            }
        });
        // The image is downloaded off the main thread and shown when it arrives. On any failure,
        // including an empty or invalid URL, the image is simply left unset.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Image_Url is read when the background work runs, so it holds the URL of the
                    // most recently tapped row.
                    final URL url = new URL(PurchaseHistoryInner.Image_Url);
                    InputStream in = url.openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The result is null both when decodeStream cannot decode the data and when the
                // catch above handles an error.
                if (bitmap != null) {
                    img.setImageBitmap(bitmap);
                }
            }
        }.execute();

        Button homebtn = (Button) findViewById(R.id.homebtn);
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first takes this screen off the back stack before HomePage opens.
                finish();
                startActivity(new Intent(Purchase_Inner_Inner.this, HomePage.class));
            }
        });
        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Purchase_Inner_Inner.this, RewardCard.class));
            }
        });
        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Purchase_Inner_Inner.this, EarnedReward.class));
            }
        });
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Purchase_Inner_Inner.this, StoreLocator.class));
            }
        });
        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Purchase_Inner_Inner.this, ShopNow.class));
            }
        });
        img_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Purchase_Inner_Inner.this, Preference.class));
            }
        });
        // This close icon uses the id txt_cl, unlike txt_cls on the list screen; a tap only
        // finishes this screen, so the list underneath shows again.
        ImageView txt_cls = (ImageView) findViewById(R.id.txt_cl);
        txt_cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

    }

}
