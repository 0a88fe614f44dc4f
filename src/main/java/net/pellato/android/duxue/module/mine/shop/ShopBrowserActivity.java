/*
 * Shows a web page in a full-screen WebView, taking the URL from the intent extra that start()
 * sets. onCreate first binds the header views and then configures the WebView. That setup reads
 * the URL, applies cache, storage and zoom settings, and installs a title listener and a
 * navigation listener that toggles the finish button. It then sets a cookie for the URL and loads
 * it. Both the on-screen back button and the hardware back key step back through WebView history
 * before closing the activity. onResume reloads the current page unless the skipReload flag is
 * set.
 */
package net.pellato.android.duxue.module.mine.shop;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.renvenia.russula.R;
import com.orhanobut.logger.Logger;

import java.util.Date;

public class ShopBrowserActivity extends FragmentActivity {

    /**
     * Intent extra key under which start() stores the URL and setupWebView reads it back.
     */
    private static final String EXTRA_URL_KEY = "URL";


    private WebView webView;
    private ImageView finishButton;

    private String url;
    /**
     * One-shot flag read in onResume: when true, the next resume skips the reload and resets the
     * flag to false.
     */
    private boolean skipReload;
    private TextView titleView;

    /**
     * Builds an explicit intent carrying the URL under EXTRA_URL_KEY and launches the activity
     * from the given context.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ShopBrowserActivity.class);
        intent.putExtra(EXTRA_URL_KEY, url);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_browser);
        initViews();
        setupWebView();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        ImageView backButton = (ImageView) findViewById(R.id.back);
        // Walks back through WebView history and closes the activity only when no earlier page
        // remains, matching onKeyDown's handling of the hardware back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        finishButton = (ImageView) findViewById(R.id.finish);
        // Closes the activity at once, whatever the history; shouldOverrideUrlLoading decides
        // whether this button is visible.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
    }


    /**
     * 兼容性启用zoom
     */
    private void enableZoomControls() {
        // Path used before Honeycomb: it enables built-in zoom, then gets the zoom buttons
        // controller by reflection and hides its controls. Any reflection failure, such as a
        // missing method, is printed and ignored, which leaves built-in zoom enabled with its
        // buttons shown.
        try {
            webView.getSettings().setBuiltInZoomControls(true);
            ZoomButtonsController controller = (ZoomButtonsController) Class.forName("android.webkit.WebView")
                    .getMethod("getZoomButtonsController").invoke(webView);
            controller.getZoomControls().setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True until shouldOverrideUrlLoading runs once; that first call only clears the flag and
     * leaves the finish button as it is.
     */
    private boolean firstLoad = true;


    @SuppressWarnings("deprecation")
    private void setupWebView() {

        // Kept in a field because the WebViewClient compares later navigations against it and
        // setCookies scopes the cookie to it.
        url = getIntent().getStringExtra(EXTRA_URL_KEY);

        Logger.d("url: " + url);

        // 设置可以支持缩放
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // 设置使用够执行JS脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置支持javascript localStorage
        webView.getSettings().setDomStorageEnabled(true);
        // 设置缓存机制
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        // 设置缓存路径
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCachePath);
        // 设置文件访问
        webView.getSettings().setAllowFileAccess(true);
        // 设置开启离线缓存
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置启用数据库
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(appCachePath);


        // Built-in zoom was switched off above. From Honeycomb on it is switched back on with the
        // on-screen buttons hidden through setDisplayZoomControls(false); older versions go
        // through enableZoomControls instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            // 兼容性
            enableZoomControls();
        }




        // Copies each page title into the header; null or empty titles are skipped, so the
        // previous title stays.
        final WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);



        // After the first intercepted navigation, the finish button hides when the target equals
        // the starting URL and shows otherwise. The check is exact string equality, so a trailing
        // slash or a different query counts as another page. Returning false lets the WebView load
        // the URL itself.
        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!firstLoad) {
                    if (url.equals(ShopBrowserActivity.this.url)) {
                        finishButton.setVisibility(View.GONE);
                    } else {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    firstLoad = false;
                }
                return false;// 返回false
            }
        };

        webView.setWebViewClient(webViewClient);





        // The cookie is set before loadUrl so that the first request already carries it.
        setCookies();
        webView.loadUrl(url);
        webView.requestFocus();
    }

    /**
     * createInstance must run before CookieSyncManager.getInstance is used at the end. Session
     * cookies are cleared, then one cookie is added for the page URL. Its expiry is now plus
     * 48*60*60*1000 = 172,800,000 ms, which is 48 hours, appended in GMT form after "expires=".
     * The final sync flushes the cookie store.
     */
    private void setCookies() {
        CookieSyncManager.createInstance(this);

        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);

        instance.removeSessionCookie();

        String cookieValue = "isTitleHiden=true;domain=store.example;path=/;expires=";
        Date expireDate = new Date(System.currentTimeMillis() +
                (48 * 60 * 60 * 1000));
        cookieValue += expireDate.toGMTString();
        instance.setCookie(url, cookieValue);

        CookieSyncManager.getInstance().sync();
    }


    @Override
    @TargetApi(11)
    protected void onResume() {
        // Unless skipReload is set, every resume, including the one right after onCreate, reloads
        // whatever URL the WebView reports as current. A set flag suppresses exactly one reload.
        webView.onResume();

        if (!skipReload) {

            webView.loadUrl(webView.getUrl());
        } else {
            skipReload = false;
        }
        super.onResume();
    }


    @Override
    @TargetApi(11)
    protected void onPause() {
        // Pauses WebView processing while the activity is paused; onResume undoes this.
        webView.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView to free its resources before the activity is torn down.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Consumes only the back key's down event, and only while history exists. Otherwise
        // default handling applies, which for back closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }



}
