/*
 * Gson maps the reply's "types" array into a list of Type entries, each a read-only id and name.
 * When the key is absent, Gson leaves the list null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UsersShowStudentFootprintTypeResponse extends InterfaceResponse implements Serializable {

    @SerializedName("types")
    private List<Type> types;

    public List<Type> getTypes() {
        return types;
    }

    public static class Type implements Serializable {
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
