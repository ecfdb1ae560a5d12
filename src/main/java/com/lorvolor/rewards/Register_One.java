/*
 * First join step: collects first name, last name, e-mail and its confirmation, validates them and
 * opens Register_Two. Each load refills the fields from Constants. A valid Next writes the entries
 * both to Constants and to this class's public statics and leaves this screen on the stack below
 * Register_Two. Close returns to Setup with CLEAR_TOP and the Footer and noclose extras.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Join, step 1: first and last name and e-mail. Register_Three sends them from the public
 * statics; the form itself is kept in Constants, which Setup clears when a new join starts.
 */
public class Register_One extends Activity {

	/**
	 * Set only on a valid Next; firstlast joins the two names with one space, so "X" and "Y" give
	 * "X Y".
	 */
	public static String fnametxt = "", lnametxt = "", firstlast = "", emailtxt = "";
	EditText edt_fname, edt_lname, edt_email, edt_cemail;
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_one);

		edt_fname = (EditText) findViewById(R.id.edt_fname);
		edt_lname = (EditText) findViewById(R.id.edt_lname);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_cemail = (EditText) findViewById(R.id.edt_cemail);
		edt_fname.setText(Constants.first_Name);
		edt_lname.setText(Constants.last_Name);
		edt_email.setText(Constants.email);
		edt_cemail.setText(Constants.confirm_email);

		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String fname = edt_fname.getText().toString().trim();
				String lname = edt_lname.getText().toString().trim();
				String email = edt_email.getText().toString().trim();
				String cemail = edt_cemail.getText().toString().trim();
				// Fields are trimmed first, so one holding only spaces counts as empty; the checks
				// run in order and only the first failure is shown.
				if (fname.length() == 0 || lname.length() == 0
						|| email.length() == 0 || cemail.length() == 0) {
					showError("Please fill in all the fields");
				} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					showError("Please enter a valid e-mail");
				} else if (!email.equalsIgnoreCase(cemail)) {
					showError("E-mail and confirm e-mail do not match");
				} else {
					fnametxt = fname;
					lnametxt = lname;
					firstlast = fname + " " + lname;
					emailtxt = email;
					Constants.first_Name = fname;
					Constants.last_Name = lname;
					Constants.email = email;
					Constants.confirm_email = cemail;
					// Not finished: Register_Two's Previous returns here.
					startActivity(new Intent(Register_One.this, Register_Two.class));
				}
			}
		});

		ImageView clse = (ImageView) findViewById(R.id.txt_cls);
		clse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CLEAR_TOP closes any screens above an existing Setup in the task, and the finish
				// below also removes this one.
				Intent home = new Intent(Register_One.this, Setup.class);
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.putExtra("Footer", "No").putExtra("noclose", "");
				startActivity(home);
				Register_One.this.finish();
			}
		});
	}

	private void showError(String message) {
		alertDialog = new AlertDialog.Builder(Register_One.this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
				(DialogInterface.OnClickListener) null);
		alertDialog.show();
	}
}
