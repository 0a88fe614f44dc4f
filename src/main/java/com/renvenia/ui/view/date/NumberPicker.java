/*
 * Subclass whose listener interface hands back this subclass type instead of the platform
 * NumberPicker. setOnValueChangedListener wraps the listener in a platform one and forwards each
 * change; passing null clears the listener.
 */
package com.renvenia.ui.view.date;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字选择器, 值变化时回调本类的监听
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
