/*
 * Collects the register number in the in-store missing credit flow and moves forward to
 * Ms_En_Three or back to Missing_Credit_One. Input comes from the custom keypad built from the
 * querty xml. Next validates the entry and writes it to both Constants fields before finishing, so
 * the following step and a later return both see it. Close leads to Missing_Credit, home leads to
 * HomePage, and the bottom bar opens other screens on top of this one.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Register number step of the missing credit flow, between the transaction # and the store #.
 * The entry is kept in Constants.miss_2_str (sent) and cons_miss_2_str (shown again on return).
 */
public class Missing_Credit_Two extends Activity {

	Button btn_next, btn_prev;
	AlertDialog alertDialog;
	EditText edt_reg_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_en_two);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_prev = (Button) findViewById(R.id.btn_prev);
		edt_reg_no = (EditText) findViewById(R.id.edt_reg_no); // register number

		// Refills the field from the saved copy, so coming back from a later step shows what was
		// entered last.
		edt_reg_no.setText(Constants.cons_miss_2_str);
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String register = edt_reg_no.getText().toString();
				// An empty entry or one made only of zeros, such as "000", is refused. "0100"
				// passes, because matches must cover the whole string.
				if (register.length() == 0 || register.matches("0+")) {
					alertDialog = new AlertDialog.Builder(Missing_Credit_Two.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Enter the Register #");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
							(DialogInterface.OnClickListener) null);
					alertDialog.show();
				} else {
					// Both copies are written only for a valid entry, so a refused attempt never
					// overwrites the saved value.
					Constants.miss_2_str = register;
					Constants.cons_miss_2_str = register;
					// This screen leaves the stack first. With CLEAR_TOP, if a Ms_En_Three is
					// already in the task, the screens above it are closed instead of a second
					// copy being stacked.
					finish();
					startActivity(new Intent(Missing_Credit_Two.this, Ms_En_Three.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}
		});
		btn_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous does not save the current entry; only a valid Next does.
				finish();
				startActivity(new Intent(Missing_Credit_Two.this, Missing_Credit_One.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
		TextView txt_name = (TextView) findViewById(R.id.txt_name);
		TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
		txt_mem.append(" " + HomePage.MEMBER_SINCE);
		txt_evb.append(" " + HomePage.EV_BALANCE);
		txt_name.setText("hi, " + HomePage.FIRST_NAME);
		ImageView cls = (ImageView) findViewById(R.id.txt_cls);
		cls.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(Missing_Credit_Two.this, Missing_Credit.class));
			}
		});

		// Must come after setContentView, because it finds R.id.keyboard and the field by id in
		// this layout.
		CustomKeyboard mCustomKeyboard1 = new CustomKeyboard(this, R.id.keyboard, R.xml.querty);
		mCustomKeyboard1.registerEditText(R.id.edt_reg_no);

		ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
		ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
		ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
		ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
		ImageView img_5 = (ImageView) findViewById(R.id.imageView5);
		img_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Two.this, RewardCard.class));
			}
		});
		img_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Two.this, EarnedReward.class));
			}
		});
		img_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Two.this, StoreLocator.class));
			}
		});
		img_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Two.this, ShopNow.class));
			}
		});
		img_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Missing_Credit_Two.this, Preference.class));
			}
		});

		Button homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				startActivity(new Intent(Missing_Credit_Two.this, HomePage.class));
			}
		});
	}
}
