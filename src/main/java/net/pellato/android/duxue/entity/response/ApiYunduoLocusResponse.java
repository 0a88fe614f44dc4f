/*
 * Parses a locus reply: a top-level dateline plus a list of StudentYunduoLocuse points, each with
 * a battery value, coordinate text, a place, and start and end values. The list field is declared
 * as ArrayList, which Gson fills directly, so callers get a concrete ArrayList without copying.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApiYunduoLocusResponse extends InterfaceResponse implements Serializable {

    @SerializedName("dateline")
    private int dateline;

    @SerializedName("studentYunduoLocuses")
    private ArrayList<StudentYunduoLocuse> studentYunduoLocuses;

    public int getDateline() {
        return dateline;
    }

    public ArrayList<StudentYunduoLocuse> getStudentYunduoLocuses() {
        return studentYunduoLocuses;
    }

    public static class StudentYunduoLocuse implements Serializable {
        @SerializedName("battery")
        private String battery;

        /**
         * Coordinates arrive as one string and are not split or parsed here, so callers must parse
         * them.
         */
        @SerializedName("coor")
        private String coor;

        @SerializedName("place")
        private String place;

        /**
         * start and end are ints taken as sent; nothing checks that start is at most end.
         */
        @SerializedName("start")
        private int start;

        @SerializedName("end")
        private int end;

        public String getBattery() {
            return battery;
        }

        public String getCoor() {
            return coor;
        }

        public String getPlace() {
            return place;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }
}
