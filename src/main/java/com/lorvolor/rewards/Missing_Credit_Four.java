/*
 * Collects a date limited to the past year as one step of a multi-screen flow, then hands off to
 * Missing_Credit_Five. Tapping either the text field or the calendar icon opens a
 * DatePickerDialog, and both write an MM/dd/yy string into edt_dat. On next, the text is stored in
 * two static Constants fields: one keeps the typed form, the other becomes a yyyy-MM-dd 12:00:00
 * timestamp. A layout listener hides the footer while the soft keyboard is up. The header, close,
 * home and bottom-bar icons match the flow's other screens.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Missing_Credit_Four extends Activity {
    /**
     * Rebuilt on every tap of edt_dat or img_dates; the field only ever holds the most recently
     * opened dialog.
     */
    DatePickerDialog datePickerDialog;
    Button btn_next, btn_prev;
    EditText edt_dat;
    /**
     * Reset to the current time before each dialog is built, so the picker always opens on today's
     * date.
     */
    Calendar calendar;
    ImageView img_dates;
    /**
     * Reused for each validation error shown by the next button.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout runs out of memory, the error is only printed and setup carries
        // on with whatever findViewById returns.
        try {
        setContentView(R.layout.ms_en_fiv);
        }
        catch (OutOfMemoryError er) {
        	er.printStackTrace();
        }

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_prev = (Button) findViewById(R.id.btn_prev);
        img_dates = (ImageView) findViewById(R.id.img_dates);
        calendar = Calendar.getInstance();
        edt_dat = (EditText) findViewById(R.id.edt_dat);
        final LinearLayout lin_scroll = (LinearLayout) findViewById(R.id.lin_scroll);
        final LinearLayout lin_footer = (LinearLayout) findViewById(R.id.lin_footer);
        lin_footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                lin_scroll.getWindowVisibleDisplayFrame(r);
                // The footer's visibility is recomputed on every layout pass of the footer, with
                // 100 as the pixel threshold: it is hidden while the keyboard covers more.
                int heightDiff = lin_scroll.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) {
                    lin_footer.setVisibility(View.GONE);
                } else {
                    lin_footer.setVisibility(View.VISIBLE);
                }
            }
        });

        // The check reads miss_4_str, but the text shown comes from cons_miss_4_str, which keeps
        // the MM/dd/yy form for when the user returns to this screen.
        if (Constants.miss_4_str.length() > 4) {
            edt_dat.setText(Constants.cons_miss_4_str);
        }
        edt_dat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar = Calendar.getInstance();
                // monthOfYear is zero-based, so 1 is added before padding, and each part is
                // left-padded to two digits. For example, month index 2 and day 5 give "03/05/"
                // followed by the year's third and fourth characters.
                datePickerDialog = new DatePickerDialog(Missing_Credit_Four.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String mont = String.valueOf(monthOfYear + 1);
                        String dat = String.valueOf(dayOfMonth);
                        if (mont.length() == 1) {
                            mont = "0" + mont;
                        }
                        if (dat.length() == 1) {
                            dat = "0" + dat;
                        }
                        edt_dat.setText(mont + "/" + dat + "/" + String.valueOf(year).substring(2, 4));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Blocking descendant focus keeps the picker's inner fields from taking focus, so
                // the date is set by scrolling rather than typed text.
                datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                datePickerDialog.show();
                // Capping the range at the current instant stops future dates from being chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                // Logs the current time in milliseconds under the "date" tag at error level.
                Log.e("date", "" + System.currentTimeMillis());

                // Only dates within the last year can be picked
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -1);
                datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());

            }
        });
        img_dates.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the same dialog as the text field, with the same MM/dd/yy output and
                // one-year range, but without the focus blocking.
                calendar = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(Missing_Credit_Four.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String mont = String.valueOf(monthOfYear + 1);
                        String dat = String.valueOf(dayOfMonth);
                        if (mont.length() == 1) {
                            mont = "0" + mont;
                        }
                        if (dat.length() == 1) {
                            dat = "0" + dat;
                        }
                        edt_dat.setText(mont + "/" + dat + "/" + String.valueOf(year).substring(2, 4));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                Log.e("date", "" + System.currentTimeMillis());
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -1);
                datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());

            }
        });

        btn_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View paramView)
            {
            	
            	// Any non-empty text goes ahead; its format is checked only by the parse below.
            	if (edt_dat.getText().toString().length() != 0) 
                {
            		Constants.miss_4_str = edt_dat.getText().toString();
            		// cons_miss_4_str keeps the display form, while miss_4_str is overwritten with
            		// the converted value inside the try.
            		Constants.cons_miss_4_str = edt_dat.getText().toString();
            		try
            		{
	                SimpleDateFormat sdf_1 = new SimpleDateFormat("MM/dd/yy", Locale.US);
	                // SimpleDateFormat maps the two-digit yy into a century window around the
	                // current date, so the picker's output regains a four-digit year. "03/05/"
	                // plus yy becomes the full year, then "-03-05 12:00:00".
	                Date date = sdf_1.parse(Constants.miss_4_str);
	                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	                Constants.miss_4_str = sdf.format(date);
	                Constants.miss_4_str = Constants.miss_4_str + " 12:00:00";
            		}
            		catch (Exception e)
            		{
            		// On a parse failure, miss_4_str is left holding the raw MM/dd/yy text and the
            		// flow still moves on.
            		e.printStackTrace();
            		}
            		// This screen finishes before Missing_Credit_Five starts. CLEAR_TOP also
            		// removes any activities above an existing Missing_Credit_Five in the task.
            		finish();
            		Intent intent = new Intent(Missing_Credit_Four.this, Missing_Credit_Five.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            	}
            	else if (edt_dat.getText().toString().length() == 0) {
					// Empty text shows an error alert whose Ok button only closes the dialog.
					alertDialog = new AlertDialog.Builder(Missing_Credit_Four.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Please Enter the date");
					alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
                        }
					});

					alertDialog.show();
				} 
                else 
                {
					alertDialog = new AlertDialog.Builder(Missing_Credit_Four.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Enter the date");
					alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
                        }
					});
					alertDialog.show();
				}
                
            }
        });
        btn_prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                finish();
                // Previous leaves the same way as next: this screen finishes and Ms_En_Three is
                // brought forward with CLEAR_TOP.
                Intent intent = new Intent(Missing_Credit_Four.this, Ms_En_Three.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        TextView txt_evb = (TextView) findViewById(R.id.txt_evb);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        TextView txt_mem = (TextView) findViewById(R.id.txt_mem);
        // Appends the member values held in HomePage's static fields to the label text already set
        // by the layout.
        txt_mem.append(" " + HomePage.MEMBER_SINCE);
        txt_evb.append(" " + HomePage.EV_BALANCE);
        txt_name.setText("hi, " + HomePage.FIRST_NAME);

        ImageView cls = (ImageView) findViewById(R.id.txt_cls);
        cls.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Close leaves the flow for Missing_Credit without CLEAR_TOP.
                Intent ms = new Intent(Missing_Credit_Four.this, Missing_Credit.class);
                startActivity(ms);
            }
        });

        ImageView img_1 = (ImageView) findViewById(R.id.imageView1);
        ImageView img_2 = (ImageView) findViewById(R.id.imageView2);
        ImageView img_3 = (ImageView) findViewById(R.id.imageView3);
        ImageView img_4 = (ImageView) findViewById(R.id.imageView4);
        ImageView img_5 = (ImageView) findViewById(R.id.imageView5);

        // The bottom-bar icons open their screens on top without finishing this one, so back
        // returns here with the field's text intact.
        img_1.setOnClickListener(new OnClickListener() {


            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit_Four.this, RewardCard.class));
            }
        });
        img_2.setOnClickListener(new OnClickListener() {


            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit_Four.this, EarnedReward.class));
            }
        });
        img_3.setOnClickListener(new OnClickListener() {


            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit_Four.this, StoreLocator.class));
            }
        });
        img_4.setOnClickListener(new OnClickListener() {


            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit_Four.this, ShopNow.class));
            }
        });
        img_5.setOnClickListener(new OnClickListener() {


            public void onClick(View v) {
                startActivity(new Intent(Missing_Credit_Four.this, Preference.class));
            }
        });
        final Button homebtn = (Button) findViewById(R.id.homebtn);
        homebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Home finishes this screen before opening HomePage, so it is not kept on the back
                // stack.
                finish();
                Intent hme_in_us = new Intent(Missing_Credit_Four.this, HomePage.class);
                startActivity(hme_in_us);
            }
        });

    }
}
