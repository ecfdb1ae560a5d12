/*
 * Shows the rewards card: the greeting, balance and member-since values from HomePage's statics,
 * the loyalty number from Constants, and the barcode image read from the app's private imageDir.
 * It only reads files and statics, so the screen works without the network. The close icon
 * finishes, the home button reopens HomePage, and four icons start other screens on top of this
 * one.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * The member's rewards card: the rewards number and the loyalty barcode that HomePage.SaveImage
 * keeps in the app's imageDir, so the card also shows offline.
 */
public class RewardCard extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_card);

        TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
        // append keeps the layout's label text and adds a space and the value, so an empty static
        // leaves the label with a trailing space.
        txt_mem.append(" " + HomePage.MEMBER_SINCE);
        txt_evb.append(" " + HomePage.EV_BALANCE);
        txt_name.setText("hi, " + HomePage.FIRST_NAME);

        TextView txt_card_no = (TextView) findViewById(R.id.txt_card_no);
        txt_card_no.setText(Constants.loy_id);
        // Before SaveImage has run in this process, image_path is still empty; the file is in the
        // same imageDir from an earlier run.
        File dir = HomePage.image_path.length() > 0 ? new File(HomePage.image_path)
                : getDir("imageDir", MODE_PRIVATE);
        // decodeFile yields null when the file is missing or can't be decoded, and the check below
        // then leaves the layout's own image in place.
        Bitmap barcode = BitmapFactory.decodeFile(new File(dir, "profile.jpg").getPath());
        if (barcode != null) {
            ((ImageView) findViewById(R.id.img_barcode)).setImageBitmap(barcode);
        }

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
                // Starting an activity after finish still works, because the context stays valid
                // until the activity is destroyed; the card itself does not stay on the back
                // stack.
                finish();
                startActivity(new Intent(RewardCard.this, HomePage.class));
            }
        });
        ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
        ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
        // These four start their screen without finishing, so Back returns to the card.
        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RewardCard.this, EarnedReward.class));
            }
        });
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RewardCard.this, StoreLocator.class));
            }
        });
        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RewardCard.this, ShopNow.class));
            }
        });
        img_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RewardCard.this, Preference.class));
            }
        });
    }
}
