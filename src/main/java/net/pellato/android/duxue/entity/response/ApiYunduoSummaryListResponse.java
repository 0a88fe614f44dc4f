/*
 * Parses the studentYunduoSummary array into a list whose element type is the nested
 * StudentYunduoSummary of ApiYunduoSummaryResponse, so changing that nested class changes how each
 * entry here is read; a missing key leaves the list null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiYunduoSummaryListResponse extends InterfaceResponse implements Serializable {
    @SerializedName("studentYunduoSummary")
    private List<ApiYunduoSummaryResponse.StudentYunduoSummary> studentYunduoSummary;

    public List<ApiYunduoSummaryResponse.StudentYunduoSummary> getStudentYunduoSummary() {
        return studentYunduoSummary;
    }

    public void setStudentYunduoSummary(List<ApiYunduoSummaryResponse.StudentYunduoSummary> studentYunduoSummary) {
        this.studentYunduoSummary = studentYunduoSummary;
    }

}
