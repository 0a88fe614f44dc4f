/*
 * Holds a student transfer list reply read by Gson. A list of SchoolStudentTransfers comes from
 * the schoolStudentTransfers key, and the child's name and avatar come from baby_name and
 * baby_avatar. The avatar reuses Contact.Avatar, so its JSON must fit that type. Each field stays
 * null when its key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;

public class ClassesShowSchoolStudentTransferListResponse extends InterfaceResponse implements
        Serializable {

    /**
     * This key is camelCase like the field name, unlike the snake_case keys below, so renaming the
     * field alone would not change the mapping.
     */
    @SerializedName("schoolStudentTransfers")
    private List<SchoolStudentTransfers> schoolStudentTransfers;

    @SerializedName("baby_name")
    private String babyName;

    @SerializedName("baby_avatar")
    private Contact.Avatar babyAvatar;

    public List<SchoolStudentTransfers> getSchoolStudentTransfers() {
        return schoolStudentTransfers;
    }

    public void setSchoolStudentTransfers(List<SchoolStudentTransfers> schoolStudentTransfers) {
        this.schoolStudentTransfers = schoolStudentTransfers;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public Contact.Avatar getBabyAvatar() {
        return babyAvatar;
    }

    public void setBabyAvatar(Contact.Avatar babyAvatar) {
        this.babyAvatar = babyAvatar;
    }
}
