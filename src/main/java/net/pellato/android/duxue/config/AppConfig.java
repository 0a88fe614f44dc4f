/*
 * Process-wide singleton whose getters and setters each read or write one key in the private
 * app_config SharedPreferences, reached through MyApplication.getInstance(), which must already
 * return the application. Setters use apply, so a new value is visible to later reads at once
 * while the disk write happens in the background. The access config is kept as Gson JSON text and
 * parsed anew on each read.
 */
package net.pellato.android.duxue.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvenia.application.MyApplication;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.entity.response.AccessConfig;

/**
 * 应用配置：服务器地址、客户端凭证、配置版本和访问配置。setter 得到的值保存在 SharedPreferences
 * 中，重启后仍然有效；没有保存过地址时使用 Constant.URL 中的默认地址。
 */
public class AppConfig {
    /**
     * Stored values are found under these key names, so renaming one leaves its earlier value
     * unreachable.
     */
    private static final String PREFS_NAME = "app_config";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_OAUTH_URL = "oauth_url";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_CLIENT_SECRET = "client_secret";
    private static final String KEY_CONFIG_VERSION = "config_version";
    private static final String KEY_ACCESS_CONFIG = "access_config";
    private static final String KEY_IM_SERVER_NAME = "im_server_name";
    private static final String KEY_IM_CONFERENCE_SERVER = "im_conference_server";

    /** 作业模式：2 表示按科目布置作业 */
    private static final int SCHEMA_VERSION = 2;

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls build only
     * one instance.
     */
    private static AppConfig instance;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Looked up on each access; Android caches the SharedPreferences object per name, so the
        // same object comes back each time.
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String defaultValue) {
        // defaultValue is returned only when the key is absent.
        return getPreferences().getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public String getBaseUrl() {
        // setBaseUrl(null) removes the key, because putString with null acts as remove, so the
        // Constant default is used again.
        return getString(KEY_BASE_URL, Constant.URL.BASE_URL);
    }

    public void setBaseUrl(String baseUrl) {
        putString(KEY_BASE_URL, baseUrl);
    }

    public String getOauthUrl() {
        // Falls back to Constant.URL.OAUTH_BASE_URL_ALT when nothing is stored; this class has no
        // setter for it.
        return getString(KEY_OAUTH_URL, Constant.URL.OAUTH_BASE_URL_ALT);
    }

    /**
     * 栏目链接去掉这个前缀后就是栏目的请求路径
     */
    public String getDataTagPrefix() {
        // Follows setBaseUrl, so changing the base URL changes the prefix too.
        return getBaseUrl();
    }

    public int getSchemaVersion() {
        return SCHEMA_VERSION;
    }

    public String getClientId() {
        // null until setClientId stores a value.
        return getString(KEY_CLIENT_ID, null);
    }

    public void setClientId(String clientId) {
        putString(KEY_CLIENT_ID, clientId);
    }

    public String getClientSecret() {
        return getString(KEY_CLIENT_SECRET, null);
    }

    public void setClientSecret(String clientSecret) {
        putString(KEY_CLIENT_SECRET, clientSecret);
    }

    public String getConfigVersion() {
        return getString(KEY_CONFIG_VERSION, null);
    }

    public void setConfigVersion(String configVersion) {
        putString(KEY_CONFIG_VERSION, configVersion);
    }

    public void setImServerName(String imServerName) {
        putString(KEY_IM_SERVER_NAME, imServerName);
    }

    public void setImConferenceServer(String imConferenceServer) {
        putString(KEY_IM_CONFERENCE_SERVER, imConferenceServer);
    }

    public AccessConfig getAccessConfig() {
        String json = getString(KEY_ACCESS_CONFIG, null);
        // Absent or empty text gives null. Otherwise each call parses a new AccessConfig, so
        // changes to it are not saved unless it is passed to setAccessConfig.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AccessConfig.class);
    }

    public void setAccessConfig(AccessConfig accessConfig) {
        // null removes the key, so getAccessConfig then returns null.
        putString(KEY_ACCESS_CONFIG, accessConfig == null ? null : new Gson().toJson(accessConfig));
    }
}
