/*
 * Shows the splash screen, fetches startup configuration and then routes the user to the guide
 * pages, login or the main screen. onCreate applies the saved language and background, then
 * loadStartupData gets an access token if needed and the app commons, which handleAppCommons uses
 * to store a key, offer an update and refresh the user config. Each success or failure path ends
 * in scheduleNavigation, which waits out the rest of the splash delay on the shared handler before
 * showGuideRunnable shows the guide or calls navigateNext. Because the cached-config runnable and
 * the network callbacks can both schedule navigation, navigateNext's isFinishing guard lets only
 * the first one act.
 */
package net.pellato.android.duxue.module.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.easemob.chat.EMChat;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.PreferenceUtils;
import com.renvenia.widget.AppUpdateDialog;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.ApiAccessAuthorizeRequest;
import net.pellato.android.duxue.entity.request.ApiAppCommonsRequest;
import net.pellato.android.duxue.entity.request.ApiUsersConfigRequest;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.ApiAppCommonsResponse;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;
import net.pellato.android.duxue.entity.response.ApiUsersSignInResponse;
import net.pellato.android.duxue.module.launch.adapter.GuidePageAdapter;
import net.pellato.android.duxue.module.main.MainActivity;

public class SplashActivity extends BaseActivity implements AppUpdateDialog.OnCheckListener, GuidePageAdapter.OnPageClickListener {
    private static final String LOG_TAG = SplashActivity.class.getSimpleName();
    /**
     * Minimum splash time in milliseconds, counted from startTime set in loadStartupData.
     */
    private int splashDelay = 3000;
    private long startTime;
    /**
     * Runs both runnables on the main thread; onDestroy clears everything pending on it.
     */
    private Handler handler = new Handler();
    private Context context;
    private ImageView bgImage;
    private SharedPreferences sharedPreferences;
    private ViewPager guidePager;
    /**
     * Three pages, so index 2 is the only page whose click moves on.
     */
    private int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private AlertDialog updateDialog;
    /**
     * 0 means no update dialog has been shown yet; otherwise it holds the version code last
     * offered, so a repeated response for the same version opens no second dialog.
     */
    private int shownUpdateVersion = 0;

    /**
     * The guide flag defaults to true, so a first launch shows the pager. While the pager is
     * visible nothing else navigates until onPageClick on the last page.
     */
    Runnable showGuideRunnable = new Runnable() {
        @Override
        public void run() {
            if (PreferenceUtils.getBoolean(SplashActivity.this, "is_show_guide_page" + Common.getInstance().getPreferenceKeySuffix(), true)) {
                guidePager.setVisibility(View.VISIBLE);
            } else {
                navigateNext();
            }

        }
    };
    /**
     * Fallback fired after the full splash delay: with both a cached commons response and a token
     * it replays handleAppCommons, and otherwise it does nothing.
     */
    Runnable cachedConfigRunnable = new Runnable() {
        @Override
        public void run() {
            if (CacheUtil.getAppCommons() != null && Common.getInstance().getAccessToken() != null) {
                ApiAppCommonsResponse response = CacheUtil.getAppCommons();
                handleAppCommons(response, Common.getInstance().getAccessToken());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置多语言
        ThemeUtils.applyTheme(this);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // 1 selects Chinese, 2 English, and any other value the device default. It is applied
        // before setContentView, so the layout inflates in the chosen language.
        int langAlt = PreferencesUtil.getInt("language", 0);
        switch (langAlt) {
            case 1:
                configuration.locale = Locale.CHINESE;
                break;
            case 2:
                configuration.locale = Locale.ENGLISH;// 英文
                break;
            default:
                configuration.locale = Locale.getDefault();
                break;
        }
        resources.updateConfiguration(configuration, dm);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_welcome);
        context = this;
        bgImage = (ImageView) findViewById(R.id.bg_welcome);
        // An empty "splash_url" preference shows the bundled drawable; otherwise it is loaded with
        // the same drawable as placeholder.
        String backgroundUrl = PreferenceUtils.getString(this, "splash_url", "");
        if (TextUtils.isEmpty(backgroundUrl)) {
            bgImage.setImageResource(R.drawable.bg_splash_child);
        } else {
            ImageUtil.loadImage(this, bgImage, backgroundUrl, R.drawable.bg_splash_child);
        }

        // Runs before guidePager is assigned. The pager is only touched from handler callbacks,
        // which run after onCreate returns.
        loadStartupData();
        LogUtil.error(LOG_TAG, "Common.getInstance().isLoggedIn(): " + Common.getInstance().isLoggedIn());
        guidePager = (ViewPager) findViewById(R.id.vp_guide);
        GuidePageAdapter adapter = new GuidePageAdapter(this, guideImages, this);
        guidePager.setAdapter(adapter);
    }

    private void scheduleNavigation() {
        long timeTaken = System.currentTimeMillis() - startTime;
        // Waits out the rest of the splash delay: 1200 ms after start it posts with 1800 ms, and
        // after 3500 ms it posts with 0.
        handler.postDelayed(showGuideRunnable, timeTaken > splashDelay ? 0 : splashDelay - timeTaken);
    }

    private void navigateNext() {
        if (isFinishing()) return; // 缓存配置和网络配置各排了一次跳转，只走一次
        //判断是否登录
        if (!Common.getInstance().isLoggedIn()) {
            LogUtil.error(LOG_TAG, "goToActivity(LoginActivity.class)");
            startActivityAndFinish(LoginActivity.class);
        } else {
            // A logged-in user also gets a chat login if the chat SDK is not already logged in,
            // then enters through enterWithCredentials.
            if (!EMChat.getInstance().isLoggedIn()) {
                LoginActivity.loginChat();
            }
            enterWithCredentials(AppConfig.getInstance().getClientId(), AppConfig.getInstance().getClientSecret());
        }
    }

    private void loadStartupData() {
        startTime = System.currentTimeMillis();
        // Posted before any request, so the cached fallback is armed even if the network never
        // answers.
        handler.postDelayed(cachedConfigRunnable, splashDelay);
        // Without a token, the app first authorizes with its client id and secret. Success stores
        // the token and fetches the commons; an error goes straight to navigation, and a null
        // response ends this chain.
        if (Common.getInstance().getAccessToken() == null) {
            ApiAccessAuthorizeRequest req = new ApiAccessAuthorizeRequest(AppConfig.getInstance().getClientId(), AppConfig.getInstance().getClientSecret(),
                    null, null, new ResponseAdapter<ApiUsersSignInResponse>() {
                @Override
                public void onResponse(ApiUsersSignInResponse response) {
                    if (response != null) {
                        Common.getInstance().setAccessToken(response.getOauthToken());
                        fetchAppCommons(response.getOauthToken().getOauthToken());
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    scheduleNavigation();
                }
            });
            req.setShouldCache(false);
            VolleyUtil.addRequest(req, LOG_TAG);
        } else {
            fetchAppCommons(Common.getInstance().getAccessToken());
        }
    }

    /**
     * On error, the cached commons are replayed when present; otherwise navigation is scheduled
     * without them.
     */
    private void fetchAppCommons(final String accessToken) {
        final ApiAppCommonsRequest req = new ApiAppCommonsRequest(accessToken, new ResponseAdapter<ApiAppCommonsResponse>() {
            @Override
            public void onResponse(ApiAppCommonsResponse response) {
                handleAppCommons(response, accessToken);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if (CacheUtil.getAppCommons() != null) {
                    ApiAppCommonsResponse response = CacheUtil.getAppCommons();
                    handleAppCommons(response, Common.getInstance().getAccessToken());
                } else {
                    scheduleNavigation();
                }
            }
        });
        req.setShouldCache(true);
        VolleyUtil.addRequest(req, LOG_TAG);
    }

    private void handleAppCommons(ApiAppCommonsResponse response, String accessToken) {
        // The key is stored, decoded, only when the response has both a version block and a key.
        if (response != null && response.getVersion() != null && response.getKey() != null) {
            PreferencesUtil.putString("key", StringUtils.decodeKey(response.getKey()));
        }
        // Update handling starts only when the server's version code is higher than the installed
        // one.
        if (response != null && response.getVersion() != null && response.getVersion().getAndroidVersionCode() > BaseInfoUtil.getVersionCode()) {
            String downloadLink = response.getVersion().getAndroidDownloadUrl();
            AppUpdateDialog.Type updateType = AppUpdateDialog.Type.AUTO;
            // An update flag of 1 makes the dialog forced; any other value makes it automatic.
            if (1 == response.getVersion().getAndroidUpdate()) {
                updateType = AppUpdateDialog.Type.FORCE;
            }
            // && binds tighter than ||, so this reads: no download link, or an optional update
            // (flag 0) whose version is at or below the ignored version code. Server 42 with
            // ignored 42 and flag 0 navigates without a dialog.
            if (TextUtils.isEmpty(downloadLink)
                    || response.getVersion().getAndroidUpdate() == 0
                    && PreferenceUtils.getInt(this, "ignore_version_code", 0) >= response.getVersion().getAndroidVersionCode()) {
                scheduleNavigation();
            } else {
                // A dialog appears only for a version newer than the last one offered. If 40 was
                // shown and 42 arrives, the old dialog is closed and replaced; a second 42 changes
                // nothing.
                if (!isFinishing() && (shownUpdateVersion == 0
                        || shownUpdateVersion != 0 && shownUpdateVersion < response.getVersion().getAndroidVersionCode())) {
                    if (updateDialog != null && updateDialog.isShowing())
                        updateDialog.dismiss();
                    updateDialog = AppUpdateDialog.showUpdateDialog(this, updateType, true, response.getVersion().getAndroidVersionCode(),
                            response.getVersion().getAndroidVersion(), response.getVersion().getAndroidChangelog(), downloadLink, this);
                    shownUpdateVersion = response.getVersion().getAndroidVersionCode();
                }
            }
        } else if (!isFinishing()) {
            scheduleNavigation();
        }

        // The user config is refreshed only for a logged-in user whose local config version is
        // null or differs from the one in this response. This runs whether or not an update dialog
        // was shown.
        if (Common.getInstance().isLoggedIn() && (AppConfig.getInstance().getConfigVersion() == null
                || AppConfig.getInstance().getConfigVersion() != null && response != null && !AppConfig.getInstance().getConfigVersion().equals(response.getConfigVersion()))) {
            String cid = AesCrypt.encryptWithStoredKey("AES_KEY_PLACEHOLDER", String.valueOf(AppConfig.getInstance().getClientId()));
            ApiUsersConfigRequest configRequest = new ApiUsersConfigRequest(accessToken, cid, Common.getInstance().getDeviceUuid(),
                    new ResponseAdapter<ApiUsersInitConfigResponse>() {
                @Override
                public void onResponse(ApiUsersInitConfigResponse response) {
                    if (response != null && response.getAccessConfigString() != null) {
                        AppConfig.getInstance().setAccessConfig(response.getAccessConfig());
                        CacheUtil.saveObject("access_config_new_" + AppConfig.getInstance().getClientId(), response);
                        applyServerConfig();
                    }
                }
            });
            configRequest.setShouldCache(false);
            VolleyUtil.addRequest(configRequest, LOG_TAG);
        }
        // The latest response is cached so the fallback runnable and fetch errors can replay it.
        CacheUtil.saveAppCommons(response);
    }


    /**
     * Same steps as in the registration screen: it needs a non-null access config, adds a trailing
     * slash to the domain, uses the default URL when the domain is null, and sets IM names only
     * when IM settings exist.
     */
    private void applyServerConfig() {
        AccessConfig accessConfig = AppConfig.getInstance().getAccessConfig();
        String imHost;
        String domain;
        domain = accessConfig.getDomain();
        if (domain != null && !domain.endsWith("/"))
            domain += "/";
        if (domain == null) {
            domain = "http://www.app-server.example/";
        }
        AppConfig.getInstance().setBaseUrl(domain);
        AppConfig.getInstance().setConfigVersion(accessConfig.getConfigVersion());
        if (accessConfig.getIm() != null) {
            imHost = accessConfig.getIm().getServerName();
            AppConfig.getInstance().setImServerName("@" + imHost);
            AppConfig.getInstance().setImConferenceServer("@dxconference." + imHost);
        }
    }

    private void startActivityAndFinish(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes both pending runnables so no navigation fires after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Glide listener that fades the image view in over 750 ms once a resource is ready. Both
     * callbacks return false, so Glide still sets the image and handles failures itself.
     */
    private class AnimateDisplayListener implements RequestListener<String, GlideDrawable> {
        private ImageView imageView;

        public AnimateDisplayListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (resource != null) {
                FadeInBitmapDisplayer.animate(imageView, 750);
            }
            return false;
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false;
        }
    }

    @Override
    public void onUpdate(AppUpdateDialog.Type type) {
        // Every non-forced dialog outcome resumes navigation; a forced update keeps the user on
        // the splash screen.
        if (type != AppUpdateDialog.Type.FORCE) {
            scheduleNavigation();
        }
    }

    @Override
    public void onSkip(AppUpdateDialog.Type type) {
        if (type != AppUpdateDialog.Type.FORCE) {
            scheduleNavigation();
        }
    }

    @Override
    public void onDismiss(AppUpdateDialog.Type type) {
        if (type != AppUpdateDialog.Type.FORCE) {
            scheduleNavigation();
        }
    }

    /**
     * 引导页点击回调，在最后一页时进入下一步
     * @param position
     */
    @Override
    public void onPageClick(int position) {
        // Only a click on the last page acts; it stores the flag under the same suffixed key that
        // showGuideRunnable reads, so the guide is not shown again.
        if (guidePager.getCurrentItem() == guideImages.length - 1) {
            PreferenceUtils.putBoolean(this, "is_show_guide_page" + Common.getInstance().getPreferenceKeySuffix(), false);
            navigateNext();
        }
    }
      /**
       * Stores the given client id and secret, then applies the saved access config the same way
       * applyServerConfig does. A logged-in user without a saved config is sent to LoginActivity
       * instead of MainActivity.
       */
      private void enterWithCredentials(String cid, String appSecret) {
        AppConfig.getInstance().setClientId(cid);
        AppConfig.getInstance().setClientSecret(appSecret);
        AccessConfig accessConfig = AppConfig.getInstance().getAccessConfig();
        if (accessConfig != null) {
            String imHost;
            String domain;
            domain = accessConfig.getDomain();
            if (domain != null && !domain.endsWith("/"))
                domain += "/";
            if (domain == null) {
                domain = "http://www.app-server.example/";
            }
                AppConfig.getInstance().setBaseUrl(domain);
            AppConfig.getInstance().setConfigVersion(accessConfig.getConfigVersion());
            if (accessConfig.getIm() != null) {
                imHost = accessConfig.getIm().getServerName();
                AppConfig.getInstance().setImServerName("@" + imHost);
                AppConfig.getInstance().setImConferenceServer("@dxconference." + imHost);
            }
            startActivityAndFinish(MainActivity.class);
        } else {
            startActivityAndFinish(LoginActivity.class);
        }
    }

}
