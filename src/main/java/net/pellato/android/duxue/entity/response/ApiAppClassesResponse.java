/*
 * Holds the class list of a school. Each Clazz keeps only a name and draws as that name in a list
 * row.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiAppClassesResponse extends InterfaceResponse implements Serializable {

    /**
     * Null when the key is absent, so callers must check before handing it to an adapter.
     */
    @SerializedName("school_classes")
    private List<Clazz> schoolClasses;

    public List<Clazz> getSchoolClasses() {
        return schoolClasses;
    }

    public static class Clazz implements Serializable {
        @SerializedName("class_name")
        private String className;

        public String getClassName() {
            return className;
        }

        /** The list row shows the class name (ArrayAdapter draws toString()). */
        @Override
        public String toString() {
            return className;
        }
    }
}
