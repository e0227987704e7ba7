/*
 * Attaches itself as the field's click listener. Each tap opens a DatePickerDialog at the date
 * already in the field, or at today when the text does not parse. onDateSet writes the chosen day
 * back in the same format, so the next tap starts from it.
 */
package com.dravolor.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Makes a tap on the field open a date picker that writes the chosen day as "yyyy-MM-dd". */
public class Getdate implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private final Activity activity;
	private final EditText editText;

	public Getdate(Activity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
		editText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(editText.getText().toString()));
		} catch (ParseException e) {
			// empty or other text: start from today
		}
		new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// DatePicker months are zero-based like Calendar's and pass straight through. The current
		// time of day stays in c, but the date-only format drops it.
		c.set(year, month, day);
		editText.setText(format.format(c.getTime()));
	}
}
