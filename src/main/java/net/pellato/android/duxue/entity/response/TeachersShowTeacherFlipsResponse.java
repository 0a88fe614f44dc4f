/*
 * Gson reads the "schoolClassFlips" array into SchoolClassFlip entries. Each entry carries an
 * avatar of type Contact.Avatar, a real_name, a list of Clazz classes, an optional attachment with
 * a url, a cover url, a detail text, a dateline and favourite and praise counters. The
 * is_favorite, is_praise and is_share flags are ints, not booleans. Only coverUrl and the
 * favourite and praise states and counts have setters, so those can be changed on a parsed entry
 * without parsing again.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class TeachersShowTeacherFlipsResponse extends InterfaceResponse implements Serializable {

    @SerializedName("schoolClassFlips")
    private List<SchoolClassFlip> schoolClassFlips;

    public List<SchoolClassFlip> getSchoolClassFlips() {
        return schoolClassFlips;
    }

    public static class SchoolClassFlip implements Serializable {
        @SerializedName("flip_id")
        private int flipId;

        /**
         * The attachment is null when the flip has no "attach" object, so callers must check
         * before reading its url.
         */
        @SerializedName("attach")
        private Attach attach;

        @SerializedName("avatar")
        private Contact.Avatar avatar;

        /**
         * This uses the Clazz type of the teacher classes reply, so each element also has id,
         * class_id and class_name.
         */
        @SerializedName("classes")
        private List<TeachersShowTeacherClassesResponse.Clazz> classes;

        @SerializedName("cover_url")
        private String coverUrl;

        /**
         * This is held in an int, and a missing dateline reads as 0.
         */
        @SerializedName("dateline")
        private int dateline;

        @SerializedName("detail")
        private String detail;

        @SerializedName("favorite_count")
        private int favoriteCount;

        /**
         * This is an int, so Gson reads a JSON number here, and a JSON true or false for
         * is_favorite makes parsing fail.
         */
        @SerializedName("is_favorite")
        private int isFavorite;

        @SerializedName("is_praise")
        private int isPraise;

        @SerializedName("is_share")
        private int isShare;

        @SerializedName("praise_count")
        private int praiseCount;

        @SerializedName("real_name")
        private String realName;

        @SerializedName("short_url")
        private String shortUrl;

        public int getFlipId() {
            return flipId;
        }

        public Attach getAttach() {
            return attach;
        }

        public Contact.Avatar getAvatar() {
            return avatar;
        }

        public List<TeachersShowTeacherClassesResponse.Clazz> getClasses() {
            return classes;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public int getDateline() {
            return dateline;
        }

        public String getDetail() {
            return detail;
        }

        public int getFavoriteCount() {
            return favoriteCount;
        }

        /**
         * This sets the count only; isFavorite is a separate field and this does not change it.
         */
        public void setFavoriteCount(int favoriteCount) {
            this.favoriteCount = favoriteCount;
        }

        public int getIsFavorite() {
            return isFavorite;
        }

        public void setIsFavorite(int isFavorite) {
            this.isFavorite = isFavorite;
        }

        public int getIsPraise() {
            return isPraise;
        }

        /**
         * This changes only the flag, so a caller keeping praiseCount in step must call
         * setPraiseCount too.
         */
        public void setIsPraise(int isPraise) {
            this.isPraise = isPraise;
        }

        public int getIsShare() {
            return isShare;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public String getRealName() {
            return realName;
        }

        public String getShortUrl() {
            return shortUrl;
        }

        /**
         * Attach holds only a url. Because it is static, Gson builds it without an enclosing
         * SchoolClassFlip instance.
         */
        public static class Attach implements Serializable {
            @SerializedName("url")
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
