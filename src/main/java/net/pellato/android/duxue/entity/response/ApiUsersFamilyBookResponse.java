/*
 * Parses the family_book array into a list of Contact beans, the same bean type the user and
 * relation responses use; a missing key leaves the list null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiUsersFamilyBookResponse extends InterfaceResponse implements Serializable {

    @SerializedName("family_book")
    private List<Contact> familyBook;

    public List<Contact> getFamilyBook() {
        return familyBook;
    }

    public void setFamilyBook(List<Contact> familyBook) {
        this.familyBook = familyBook;
    }

}
