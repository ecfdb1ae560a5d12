/*
 * Shows a fixed PIN screen whose header repeats the member name, join date and balance from the
 * static HomePage fields, with buttons to go home or close.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Pin extends Activity
{

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		Button btn_home = (Button)findViewById(R.id.homebtn);
		btn_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				startActivity(new Intent(Pin.this,HomePage.class));
			}
		});
		TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
		TextView txt_name = (TextView) findViewById(R.id.txt_name);
		TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
		// append keeps the layout's label and adds the value after a space.
		txt_mem.append(" "+HomePage.MEMBER_SINCE);
		txt_evb.append(" "+HomePage.EV_BALANCE);
		txt_name.setText("hi "+HomePage.FIRST_NAME);
		ImageView cls=(ImageView)findViewById(R.id.txt_cls);
		cls.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only finishes this activity and does not open HomePage.
				finish();
			}
		});
	}

}
