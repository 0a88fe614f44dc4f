/*
 * A WebView with the three standard view constructors, so it can be built in code or from XML; it
 * adds no behavior of its own.
 */
package com.renvenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 文章详情的 WebView
 */
public class MyScrollWebView extends WebView {

	public MyScrollWebView(Context context) {
		super(context);
	}

	public MyScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
