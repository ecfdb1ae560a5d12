/*
 * Replaces the system soft keyboard with a KeyboardView from the host layout for each EditText
 * registered with it. The constructor binds that view to an xml Keyboard and sets the window to
 * keep soft input hidden. registerEditText then hooks focus, click and touch on a field so each of
 * them brings the custom view up. Key presses all go through one shared listener, which edits
 * whichever EditText currently holds window focus. Construct it after setContentView, because the
 * view and the fields are looked up by id in the host.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The on-screen keypad of the number and name fields: drives the KeyboardView found by id with
 * the keys of an xml Keyboard, types into the focused EditText, and keeps the system keyboard
 * away from the fields registered with it.
 */
public class CustomKeyboard {

	private Activity mHostActivity;
	private KeyboardView mKeyboardView;

	private OnKeyboardActionListener mOnKeyboardActionListener = new OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Keys act on the window's focused view rather than on a stored field, so one keyboard
			// serves every registered EditText. When focus is on anything else, the key is
			// dropped.
			View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
			if (!(focusCurrent instanceof EditText)) {
				return;
			}
			EditText edittext = (EditText) focusCurrent;
			Editable editable = edittext.getText();
			int start = edittext.getSelectionStart();
			int end = edittext.getSelectionEnd();
			// Delete removes the selected range if there is one, otherwise the single character
			// before the cursor. For example, "abc" with the cursor at 3 becomes "ab"; at position
			// 0 with no selection nothing happens.
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (start != end) {
					editable.delete(start, end);
				} else if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				hideCustomKeyboard();
			} else {
				// Any other code is typed as its char value, replacing the selection or inserting
				// at the cursor when start equals end; code 55, for example, inserts '7'.
				editable.replace(start, end, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	public CustomKeyboard(Activity host, int viewid, int layoutid) {
		mHostActivity = host;
		mKeyboardView = (KeyboardView) host.findViewById(viewid);
		mKeyboardView.setKeyboard(new Keyboard(host, layoutid));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
		// Hides the system keyboard for the whole window, on top of the per-field suppression in
		// registerEditText.
		host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void showCustomKeyboard(View v) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		// With a null view the custom keyboard still appears, but the system keyboard is not asked
		// to hide.
		if (v != null) {
			((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	public void registerEditText(int resid) {
		EditText edittext = (EditText) mHostActivity.findViewById(resid);
		edittext.setShowSoftInputOnFocus(false);
		edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showCustomKeyboard(v);
				} else {
					hideCustomKeyboard();
				}
			}
		});
		edittext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});
		edittext.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The input type is TYPE_NULL only while the native handler runs, so the tap still
				// moves the cursor or selection without raising the system keyboard. Restoring it
				// afterwards keeps the field's own type.
				EditText edittext = (EditText) v;
				int inType = edittext.getInputType(); // Backup the input type
				edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
				edittext.onTouchEvent(event); // Call native handler
				edittext.setInputType(inType); // Restore input type
				showCustomKeyboard(v);
				// Returning true marks the touch handled here, after the EditText has already
				// processed it through its own onTouchEvent.
				return true;
			}
		});
	}
}
