package com.fenvarix.chrome.pickerwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker (the platform widgets, as spinners) that keeps the chosen
 * date and time in mCalendar. Used by R.layout.date_time_dialog with the id DateTimePicker.
 */
public class DateTimePicker extends LinearLayout implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	/**
	 * The picker's own calendar; every change in either picker is written to it. Callers read it
	 * when the user confirms.
	 */
	public Calendar mCalendar;

	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		// Starts at the current date and time; the seconds and milliseconds of now are kept, since
		// the pickers never change them.
		mCalendar = Calendar.getInstance();

		// Under the Holo theme both platform pickers take their compact spinner form
		Context holo = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
		datePicker = new DatePicker(holo);
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(holo);

		addView(datePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), this);
		// setCurrentHour takes 0 to 23, whatever the 12 or 24 hour display.
		timePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
		// Attached after the initial values are set, so setting them does not call onTimeChanged.
		timePicker.setOnTimeChangedListener(this);
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only year, month and day change; the time of day stays. monthOfYear counts from 0, as
		// Calendar does.
		mCalendar.set(year, monthOfYear, dayOfMonth);
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
	}

	/**
	 * Shows the given date and time. The values are copied, so the caller's calendar only changes
	 * if it takes mCalendar back.
	 */
	public void updateDateTime(Calendar c) {
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		// Set last: the pickers' own callbacks above may have written partial values
		mCalendar.setTimeInMillis(c.getTimeInMillis());
	}

	/**
	 * Back to the current date and time.
	 */
	public void reset() {
		updateDateTime(Calendar.getInstance());
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}
}
