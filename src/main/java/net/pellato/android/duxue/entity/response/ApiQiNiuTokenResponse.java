/*
 * Parses the object under the JSON key token into a QiNiuToken carrying an upload token string, an
 * attach domain, a key prefix and an expires value. timestamp has no annotation, so it is set
 * through setTimestamp unless the payload has a key literally named timestamp; nothing here
 * relates it to expires.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiQiNiuTokenResponse extends InterfaceResponse implements Serializable {

    /**
     * The field is public as well as having accessors, so callers can change it without going
     * through setQiNiuToken.
     */
    @SerializedName("token")
    public QiNiuToken qiNiuToken;

    public QiNiuToken getQiNiuToken() {
        return qiNiuToken;
    }

    public void setQiNiuToken(QiNiuToken qiNiuToken) {
        this.qiNiuToken = qiNiuToken;
    }

    public class QiNiuToken implements Serializable {

        @SerializedName("attach_domain")
        private String attachDomain;

        @SerializedName("key_prefix")
        private String keyPrefix;

        @SerializedName("uptoken")
        private String upToken;

        /**
         * expires is a long here, while the QiNiuToken nested in ApiQiniuUpTokenResponse stores it
         * as an int.
         */
        @SerializedName("expires")
        private long expires;

        private long timestamp;

        public String getAttachDomain() {
            return attachDomain;
        }

        public void setAttachDomain(String attachDomain) {
            this.attachDomain = attachDomain;
        }

        public String getKeyPrefix() {
            return keyPrefix;
        }

        public void setKeyPrefix(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }

        public String getUpToken() {
            return upToken;
        }

        public void setUpToken(String upToken) {
            this.upToken = upToken;
        }

        public long getExpires() {
            return expires;
        }

        public void setExpires(long expires) {
            this.expires = expires;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

}
