/*
 * Shows one earned reward from the launching intent's extras and draws its code as a Code 128
 * barcode. onCreate does everything in a single pass: it fills the greeting header from HomePage's
 * statics and fills the reward texts. It then encodes the code into a BitMatrix, copies it pixel
 * by pixel into an ARGB bitmap and wires the close, home and five bottom-bar buttons. No state is
 * kept between launches, so each launch reads its extras again.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * One earned reward or coupon to show at the till: its value, code, expiry, description and
 * disclaimer from the extras, and the code drawn as a Code 128 barcode.
 */
public class BarCode extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);
        Intent intent = getIntent();

        TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
        // append keeps the label text already in the layout and adds the value after a space.
        txt_mem.append(" " + HomePage.MEMBER_SINCE);
        txt_evb.append(" " + HomePage.EV_BALANCE);
        txt_name.setText("hi, " + HomePage.FIRST_NAME);

        // Concatenating with "" turns a missing id extra into the four-letter text "null", which
        // is then shown and encoded like any other code. The header falls back to "my earned
        // reward" only when that extra is absent.
        String code = intent.getStringExtra("id") + "";
        ((TextView) findViewById(R.id.txt_header)).setText(intent.hasExtra("header")
                ? intent.getStringExtra("header") : "my earned reward");
        ((TextView) findViewById(R.id.txt_value)).setText(intent.getStringExtra("pos"));
        ((TextView) findViewById(R.id.txt_code)).setText(code);
        ((TextView) findViewById(R.id.txt_exp)).setText("expires " + intent.getStringExtra("getDate"));
        ((TextView) findViewById(R.id.txt_desc)).setText(intent.getStringExtra("desc"));
        ((TextView) findViewById(R.id.txt_descl)).setText(intent.getStringExtra("descl"));
        try {
            // The loops below size everything from the matrix's own getWidth and getHeight, not
            // from 600 and 160, so the bitmap always matches what the writer returned.
            BitMatrix matrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 600, 160);
            // One int per pixel in row-major order: (x, y) goes to index y * width + x, so with a
            // width of 600 the pixel (5, 2) lands at index 1205.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Set modules become opaque black and clear ones opaque white, since Color
                    // constants carry full alpha to match ARGB_8888.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ((ImageView) findViewById(R.id.img_barcode)).setImageBitmap(Bitmap.createBitmap(pixels,
                    matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888));
        } catch (IllegalArgumentException e) {
            // An empty code has no barcode; the placeholder stays.
            e.printStackTrace();
        }

        // Closing only finishes this screen, so whatever screen started it comes back.
        ImageView img = (ImageView) findViewById(R.id.txt_cls);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button homebtn = (Button) findViewById(R.id.homebtn);
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first drops this screen from the back stack, and then a new HomePage
                // is started on top of what remains.
                finish();
                startActivity(new Intent(BarCode.this, HomePage.class));
            }
        });
        // The bottom-bar icons start their screens without finishing this one, so Back returns to
        // this reward.
        ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
        ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
        ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BarCode.this, RewardCard.class));
            }
        });
        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BarCode.this, EarnedReward.class));
            }
        });
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BarCode.this, StoreLocator.class));
            }
        });
        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BarCode.this, ShopNow.class));
            }
        });
        img_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BarCode.this, Preference.class));
            }
        });
    }
}
