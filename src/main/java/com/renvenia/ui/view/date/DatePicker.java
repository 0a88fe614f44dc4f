/*
 * Year, month and day wheels side by side, starting at today. The year runs from 1900 to 2100, and
 * the month wheel holds Calendar's 0-based value while showing 1 to 12. Any change of year or
 * month calls updateDayRange, so the day maximum follows that month's length. getmCalendar and
 * getDate build the picked date from the three current values.
 */
package com.renvenia.ui.view.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 年月日选择器; 月份和 Calendar 一样从 0 开始, 显示为 1 到 12
 */
public class DatePicker extends LinearLayout {

	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		Calendar now = Calendar.getInstance();

		yearPicker = new NumberPicker(context);
		yearPicker.setMinValue(1900);
		yearPicker.setMaxValue(2100);
		yearPicker.setValue(now.get(Calendar.YEAR));

		monthPicker = new NumberPicker(context);
		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(11);
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = String.valueOf(i + 1);
		}
		monthPicker.setDisplayedValues(months);
		monthPicker.setValue(now.get(Calendar.MONTH));

		dayPicker = new NumberPicker(context);
		dayPicker.setMinValue(1);
		// The day range is set before today's day is applied, because setValue keeps values inside
		// the current range.
		updateDayRange();
		dayPicker.setValue(now.get(Calendar.DAY_OF_MONTH));

		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		yearPicker.setOnValueChangedListener(listener);
		monthPicker.setOnValueChangedListener(listener);

		addView(yearPicker);
		addView(monthPicker);
		addView(dayPicker);
	}

	/** 当月天数 */
	private void updateDayRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Day 1 of the picked month yields its length. For example, month value 1 (February) gives
		// 29 in a leap year and 28 otherwise. A lower maximum pulls a larger day value down to it.
		calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public NumberPicker getYearPicker() {
		return yearPicker;
	}

	public NumberPicker getMonthPicker() {
		return monthPicker;
	}

	public NumberPicker getDayPicker() {
		return dayPicker;
	}

	public int getYear() {
		return yearPicker.getValue();
	}

	public int getMonth() {
		return monthPicker.getValue();
	}

	public int getDay() {
		return dayPicker.getValue();
	}

	/** 所选日期的零点 */
	public Calendar getmCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), getMonth(), getDay());
		return calendar;
	}

	/** yyyy-MM-dd */
	public String getDate() {
		// The fixed locale keeps the text the same whatever the device locale is. The month prints
		// as value + 1, so month value 0 shows as 01.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(getmCalendar().getTime());
	}
}
