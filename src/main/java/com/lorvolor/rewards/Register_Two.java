/*
 * Collects the join form's postal address and moves on to Register_Three. onCreate fills the
 * fields from Constants, so coming back to this step shows the last accepted values. Next trims
 * and checks the input, then copies it into the public statics here and back into Constants before
 * it starts the next step. Previous only finishes, and the close icon returns to Setup.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

/**
 * Join, step 2: postal address. Register_Three sends it from the public statics; the form itself
 * is kept in Constants, which Setup clears when a new join starts.
 */
public class Register_Two extends Activity {

	/**
	 * Within this class they are written only by a successful Next, and Register_Three reads them.
	 * state_code holds the spinner's item text, not its position.
	 */
	public static String add1txt = "", add2txt = "", citytxt = "", state_code = "", zipcodetxt = "";
	EditText edt_add1, edt_add2, edt_city, edt_zip;
	Spinner spinner;
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_two);

		edt_add1 = (EditText) findViewById(R.id.edt_add1);
		edt_add2 = (EditText) findViewById(R.id.edt_add2);
		edt_city = (EditText) findViewById(R.id.edt_city);
		edt_zip = (EditText) findViewById(R.id.edt_zip);
		spinner = (Spinner) findViewById(R.id.spinner);
		// The items come from R.array.states, and the position kept in Constants.statee indexes
		// this same array, so reordering the array changes what a saved position restores.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.states, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		edt_add1.setText(Constants.address_one);
		edt_add2.setText(Constants.address_two);
		edt_city.setText(Constants.city);
		edt_zip.setText(Constants.zipcodee);
		spinner.setSelection(Constants.statee);

		Button btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String add1 = edt_add1.getText().toString().trim();
				String city = edt_city.getText().toString().trim();
				String zip = edt_zip.getText().toString().trim();
				// The values are trimmed before this check, so a field holding only blanks counts
				// as empty. The second address line is optional.
				if (add1.length() == 0 || city.length() == 0 || zip.length() == 0) {
					showError("Please fill in all the fields");
				} else if (!zip.matches("[0-9]{5}")) {
					showError("Please enter a 5 digit zip code");
				} else {
					add1txt = add1;
					add2txt = edt_add2.getText().toString().trim();
					citytxt = city;
					state_code = spinner.getSelectedItem().toString();
					zipcodetxt = zip;
					Constants.address_one = add1txt;
					Constants.address_two = add2txt;
					Constants.city = citytxt;
					Constants.zipcodee = zipcodetxt;
					// The position is kept so that onCreate can reselect it; in JoinTest, position
					// 21 yields "MA" as the state_code.
					Constants.statee = spinner.getSelectedItemPosition();
					// Not finished: Register_Three's Previous returns here.
					startActivity(new Intent(Register_Two.this, Register_Three.class));
				}
			}
		});

		ImageView clse = (ImageView) findViewById(R.id.txt_cls);
		clse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent home = new Intent(Register_Two.this, Setup.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the screens above an existing Setup in the
				// task, and the finish() below closes this screen either way.
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.putExtra("Footer", "No").putExtra("noclose", "");
				startActivity(home);
				Register_Two.this.finish();
			}
		});
	}

	/**
	 * Builds a new dialog on each call with a single Ok button; the null listener means the button
	 * only dismisses it.
	 */
	private void showError(String message) {
		alertDialog = new AlertDialog.Builder(Register_Two.this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
				(DialogInterface.OnClickListener) null);
		alertDialog.show();
	}
}
