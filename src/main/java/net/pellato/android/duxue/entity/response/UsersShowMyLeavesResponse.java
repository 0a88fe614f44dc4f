/*
 * Gson reads the "leaves" array into Leave entries, each with a dateline, a reason, a status code
 * and a type_data string. Every field has a setter, so an entry can be changed after parsing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UsersShowMyLeavesResponse extends InterfaceResponse implements Serializable {

    @SerializedName("leaves")
    private List<Leave> leaves;

    public List<Leave> getLeaves() {
        return leaves;
    }

    public class Leave implements Serializable {
        /**
         * The JSON key is "dateline" while the field is dateLine; the annotation, not the field
         * name, decides which key is read.
         */
        @SerializedName("dateline")
        private int dateLine;

        @SerializedName("reason")
        private String reason;

        /**
         * This is an int code read as sent, and 0 when status is missing; this class does not
         * define what its values mean.
         */
        @SerializedName("status")
        private int status;

        /**
         * type_data is kept as one raw string; this class does not split or parse it.
         */
        @SerializedName("type_data")
        private String typeData;

        public int getDateLine() {
            return dateLine;
        }

        public void setDateLine(int dateLine) {
            this.dateLine = dateLine;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTypeData() {
            return typeData;
        }

        public void setTypeData(String typeData) {
            this.typeData = typeData;
        }
    }
}
