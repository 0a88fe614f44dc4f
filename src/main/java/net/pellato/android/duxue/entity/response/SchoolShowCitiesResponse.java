/*
 * Gson reads a reply whose "citys" array becomes a list of Location entries. Each entry carries an
 * area_name, an area_number, a screen_ping_ying string and a type code. Every field of an entry
 * also has a setter, so code can change a parsed entry in place.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SchoolShowCitiesResponse extends InterfaceResponse implements Serializable {

    /**
     * The JSON key is spelled "citys". The list is null, not empty, when the reply lacks that key.
     */
    @SerializedName("citys")
    private List<Location> citys;

    public List<Location> getCitys() {
        return citys;
    }

    public class Location implements Serializable {
        @SerializedName("area_name")
        private String areaName;

        @SerializedName("area_number")
        private int areaNumber;

        @SerializedName("screen_ping_ying")
        private String screenPingYing;

        @SerializedName("type")
        private int type;

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public int getAreaNumber() {
            return areaNumber;
        }

        public void setAreaNumber(int areaNumber) {
            this.areaNumber = areaNumber;
        }

        public String getScreenPingYing() {
            return screenPingYing;
        }

        public void setScreenPingYing(String screenPingYing) {
            this.screenPingYing = screenPingYing;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
