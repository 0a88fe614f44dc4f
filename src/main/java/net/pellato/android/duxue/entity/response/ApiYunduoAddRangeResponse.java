/*
 * Wraps one StudentYunduoRange bean read from the key studentYunduoRange; the field and accessors
 * use the plural studentYunduoRanges but hold a single object, null when the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.StudentYunduoRange;

public class ApiYunduoAddRangeResponse extends InterfaceResponse implements Serializable {
    @SerializedName("studentYunduoRange")
    private StudentYunduoRange studentYunduoRanges;

    public StudentYunduoRange getStudentYunduoRanges() {
        return studentYunduoRanges;
    }

    public void setStudentYunduoRanges(StudentYunduoRange studentYunduoRanges) {
        this.studentYunduoRanges = studentYunduoRanges;
    }

}
