/*
 * Static helpers that read screen metrics, device and build details, app package data and network
 * state, mostly through the application instance. Failures to read package or Wi-Fi data fall back
 * to 0, null or an empty string rather than throwing. The device id is created once and then kept
 * in preferences.
 */
package net.pellato.android.duxue.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.renvenia.application.MyApplication;

import java.util.UUID;

/**
 * 设备和屏幕信息
 */
public class BaseInfoUtil {

    private static DisplayMetrics getMetrics() {
        return MyApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static float getScreenDensity() {
        return getMetrics().density;
    }

    public static int getDpi() {
        return getMetrics().densityDpi;
    }

    public static int dipToPx(float dp) {
        return dipToPx(MyApplication.getInstance(), dp);
    }

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dp at density 1.5 is 4.5
        // + 0.5 = 5 px rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getTextSizePx(float sp) {
        // Uses scaledDensity so the result follows the user's font size setting; it rounds the
        // same way as dipToPx.
        return (int) (sp * getMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's own dimension by name; getIdentifier returns 0 when it is
        // missing, which gives a height of 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 本机唯一标识, 第一次生成后保存
     */
    public static String getDeviceUuid() {
        String uuid = PreferencesUtil.getString("device_uuid");
        // Both null and empty count as not stored yet; after the first call, later calls read back
        // the saved value.
        if (uuid == null || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtil.putString("device_uuid", uuid);
        }
        return uuid;
    }

    public static String getMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure here, such as a missing Wi-Fi service, yields an empty string.
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getChannel() {
        try {
            Context context = MyApplication.getInstance();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The meta-data value may be a number as well as text, so String.valueOf turns either
            // into a string; a missing entry or package gives an empty string.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static PackageInfo getPackageInfo() {
        Context context = MyApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers treat null as unknown and return version code 0 and version name "".
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False with no active network, or when the active network is not Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "nettype" 为真时只在 Wi-Fi 下自动播放
     */
    public static boolean allowsAutoPlay(Context context) {
        // The preference defaults to true, so with nothing stored autoplay needs Wi-Fi; storing
        // false allows autoplay on any network.
        return isWifiConnected(context) || !PreferencesUtil.getBoolean("nettype", true);
    }
}
