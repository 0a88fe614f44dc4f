/*
 * Parses the user's address book. The "address_book" object becomes AddressBook, which holds two
 * lists: classes as Book entries and schools as School entries. Book and School are siblings
 * nested in the response, not inside AddressBook, so outside code names them
 * ApiUsersAddressBookResponse.Book and ApiUsersAddressBookResponse.School.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiUsersAddressBookResponse extends InterfaceResponse implements Serializable {

    @SerializedName("address_book")
    private AddressBook addressBook;

    public AddressBook getAddressBook() {
        return addressBook;
    }

    public static class AddressBook implements Serializable {
        /**
         * The JSON key "classes" maps to Book items, so the field name and the element type
         * differ; each list is null when its key is absent.
         */
        @SerializedName("classes")
        private List<Book> classes;

        @SerializedName("schools")
        private List<School> schools;

        public List<Book> getClasses() {
            return classes;
        }

        public List<School> getSchools() {
            return schools;
        }
    }

    public static class Book implements Serializable {
        @SerializedName("class_id")
        private int classId;

        @SerializedName("class_name")
        private String className;

        /**
         * Raw int role code passed through unchanged; nothing here interprets it.
         */
        @SerializedName("user_type")
        private int userType;

        public int getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }

        public int getUserType() {
            return userType;
        }
    }

    public static class School implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
