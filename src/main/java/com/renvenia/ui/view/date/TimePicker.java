/*
 * Hour and minute wheels that start at the current time, with the minute wheel in ten-minute
 * steps. setIs24Hour only changes the hour range, and getHourOfDay returns the raw hour value in
 * either mode.
 */
package com.renvenia.ui.view.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 时分选择器; 分钟以 10 分钟为一格, 分钟选择器的值是分钟除以 10
 */
public class TimePicker extends LinearLayout {

	private final NumberPicker hourPicker;
	private final NumberPicker minPicker;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		Calendar now = Calendar.getInstance();

		hourPicker = new NumberPicker(context);
		// This call must come after hourPicker is created, since it sets that picker's range, and
		// before setValue, which keeps values inside the range.
		setIs24Hour(true);
		hourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));

		minPicker = new NumberPicker(context);
		minPicker.setMinValue(0);
		minPicker.setMaxValue(5);
		minPicker.setDisplayedValues(new String[]{"00", "10", "20", "30", "40", "50"});
		// The current minute rounds down to its ten. For example, 37 gives value 3, shown as 30,
		// and getMinute then returns 30.
		minPicker.setValue(now.get(Calendar.MINUTE) / 10);

		addView(hourPicker);
		addView(minPicker);
	}

	/** 24 小时制为 0 到 23, 否则 1 到 12 */
	public void setIs24Hour(boolean is24Hour) {
		hourPicker.setMinValue(is24Hour ? 0 : 1);
		hourPicker.setMaxValue(is24Hour ? 23 : 12);
	}

	public NumberPicker getHourPicker() {
		return hourPicker;
	}

	public NumberPicker getMinPicker() {
		return minPicker;
	}

	public int getHourOfDay() {
		return hourPicker.getValue();
	}

	public int getMinute() {
		return minPicker.getValue() * 10;
	}
}
