/*
 * Gson reads the "schoolStudentTransferLogs" array into SchoolStudentTransferLog beans. The key
 * and shape are the same as in ShowSchoolStudentTransferLogResponse, so one JSON body parses into
 * either class.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;

public class ShowSchoolStudentTransferCardResponse extends InterfaceResponse implements Serializable {

    @SerializedName("schoolStudentTransferLogs")
    private List<SchoolStudentTransferLog> schoolStudentTransferLogs;

    public List<SchoolStudentTransferLog> getSchoolStudentTransferLogs() {
        return schoolStudentTransferLogs;
    }
}
