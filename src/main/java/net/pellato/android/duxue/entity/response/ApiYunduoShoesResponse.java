/*
 * Parses the studentYunduoBinds array into a list of the bean StudentYunduoBind, not the inner
 * type of ApiYunduoBindResponse, leaving it null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.StudentYunduoBind;

public class ApiYunduoShoesResponse extends InterfaceResponse implements Serializable {

    @SerializedName("studentYunduoBinds")
    private List<StudentYunduoBind> studentYunduoBinds;

    public List<StudentYunduoBind> getStudentYunduoBinds() {
        return studentYunduoBinds;
    }

    public void setStudentYunduoBinds(List<StudentYunduoBind> studentYunduoBinds) {
        this.studentYunduoBinds = studentYunduoBinds;
    }

}
