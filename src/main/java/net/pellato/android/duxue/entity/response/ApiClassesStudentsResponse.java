/*
 * Carries the class student list under the "students" key. Unlike the address book getters,
 * getStudents returns null when the key is missing, and it is typed as a Collection, so it has no
 * index access.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiClassesStudentsResponse extends InterfaceResponse implements Serializable{

	@SerializedName(value = "students")
	private Collection<Contact> students;

	public Collection<Contact> getStudents() {
		return students;
	}

	public void setStudents(Collection<Contact> students) {
		this.students = students;
	}
	
}
