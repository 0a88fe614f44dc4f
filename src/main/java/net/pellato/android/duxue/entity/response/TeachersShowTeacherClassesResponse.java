/*
 * Gson reads the "classes" array into Clazz entries, each holding an id, a class_id and a
 * class_name. Clazz is also the element type of the class lists in the flip and homework replies,
 * so those lists share these fields.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeachersShowTeacherClassesResponse extends InterfaceResponse implements Serializable {

    @SerializedName("classes")
    private List<Clazz> classes;

    public List<Clazz> getClasses() {
        return classes;
    }

    public class Clazz implements Serializable {
        @SerializedName("id")
        private int id;

        /**
         * This is read from its own key, separate from id. Only id and className have setters, so
         * classId changes only through parsing.
         */
        @SerializedName("class_id")
        private int classId;

        @SerializedName("class_name")
        private String className;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        /** The row text of the class chooser's list. */
        @Override
        public String toString() {
            // Returns null, not an empty string, when class_name was absent from the JSON.
            return className;
        }
    }
}
