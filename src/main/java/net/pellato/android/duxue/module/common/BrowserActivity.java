/*
 * In-app browser that hosts a WebView and is started with the intent extras "url", "type" and
 * "is_share". onCreate reads the extras, bindViews shapes the toolbar for the chosen mode,
 * setListeners wires the buttons and then configures the WebView, and the first URL is loaded,
 * with an accessToken header added when it points at the app's own server. BrowserWebViewClient
 * routes every link: web-scheme links load in place, tel links open the dialer and other schemes
 * go to outside apps. After each page it injects a script that reports the page's meta description
 * and share icon back through GetShareDataInterface. currentUrl, hasError and shareReady are
 * shared by the web clients and the buttons: retry and refresh reload currentUrl, and sharing only
 * acts once a page has reported a description.
 */
package net.pellato.android.duxue.module.common;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.TextUtil;
import com.orhanobut.logger.Logger;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.config.AppConfig;

/**
 * In-app web browser
 * Can be invoked by sending an intent with specified url
 */
public class BrowserActivity extends BaseActivity {

	/**
	 * Default mode shows the menu button and bottom navigation bar, and the top back button closes
	 * the activity.
	 */
	public static final int TYPE_DEFAULT = 0x01;
	/**
	 * Embedded mode hides the menu and bottom bar, shows a close button and the share button when
	 * requested, and makes the top back button walk the page history first.
	 */
	public static final int TYPE_EMBEDDED = 0x02;
	private static final String TAG = BrowserActivity.class.getSimpleName();
	private RelativeLayout errorView;
	private ProgressBar progressBar;
	private WebView webView;
	private int mode = TYPE_DEFAULT;// default: 1
	private WebChromeClient.CustomViewCallback customViewCallback;
	private View customView;

	private ImageView goBackButton;
	private ImageView goForwardButton;
	private ImageView backButton;

	private String initialUrl;
	private String currentUrl; // the url being requested by WebView
	private ConnectivityManager connectivityManager;
	private ImageView refreshButton;
	private boolean hasError;
	private TextView titleView;
	private String shareDescription;
	private RelativeLayout addressBar;
	private EditText addressEdit;
	private ImageView goButton;
	private ImageView shareButton;
	private String shareIconUrl;
	/**
	 * Set by the injected script's callback once a description is found, and reset when a link
	 * loads a new page in place.
	 */
	private boolean shareReady = false;
	private boolean unusedFlag;
	private PopupWindow menuPopup;
	private ImageView closeButton;
	private boolean isShare;
	private String pageTitle;
	private String[] pendingUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_browser);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("url")) {
			if (intent.hasExtra("url")) {
				currentUrl = intent.getStringExtra("url");
				initialUrl = currentUrl;
			}

			Logger.d("intent.getIntExtra(Constant.ARG.KEY.TYPE, 0): " + intent.getIntExtra("type", 0));
			// Any positive "type" extra is used as the mode exactly as given; a missing or zero
			// value keeps TYPE_DEFAULT.
			if (intent.getIntExtra("type", 0) > 0) {
				mode = intent.getIntExtra("type", TYPE_EMBEDDED);
			}
			isShare = intent.getBooleanExtra("is_share", false);
			Logger.d("mType: " + mode + ", isShare: " + isShare);
			Logger.d("初始URL：" + initialUrl);
		}
		// Initialize
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		CookieSyncManager.createInstance(this).startSync();
		// Bind Views
		bindViews();
		// setListeners uses the views bound just above and ends by configuring the WebView, so
		// both must run before the first load below.
		setListeners();

		// URLs of the app's own server are loaded with the access token header
		if (isAppServerUrl(currentUrl)) {
			Map<String, String> extraHeaders = new HashMap<>();
			extraHeaders.put("accessToken", Common.getInstance().getAccessToken());
			webView.loadUrl(currentUrl, extraHeaders);
		} else {
			webView.loadUrl(currentUrl);
		}
	}

	/**
	 * A URL counts as the app's server only if it begins with the configured base URL and also
	 * parses to the same host, compared case-insensitively, and the same port. The second check
	 * rejects a URL that merely shares the base as a text prefix but names a different host; a
	 * null URL or an empty base gives false.
	 */
	private boolean isAppServerUrl(String url) {
		String baseUrl = AppConfig.getInstance().getBaseUrl();
		if (url == null || TextUtils.isEmpty(baseUrl) || !url.startsWith(baseUrl)) {
			return false;
		}
		Uri base = Uri.parse(baseUrl);
		Uri target = Uri.parse(url);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	/**
	 * Records the target in currentUrl so retry, refresh and share all use it; a null or empty URL
	 * is ignored, and this path never adds the access token header.
	 */
	private void loadUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			currentUrl = url;
			webView.loadUrl(url);
		}
	}

	/**
	 * Bind Views
	 */
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.ib_browser_back);
		closeButton = (ImageView) findViewById(R.id.iv_browser_close);
		titleView = (TextView) findViewById(R.id.tv_top_bar_title);
		refreshButton = (ImageView) findViewById(R.id.ib_browser_refresh);
		webView = (WebView) findViewById(R.id.wv_browser);
		progressBar = (ProgressBar) findViewById(R.id.pb_browser);
		errorView = (RelativeLayout) findViewById(R.id.rl_browser_error);
		goBackButton = (ImageView) findViewById(R.id.ib_browser_go_back);
		goForwardButton = (ImageView) findViewById(R.id.ib_browser_go_forward);
		addressBar = (RelativeLayout) findViewById(R.id.rl_browser_address_bar);
		addressEdit = (EditText) findViewById(R.id.et_browser_address);
		goButton = (ImageView) findViewById(R.id.iv_browser_go);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		// Embedded mode shows the share button only when the intent asked for it.
		if (mode == TYPE_EMBEDDED) {
			if (isShare) {
				shareButton.setVisibility(View.VISIBLE);
			}

			findViewById(R.id.iv_top_bar_menu).setVisibility(View.GONE);
			findViewById(R.id.rl_browser_bottom_bar).setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
		} else {
			// Only default mode gets the menu popup.
			findViewById(R.id.iv_top_bar_menu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {showMenu();
				}
			});
		}

	}

	private void setListeners() {
		goBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		goForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		// Tapping the error overlay retries currentUrl; clearing hasError first lets
		// onProgressChanged hide the overlay once the new load reports progress.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasError) {
					hasError = false;
				}
				loadUrl(currentUrl);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareReady) {
					// Share web content
					ShareUtil.showShareDialog(BrowserActivity.this, pageTitle, shareDescription, shareIconUrl, currentUrl, null);
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In default mode the back button closes the activity even when there is history
				// to go back to.
				if (mode == TYPE_EMBEDDED && webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasError) {
					hasError = false;
				}
				loadUrl(currentUrl);
			}
		});

		// A maximum of 100 matches the 0 to 100 progress values that WebChromeClient reports.
		progressBar.setMax(100);
		setProgressVisible(false);

		// Both history buttons stay disabled until onPageFinished checks whether the WebView can
		// go back or forward.
		goBackButton.setEnabled(false);
		goForwardButton.setEnabled(false);

		setupWebView();
	}

	@SuppressLint ({"SetJavaScriptEnabled", "NewApi"}) private void setupWebView() {

		WebSettings webSettings = webView.getSettings();
		// Set WebView Settings
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);

		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

		// The name "getShareData" must match the object that the script injected in onPageFinished
		// calls.
		webView.addJavascriptInterface(new GetShareDataInterface(), "getShareData");
		webView.setWebViewClient(new BrowserWebViewClient());
		webView.setWebChromeClient(new BrowserWebChromeClient());
		webView.setDownloadListener(new BrowserDownLoadListener());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The hardware back key walks the WebView history before falling back to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void setProgressVisible(boolean visible) {
		// Visibility is only set when it would change.
		if (visible && progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (!visible && progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void updateProgress(int newProgress) {
		progressBar.setProgress(newProgress);
		// The bar stays visible while a page reports less than 100 and is hidden at 100.
		if (newProgress < 100) {
			setProgressVisible(true);
		} else {
			setProgressVisible(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	private class BrowserWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			errorView.setVisibility(View.VISIBLE);
			hasError = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			currentUrl = url;

			if (hasError) {
				hasError = false;
			}

			// If it is a Phone Call action
			if (url.startsWith("tel:")) {
				if (url.startsWith("tel://")) {
					Uri uri = Uri.parse("tel:" + url.split("//")[1]);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			} else if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")
					|| url.startsWith("about:") || url.startsWith("data:")) {
				// Web-scheme links load in this WebView, and shareReady is cleared because the
				// stored description belongs to the previous page.
				loadUrl(url);
				shareReady = false;
			} else {
				try {
					// "intent:" URIs are parsed into intents, and any other scheme becomes a VIEW
					// intent on the URL. The browsable category is added and the component and
					// selector are cleared, so the intent resolves by action and data rather than
					// by a named target. A parse failure or a missing handler is only logged.
					Intent intent = url.startsWith("intent:")
							? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
							: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
				} catch (URISyntaxException | ActivityNotFoundException e) {
					Logger.d("No handler for url: " + url);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			goBackButton.setEnabled(webView.canGoBack());
			goForwardButton.setEnabled(webView.canGoForward());

			connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			CookieManager.getInstance();
			// Inject JS to read the share description and icon from the page's meta tags
			view.loadUrl("javascript:(function(){var d=document.querySelector('meta[name=\"description\"]'),i=document.querySelector('meta[name=\"share_icon\"]');" + "window.getShareData.onGetShareData(d?d.getAttribute('content'):null, i?i.getAttribute('content'):null);})();");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}

	private class BrowserWebChromeClient extends WebChromeClient {

		/**
		 * Read when the client is built in setupWebView, after bindViews has found the WebView;
		 * custom views are attached to this parent.
		 */
		ViewGroup parentView = (ViewGroup) webView.getParent();

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleView.setText(title);
			pageTitle = title;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (!hasError && errorView.getVisibility() == View.VISIBLE) {
				errorView.setVisibility(View.GONE);
			}
			updateProgress(newProgress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Show the custom (fullscreen) view in place of the WebView
			webView.setVisibility(View.GONE);

			// Only one custom view is shown at a time; a second request is dismissed at once
			// through its own callback.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			parentView.addView(view);
			customView = view;
			customViewCallback = callback;
			parentView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			// Reverses onShowCustomView by removing the custom view, notifying its callback and
			// showing the WebView again.
			if (customView != null) {
				customView.setVisibility(View.GONE);
				parentView.removeView(customView);
				customView = null;
				customViewCallback.onCustomViewHidden();

				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// The user's answer goes to the callback with retain set to false, so the choice is
			// not remembered for later requests from the origin.
			new AlertDialog.Builder(BrowserActivity.this)
					.setMessage(getString(R.string.allow_location, origin))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	private class BrowserDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to an outside app as a VIEW intent on the URL; if no app can
			// handle it, the request is only logged.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Logger.d("No handler for download: " + url);
			}
		}
	}

	/**
	 * JavaScript Interface for fetching extra information embedded in web page
	 */
	private class GetShareDataInterface {
		@JavascriptInterface
		public void onGetShareData(String shareData, String shareIcon) {
			Logger.d("shareData : " + shareData + "\nshareIcon : " + shareIcon);
			if (shareData != null) {
				shareDescription = shareData;
				shareIconUrl = shareIcon;
				shareReady = true;
			}
		}
	}


	/**
	 * Both menu actions work on initialUrl, the page the activity was opened with, not on the page
	 * shown now. The menu content is inflated again on each call, while the popup itself is
	 * created once and reused.
	 */
	private void showMenu() {
		View view = View.inflate(getApplicationContext(), R.layout.view_menu_browser, null);

		view.findViewById(R.id.tv_copy_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextUtil.copy(initialUrl, BrowserActivity.this);
				Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_LONG).show();
				menuPopup.dismiss();
			}
		});

		view.findViewById(R.id.tv_open_in_browser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse(initialUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				menuPopup.dismiss();
			}
		});

		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

		if (menuPopup == null) {
			menuPopup = new PopupWindow(this);
			menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			menuPopup.setFocusable(true);
			menuPopup.setOutsideTouchable(true);
		}

		menuPopup.setContentView(view);
		menuPopup.showAsDropDown(findViewById(R.id.iv_top_bar_menu));
		menuPopup.update();
	}

}
