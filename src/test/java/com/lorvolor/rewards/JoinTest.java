/*
 * Walks the join flow from the login screen through Setup. An existing member without a pin goes
 * to EnterPin. A new member fills both form steps, accepts the terms, sets a pin and reaches home.
 * A known e-mail gets its existing loyalty ID back. It also checks the form steps' error messages
 * and that Register_Three's Previous keeps the ticked boxes in Constants.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class JoinTest extends AppTest {

	private static Setup setup() {
		Register login = open(Register.class);
		click(login, R.id.btn_login_reg);
		return follow(login, Setup.class);
	}

	/** Setup "no" through both form steps to the terms step. */
	private static Register_Three fillIn(String email) {
		Setup setup = setup();
		click(setup, R.id.txt_no);
		Register_One one = follow(setup, Register_One.class);
		type(one, R.id.edt_fname, "Ada");
		type(one, R.id.edt_lname, "Quill");
		type(one, R.id.edt_email, email);
		type(one, R.id.edt_cemail, email);
		click(one, R.id.btn_next);
		Register_Two two = follow(one, Register_Two.class);
		type(two, R.id.edt_add1, "7 Pier Rd");
		type(two, R.id.edt_city, "Boston");
		((Spinner) two.findViewById(R.id.spinner)).setSelection(21);
		type(two, R.id.edt_zip, "02116");
		click(two, R.id.btn_next);
		// The statics are written before Register_Three starts, so they can be checked here.
		assertEquals("MA", Register_Two.state_code);
		return follow(two, Register_Three.class);
	}

	private static void tickAll(Register_Three terms) {
		for (int box : new int[] { R.id.checkone, R.id.checktwo, R.id.checkthree }) {
			((CheckBox) terms.findViewById(box)).setChecked(true);
		}
	}

	@Test
	public void existingMemberWithoutAPinIsAskedToCreateOne() {
		Setup setup = setup();
		click(setup, R.id.txt_yes);
		Reward_Forgot member = follow(setup, Reward_Forgot.class);
		type(member, R.id.edt_rwd, "40010002");
		type(member, R.id.edt_name, "Ferrell");
		type(member, R.id.edt_zip, "60614");
		click(member, R.id.btn_submit);
		EnterPin enterPin = follow(member, EnterPin.class);
		assertEquals("create a 4 digit PIN", text(enterPin, R.id.texView));
	}

	@Test
	public void newMemberJoinsSetsAPinAndIsGreetedAtHome() {
		Register_Three terms = fillIn("ada.quill@mail.example");
		tickAll(terms);
		click(terms, R.id.completeregistration);
		EnterPin enterPin = follow(terms, EnterPin.class);
		assertEquals("create a 4 digit PIN", text(enterPin, R.id.texView));
		// The server assigns the new member's number before the pin screen opens.
		assertEquals("40010005", Constants.loy_id);
		type(enterPin, R.id.edt_pin, "2468");
		click(enterPin, R.id.submit);
		assertEquals("Your pin has been saved", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		HomePage home = follow(enterPin, HomePage.class);
		assertEquals("hi, ada", text(home, R.id.txt_name));
		// A new member's balance starts at 0.
		assertEquals(" 0", text(home, R.id.txt_evb));
	}

	@Test
	public void knownEmailUntickedBoxAndPreviousStep() {
		// The e-mail is upper case yet still matches the existing member, whose ID 40010001 comes
		// back below.
		Register_Three terms = fillIn("DANA.WHITLOCK@mail.example");
		((CheckBox) terms.findViewById(R.id.checkone)).setChecked(true);
		click(terms, R.id.completeregistration);
		// With one of three boxes ticked, the terms step refuses with a toast, not a dialog.
		assertEquals("Check the field", ShadowToast.getTextOfLatestToast());

		click(terms, R.id.previous);
		// Previous finishes the step but leaves its ticks in Constants, and a reopened step
		// restores them.
		assertTrue(terms.isFinishing());
		assertTrue(Constants.checkonee);
		Register_Three back = open(Register_Three.class);
		assertTrue(((CheckBox) back.findViewById(R.id.checkone)).isChecked());

		tickAll(back);
		click(back, R.id.completeregistration);
		assertEquals("This is your loyalty ID : 40010001", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		// Ok on the loyalty ID dialog leads to the login screen.
		follow(back, Register.class);
	}

	@Test
	public void formStepsRefuseMissingOrMismatchedFields() {
		Register_One one = open(Register_One.class);
		String[][] cases = { { "Ada", "", "a@mail.example", "a@mail.example", "Please fill in all the fields" },
				{ "Ada", "Quill", "a@mail", "a@mail", "Please enter a valid e-mail" },
				{ "Ada", "Quill", "a@mail.example", "b@mail.example", "E-mail and confirm e-mail do not match" } };
		for (String[] c : cases) {
			type(one, R.id.edt_fname, c[0]);
			type(one, R.id.edt_lname, c[1]);
			type(one, R.id.edt_email, c[2]);
			type(one, R.id.edt_cemail, c[3]);
			click(one, R.id.btn_next);
			assertEquals(c[4], dialogMessage());
			ShadowAlertDialog.reset();
		}
		assertNull(shadowOf(one).getNextStartedActivity());

		// Register_Two checks for blanks before it checks the zip format. With only the street
		// filled, the generic message shows; a four-digit zip then gets the zip message.
		Register_Two two = open(Register_Two.class);
		type(two, R.id.edt_add1, "7 Pier Rd");
		click(two, R.id.btn_next);
		assertEquals("Please fill in all the fields", dialogMessage());
		type(two, R.id.edt_city, "Boston");
		type(two, R.id.edt_zip, "0211");
		click(two, R.id.btn_next);
		assertEquals("Please enter a 5 digit zip code", dialogMessage());
		assertNull(shadowOf(two).getNextStartedActivity());
	}
}
