/*
 * Carries the class teacher list from the "teachers" key as a Collection. The getter returns null
 * when the key is absent rather than an empty collection.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 班级老师列表
 * */
public class ApiClassesTeachersResponse extends InterfaceResponse implements Serializable{
    @SerializedName(value="teachers")/**teachers**/
    private Collection<Contact> teachers;

	public Collection<Contact> getTeachers() {
		return teachers;
	}

	public void setTeachers(Collection<Contact> teachers) {
		this.teachers = teachers;
	}

}
