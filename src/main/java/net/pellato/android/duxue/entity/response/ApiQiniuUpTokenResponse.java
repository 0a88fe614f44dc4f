/*
 * Parses the same token shape into a static nested QiNiuToken: attach_domain, key_prefix and
 * uptoken map by annotation, while the outer token field and the inner expires field have none and
 * are matched by their Java names, token and expires.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

public class ApiQiniuUpTokenResponse extends InterfaceResponse {

    private QiNiuToken token;

    public QiNiuToken getToken() {
        return token;
    }

    public void setToken(QiNiuToken token) {
        this.token = token;
    }

    /**
     * Static, so instances can be created without an enclosing response object.
     */
    public static class QiNiuToken {

        @SerializedName("attach_domain")
        private String attachDomain;
        @SerializedName("key_prefix")
        private String keyPrefix;
        @SerializedName("uptoken")
        private String upToken;
        /**
         * expires is an int, so a value beyond the int range fails to parse; a missing key leaves
         * 0.
         */
        private int expires;

        public String getAttachDomain() {
            return attachDomain;
        }

        public void setAttachDomain(String attachDomain) {
            this.attachDomain = attachDomain;
        }

        public String getUpToken() {
            return upToken;
        }

        public void setUpToken(String upToken) {
            this.upToken = upToken;
        }

        public int getExpires() {
            return expires;
        }

        public void setExpires(int expires) {
            this.expires = expires;
        }

        public String getKeyPrefix() {
            return keyPrefix;
        }

        public void setKeyPrefix(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }
    }

}
