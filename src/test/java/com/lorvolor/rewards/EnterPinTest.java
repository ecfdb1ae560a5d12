/*
 * Checks EnterPin's keypad limits and the reply it shows when the server refuses a pin for a
 * rewards number it doesn't know.
 */
package com.lorvolor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class EnterPinTest extends AppTest {

	@Test
	public void keypadLocksAtFourDigitsAndShortPinsAreRefused() {
		EnterPin enterPin = open(EnterPin.class);
		// An empty pin is refused before any length check.
		click(enterPin, R.id.submit);
		assertEquals("Please Enter Pin", dialogMessage());

		for (int key : new int[] { R.id.one, R.id.two, R.id.three }) {
			click(enterPin, key);
		}
		click(enterPin, R.id.submit);
		assertEquals("Please enter a 4 Digit Pin", dialogMessage());

		click(enterPin, R.id.four);
		assertEquals("1234", text(enterPin, R.id.edt_pin));
		// After four digits the keys are disabled; clear removes only the last digit and enables
		// them again.
		assertFalse(enterPin.findViewById(R.id.five).isEnabled());
		click(enterPin, R.id.clear);
		assertEquals("123", text(enterPin, R.id.edt_pin));
		assertTrue(enterPin.findViewById(R.id.five).isEnabled());
	}

	@Test
	public void aPinForANumberTheServerDoesNotKnowIsNotReportedAsSaved() {
		// The id extra names a number that is absent from the server's data, so the save is
		// refused.
		EnterPin enterPin = open(EnterPin.class, new Intent().putExtra("id", "49999999").putExtra("new_pin", ""));
		type(enterPin, R.id.edt_pin, "2468");
		click(enterPin, R.id.submit);
		assertEquals("Your pin could not be saved", dialogMessage());
	}
}
