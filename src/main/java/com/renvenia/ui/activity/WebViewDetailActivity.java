/*
 * Shows the web page named by the intent extra urlPath under a fixed top-bar title, with zoom and
 * wide-viewport fitting so wide pages fit the screen; links the page follows load in this same
 * WebView instead of another app.
 */
package com.renvenia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.ThemeUtils;

/**
 * 详情WebView
 */
public class WebViewDetailActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_web_view_detail);
		((TextView) findViewById(R.id.tv_top_bar_title))
				.setText(R.string.apply_now);
		String urlPath = getIntent().getStringExtra("urlPath");
		webView = (WebView) findViewById(R.id.wv_detail);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setBuiltInZoomControls(true);// 设置缩放
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);//屏幕自适应网页,使页面放大到合适完全显示
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link here and returns true, so the system does not hand it to another
				// app.
				webView.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(urlPath);
	}

	public void onAction(View v) {
		// Only the top-bar back button is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			finish();
			break;

		default:
			break;
		}
	}

}
