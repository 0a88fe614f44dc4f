/*
 * Wraps a list of card records returned after a card is added, typed as ArrayList rather than
 * List.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;

public class AddSchoolStudentTransferCardResponse extends InterfaceResponse implements Serializable {

    /**
     * Unlike most keys in these responses, this key is camelCase, so the server must send that
     * exact spelling.
     */
    @SerializedName("schoolStudentTransferLogs")
    private ArrayList<SchoolStudentTransferLog> schoolStudentTransferLogs;

    public ArrayList<SchoolStudentTransferLog> getSchoolStudentTransferLogs() {
        return schoolStudentTransferLogs;
    }
}
