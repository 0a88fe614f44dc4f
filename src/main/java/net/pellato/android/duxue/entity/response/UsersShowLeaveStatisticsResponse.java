/*
 * Gson reads a "statistics" object holding a leavenum count and a "leaves" array of start_time and
 * end_time pairs. leavenum and the list's size are parsed separately, so nothing here makes them
 * agree.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UsersShowLeaveStatisticsResponse extends InterfaceResponse implements Serializable {

    @SerializedName("statistics")
    private Statistics statistics;

    public Statistics getStatistics() {
        return statistics;
    }

    public static class Statistics implements Serializable {
        @SerializedName("leavenum")
        private int leavenum;

        /**
         * The list is null when "leaves" is missing, even if leavenum is above 0.
         */
        @SerializedName("leaves")
        private List<Leave> leaves;

        public int getLeavenum() {
            return leavenum;
        }

        public List<Leave> getLeaves() {
            return leaves;
        }

        public static class Leave implements Serializable {
            /**
             * start_time and end_time are ints, read as sent and 0 when missing; the class does
             * not check that the start comes before the end.
             */
            @SerializedName("start_time")
            private int startTime;

            @SerializedName("end_time")
            private int endTime;

            public int getStartTime() {
                return startTime;
            }

            public int getEndTime() {
                return endTime;
            }
        }
    }
}
