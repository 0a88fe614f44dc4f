/*
 * Carries the student and teacher Contact objects that Gson maps from the "student" and "teacher"
 * keys. Either may be null when its key is absent, since the getters add no defaults.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiClassesStudentTeacherSaveResponse extends InterfaceResponse implements Serializable{
    @SerializedName(value="student")/**student**/
    private Contact student;
    @SerializedName(value="teacher")/**teacher**/
    private Contact teacher;
    public Contact getStudent() {
		return student;
	}
	public void setStudent(Contact student) {
		this.student = student;
	}
	public Contact getTeacher() {
		return teacher;
	}
	public void setTeacher(Contact teacher) {
		this.teacher = teacher;
	}


    
}
