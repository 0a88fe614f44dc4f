/*
 * Gson maps the "cookbooks" array of a reply to Cookbook entries, each holding a cover string, a
 * summary, a type string and a week_day number. The class declares no setters, so its entries
 * change only through parsing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SchoolShowCookBookResponse extends InterfaceResponse implements Serializable {

    @SerializedName("cookbooks")
    private List<Cookbook> cookbooks;

    public List<Cookbook> getCookbooks() {
        return cookbooks;
    }

    public static class Cookbook implements Serializable {
        @SerializedName("cover")
        private String cover;

        @SerializedName("summary")
        private String summary;

        @SerializedName("type")
        private String type;

        /**
         * This is an int, so a missing week_day reads as 0; the class does not check its range.
         */
        @SerializedName("week_day")
        private int weekDay;

        public String getCover() {
            return cover;
        }

        public String getSummary() {
            return summary;
        }

        public String getType() {
            return type;
        }

        public int getWeekDay() {
            return weekDay;
        }
    }
}
