/*
 * Gson model of the common app settings reply. "version" becomes a Version with an update flag, an
 * integer version code, a version name string, a changelog and a download address. "app_info"
 * becomes an AppInfo with a description, an icon and a BootAndroid holding one boot image string
 * for each of the 640x960 and 720x1280 keys. The top level also holds a "key" string and a
 * "config_version" string. All three nested classes are inner classes, so each instance needs an
 * enclosing instance. No getter supplies defaults, so any missing key reads as null or 0.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiAppCommonsResponse extends InterfaceResponse implements Serializable {

    public class Version implements Serializable {
        @SerializedName("android_update")
        private int androidUpdate;

        /**
         * The version code is an integer, while androidVersion below is the version name as a
         * string.
         */
        @SerializedName("android_version_code")
        private int androidVersionCode;

        @SerializedName("android_version")
        private String androidVersion;

        @SerializedName("android_changelog")
        private String androidChangelog;

        @SerializedName("android_download_url")
        private String androidDownloadUrl;

        public int getAndroidUpdate() {
            return androidUpdate;
        }

        public void setAndroidUpdate(int androidUpdate) {
            this.androidUpdate = androidUpdate;
        }

        public int getAndroidVersionCode() {
            return androidVersionCode;
        }

        public void setAndroidVersionCode(int androidVersionCode) {
            this.androidVersionCode = androidVersionCode;
        }

        public String getAndroidVersion() {
            return androidVersion;
        }

        public void setAndroidVersion(String androidVersion) {
            this.androidVersion = androidVersion;
        }

        public String getAndroidChangelog() {
            return androidChangelog;
        }

        public void setAndroidChangelog(String androidChangelog) {
            this.androidChangelog = androidChangelog;
        }

        public String getAndroidDownloadUrl() {
            return androidDownloadUrl;
        }

        public void setAndroidDownloadUrl(String androidDownloadUrl) {
            this.androidDownloadUrl = androidDownloadUrl;
        }
    }

    public class AppInfo implements Serializable{
        @SerializedName("app_desc")
        private String appDesc;

        @SerializedName("app_icon")
        private String appIcon;

        @SerializedName("boot_android")
        private BootAndroid bootAndroid;

        public String getAppDesc() {
            return appDesc;
        }

        public void setAppDesc(String appDesc) {
            this.appDesc = appDesc;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public BootAndroid getBootAndroid() {
            return bootAndroid;
        }

        public void setBootAndroid(BootAndroid bootAndroid) {
            this.bootAndroid = bootAndroid;
        }

        /**
         * BootAndroid is nested inside AppInfo, so it is read from "boot_android" within
         * "app_info", and its field names keep the underscores of the JSON keys.
         */
        public class BootAndroid implements Serializable{

            @SerializedName("boot_640x960")
            private String boot_640x960;

            @SerializedName("boot_720x1280")
            private String boot_720x1280;

            public String getBoot_640x960() {
                return boot_640x960;
            }

            public void setBoot_640x960(String boot_640x960) {
                this.boot_640x960 = boot_640x960;
            }

            public String getBoot_720x1280() {
                return boot_720x1280;
            }

            public void setBoot_720x1280(String boot_720x1280) {
                this.boot_720x1280 = boot_720x1280;
            }
        }
    }

    @SerializedName("version")
    private Version version;

    @SerializedName("key")
    private String key;

    /**
     * The field is named app, but it maps to "app_info" and is reached through getApp and setApp.
     */
    @SerializedName("app_info")
    private AppInfo app;

    /**
     * The config version is kept as a string, not a number.
     */
    @SerializedName("config_version")
    private String configVersion;

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
