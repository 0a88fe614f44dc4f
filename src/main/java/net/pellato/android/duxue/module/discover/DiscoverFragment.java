/*
 * Shows a web page from the configured base URL inside a cached view, sending the stored access
 * token as a request header, and reloads it every time the fragment's view is created. The WebView
 * never navigates on its own: each link tapped inside it is opened in BrowserActivity instead. The
 * client callbacks share the hasError flag so that the error view stays visible after a failed
 * load and is hidden once a later load succeeds. Tapping the error view retries, tapping the
 * header opens MineActivity, and onResume refreshes the avatar image.
 */
package net.pellato.android.duxue.module.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.mine.MineActivity;

public class DiscoverFragment extends Fragment {

    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private View errorView;
    private boolean hasError;
    private ImageView avatarView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built once per fragment instance and reused when the view is recreated.
        if (rootView == null) {
            initViews();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so it is detached from the old container before being
        // returned; otherwise adding it again would throw IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }

        //load page again each time the view is created
        loadPage();
        return rootView;
    }

    private void loadPage() {
        // The token is read on every load, so a retry or a recreated view sends the current value;
        // only this top-level request carries the header.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", Common.getInstance().getAccessToken());
        webView.loadUrl(url, map);
    }

    private void initViews() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_find, null);
        errorView = rootView.findViewById(R.id.rl_browser_error);

        webView = (WebView) rootView.findViewById(R.id.wv_browser);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_browser);
        // The URL is fixed when the views are built.
        url = AppConfig.getInstance().getBaseUrl() + "api/square/index.shtml";
        avatarView = (ImageView) rootView.findViewById(R.id.iv_header);
        rootView.findViewById(R.id.rl_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineActivity.class);
                startActivity(intent);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });

        initWebSettings();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a login or logout made in MineActivity shows on return; the
        // default avatar covers the logged-out case.
        if (Common.getInstance().getCurrentUser() != null) {
            ImageUtil.loadImage(getActivity(), avatarView,
                    Common.getInstance().getCurrentUser().getAvatar().getSmall(), R.drawable.df_avatar);
        } else {
            avatarView.setImageResource(R.drawable.df_avatar);
        }
        super.onResume();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);

        webView.setWebViewClient(new BrowserWebViewClient());
    }

    private class BrowserWebViewClient extends WebViewClient {
        /**
         * Returning true for every URL stops the WebView from navigating; non-empty URLs go to
         * BrowserActivity in embedded mode and empty ones are dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //强制跳转
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", BrowserActivity.TYPE_EMBEDDED);
                startActivity(intent);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Callbacks run in the order started, error, finished, so resetting the flag here lets
            // a successful retry hide the error view in onPageFinished.
            hasError = false;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished also fires after a failed load; the flag keeps the error view up in
            // that case.
            if (!hasError) {
                errorView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hasError = true;
            errorView.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to the default WebViewClient handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
