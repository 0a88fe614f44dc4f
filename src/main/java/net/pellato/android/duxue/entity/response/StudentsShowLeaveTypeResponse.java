/*
 * Gson reads the "leave_types" array into LeaveType entries, each with an id, a parent_id, a name,
 * a display_order and a boolean flag. The entries have only getters, so they stay as parsed.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentsShowLeaveTypeResponse extends InterfaceResponse implements Serializable {

    @SerializedName("leave_types")
    private List<LeaveType> leaveTypes;

    public List<LeaveType> getLeaveTypes() {
        return leaveTypes;
    }

    public static class LeaveType implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("parent_id")
        private int parentId;

        @SerializedName("name")
        private String name;

        /**
         * The value is stored as given; nothing in this class sorts the entries by it.
         */
        @SerializedName("display_order")
        private int displayOrder;

        /**
         * A missing flag reads as false, the default of a boolean field.
         */
        @SerializedName("flag")
        private boolean flag;

        public int getId() {
            return id;
        }

        public int getParentId() {
            return parentId;
        }

        public String getName() {
            return name;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public boolean isFlag() {
            return flag;
        }
    }
}
