/*
 * Parses the studentYunduoRanges array into a list of StudentYunduoRange beans; a missing key
 * leaves it null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.StudentYunduoRange;

public class ApiYunduoRangesResponse extends InterfaceResponse implements Serializable {

    @SerializedName("studentYunduoRanges")
    private List<StudentYunduoRange> studentYunduoRanges;

    /**
     * The accessors are named getSchoolStudentTransfers and setSchoolStudentTransfers, but they
     * read and write studentYunduoRanges.
     */
    public List<StudentYunduoRange> getSchoolStudentTransfers() {
        return studentYunduoRanges;
    }

    public void setSchoolStudentTransfers(List<StudentYunduoRange> studentYunduoRanges) {
        this.studentYunduoRanges = studentYunduoRanges;
    }

}
