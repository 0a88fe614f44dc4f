/*
 * Builds the about screen: a themed launcher icon, the app name with its version, and an
 * expandable list with three rows for the introduction, update status and website. Version data is
 * applied twice: first from the cached app settings while the screen is being built, then again
 * from a network request started at the end of onCreate. applyVersionInfo rewrites the update row
 * in place and records the newer version. The group click handler reads that state to open the
 * update dialog instead of expanding the row.
 */
package com.renvenia.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.AboutListItems.AboutItem;
import com.renvenia.bean.data.AboutListItems.ID;
import net.pellato.android.duxue.config.AppConfig;
import com.renvenia.russula.R;
import com.renvenia.widget.AppUpdateDialog;
import com.renvenia.widget.AppUpdateDialog.Type;
import com.renvenia.widget.adapter.AboutListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ApiAppCommonsRequest;
import net.pellato.android.duxue.entity.response.ApiAppCommonsResponse;
import net.pellato.android.duxue.entity.response.ApiAppCommonsResponse.Version;

/**
 * 关于我们
 */
public class AboutCompanyActivity extends BaseActivity
        implements View.OnClickListener {

    private static final String TAG = AboutCompanyActivity.class.getSimpleName();

    private ImageView appIcon;
    private TextView appNameText; // 版本号

    private ExpandableListView aboutListView;

    /**
     * The rows are held in insertion order: introduction, update, website. The website loop and
     * applyVersionInfo change an item's content in place rather than replacing it.
     */
    private List<AboutItem> aboutItems = new ArrayList<AboutItem>();

    /**
     * latestVersion and hasNewVersion are only assigned together in applyVersionInfo. Once
     * hasNewVersion is true it is never reset to false while this activity lives.
     */
    private Version latestVersion;
    private boolean hasNewVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_about_company);

        appNameText = (TextView) findViewById(R.id.appname);
        appIcon = (ImageView) findViewById(R.id.imageView1);

        // The icon comes from the theme's launcherIcon attribute, so it depends on applyTheme
        // having run first.
        int icon = ThemeUtils.resolveThemeAttribute(this, R.attr.launcherIcon).resourceId;
        appIcon.setImageResource(icon);

        // For example, version name 2.1 gives the app name followed by " v2.1".
        String appFullName = getString(R.string.app_name) + " v" + Common.getInstance().getVersionName();
        appNameText.setText(appFullName);

        addAboutItem(
                new AboutItem(
                        ID.INTRO,
                        MyApplication.getInstance().getString(R.string.introduce),
                        MyApplication.getInstance().getString(R.string.app_intro)
                )
        );

        // 版本升级
        addAboutItem(new AboutItem(
                ID.UPDATE,
                MyApplication.getInstance().getString(R.string.check_updates),
                MyApplication.getInstance().getString(R.string.is_the_lastest_version)
        ));
        addAboutItem(new AboutItem(
                ID.WEBSITE,
                MyApplication.getInstance().getString(R.string.url),
                MyApplication.getInstance().getString(R.string.website_url)
        ));
        // The website row's placeholder text is replaced by the configured base URL. A fixed
        // fallback address is used when that URL is null or empty. The break stops after the first
        // website row.
        for (AboutItem item : aboutItems) {
            if (item.id == ID.WEBSITE) {
                if (TextUtils.isEmpty(AppConfig.getInstance().getBaseUrl())) {
                    item.content = "http://www.school-portal.example";
                } else {
                    item.content = AppConfig.getInstance().getBaseUrl();
                }
                break;
            }
        }

        // 先用缓存的版本信息
        ApiAppCommonsResponse response = CacheUtil.getAppCommons();
        // Applying cached data before the adapter is created means an update already known from an
        // earlier fetch shows on the first draw. A null cache is ignored inside applyVersionInfo.
        applyVersionInfo(response);

        TextView textView = (TextView) findViewById(R.id.tv_top_bar_title);
        textView.setText(R.string.about_company_title);
        ImageView ivTopBarBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        ivTopBarBack.setOnClickListener(this);

        aboutListView = (ExpandableListView) findViewById(R.id.elv_about);
        aboutListView.setAdapter(new AboutListAdapter(this, aboutItems));
        aboutListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only the update row reacts specially, and only after a newer version was found.
                // All other rows fall through to the default behaviour.
                if (aboutItems.get(groupPosition).id == ID.UPDATE && hasNewVersion) {
                    if (latestVersion != null) {
                        AppUpdateDialog.showUpdateDialog(AboutCompanyActivity.this, Type.MANUAL, false,
                                latestVersion.getAndroidVersionCode(), latestVersion.getAndroidVersion(), latestVersion.getAndroidChangelog(),
                                latestVersion.getAndroidDownloadUrl());
                        // Returning true consumes the click, so the row does not expand while the
                        // dialog opens.
                        return true;
                    }
                }
                // Returning false lets the ExpandableListView expand or collapse the row to show
                // its content.
                return false;
            }
        });
        // This is started last because its response calls aboutListView.invalidateViews, which
        // needs the list view assigned above.
        requestAppVersion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                this.finish();
                break;
        }
    }

    private void addAboutItem(final AboutItem item) {
        aboutItems.add(item);
    }

    private void requestAppVersion() {
        ApiAppCommonsRequest request = new ApiAppCommonsRequest(new ResponseAdapter<ApiAppCommonsResponse>() {

            @Override
            public void onResponse(ApiAppCommonsResponse response) {
                // Skips the update when the activity is already finishing, so no views of a
                // closing screen are touched.
                if (AboutCompanyActivity.this == null || AboutCompanyActivity.this.isFinishing()) {
                    return;
                }
                applyVersionInfo(response);
                // The content text was changed in place, so the visible rows are redrawn to pick
                // it up.
                aboutListView.invalidateViews();
            }

            // Failures are ignored. The update row keeps the cached or default text.
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * A version counts as newer only when its code is above the installed one and it has a
     * non-empty download URL. A null response or missing version leaves everything unchanged.
     */
    private void applyVersionInfo(ApiAppCommonsResponse response) {
        if (response == null || response.getVersion() == null) {
            return;
        }
        Version version = response.getVersion();
        int versionCode = Common.getInstance().getVersionCode();
        // For example, installed code 12 and server code 13 with a download URL change the update
        // row to the "new update found" text plus the server's version name. It also sets
        // hasNewVersion. A server code of 12 or lower changes nothing.
        if (versionCode < version.getAndroidVersionCode()
                && !TextUtils.isEmpty(version.getAndroidDownloadUrl())) {
            for (AboutItem item : aboutItems) {
                if (item.id == ID.UPDATE) {
                    item.content = getString(R.string.new_update_found)
                            + " " + version.getAndroidVersion();
                    break;
                }
            }
            hasNewVersion = true;
            latestVersion = version;

        }
    }

}
