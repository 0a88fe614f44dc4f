/*
 * Gson model that reads "parent" into ApiBabyParentsResponse.Parent, reusing the parents list
 * entry type. The getter returns null when the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiBabySaveParentResponse extends InterfaceResponse implements Serializable {

    @SerializedName("parent")
    private ApiBabyParentsResponse.Parent parent;

    public ApiBabyParentsResponse.Parent getParent() {
        return parent;
    }

    public void setParent(ApiBabyParentsResponse.Parent parent) {
        this.parent = parent;
    }
}
