package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The classes of the current user: all of them, those managed as teacher, those of the babies,
 * and the schools.
 */
public class SchoolAllClasses implements Serializable {

    @SerializedName("all")
    private List<SchoolClass> all = new ArrayList<SchoolClass>();

    @SerializedName("manager")
    private List<SchoolClass> manager = new ArrayList<SchoolClass>();

    @SerializedName("babies")
    private List<SchoolClass> babies = new ArrayList<SchoolClass>();

    @SerializedName("school_list")
    private List<SchoolClass> schoolList = new ArrayList<SchoolClass>();

    public List<SchoolClass> getAll() {
        return all;
    }

    public List<SchoolClass> getManager() {
        return manager;
    }

    public List<SchoolClass> getBabies() {
        return babies;
    }

    public List<SchoolClass> getSchoolList() {
        return schoolList;
    }
}
