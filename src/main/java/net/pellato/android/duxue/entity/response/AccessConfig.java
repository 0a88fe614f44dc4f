/*
 * Gathers the parsed access configuration into a top-level domain and version plus three nested
 * sections, one per service. Each section is its own object, so a missing key leaves that section
 * null and callers must check before reading its getters. Top-level fields have setters and can be
 * replaced after parsing, while the nested sections expose getters only.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器下发的访问配置（解密后的 access_config）。
 */
public class AccessConfig implements Serializable {

    @SerializedName("domain")
    private String domain;

    @SerializedName("config_version")
    private String configVersion;

    /**
     * Null when the payload has no im key.
     */
    @SerializedName("im")
    private Im im;

    /**
     * Null when the payload has no yunduo key; its toString prints both domains.
     */
    @SerializedName("yunduo")
    private Yunduo yunduo;

    @SerializedName("youmeng")
    private Youmeng youmeng;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public Im getIm() {
        return im;
    }

    public void setIm(Im im) {
        this.im = im;
    }

    public Yunduo getYunduo() {
        return yunduo;
    }

    public void setYunduo(Yunduo yunduo) {
        this.yunduo = yunduo;
    }

    public Youmeng getYoumeng() {
        return youmeng;
    }

    public void setYoumeng(Youmeng youmeng) {
        this.youmeng = youmeng;
    }

    /** 环信 */
    public static class Im implements Serializable {
        @SerializedName("server_name")
        private String serverName;

        public String getServerName() {
            return serverName;
        }
    }

    /** 云朵智能鞋 */
    public static class Yunduo implements Serializable {
        @SerializedName("api_domain")
        private String apiDomain;

        @SerializedName("app_domain")
        private String appDomain;

        public String getApiDomain() {
            return apiDomain;
        }

        public String getAppDomain() {
            return appDomain;
        }

        @Override
        public String toString() {
            // Used for logging; a null domain prints as the text null inside the quotes.
            return "Yunduo{apiDomain='" + apiDomain + "', appDomain='" + appDomain + "'}";
        }
    }

    /** 友盟 */
    public static class Youmeng implements Serializable {
        /**
         * The JSON key is literally android; the value is kept as an opaque string.
         */
        @SerializedName("android")
        private String android;

        public String getAndroid() {
            return android;
        }
    }
}
