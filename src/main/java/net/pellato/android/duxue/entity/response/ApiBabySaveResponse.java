/*
 * Gson model that reads "baby" into ApiBabyBabiesResponse.Baby, the type used in the babies list.
 * The getter returns null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiBabySaveResponse extends InterfaceResponse implements Serializable {

    @SerializedName("baby")
    private ApiBabyBabiesResponse.Baby baby;

    public ApiBabyBabiesResponse.Baby getBaby() {
        return baby;
    }

    public void setBaby(ApiBabyBabiesResponse.Baby baby) {
        this.baby = baby;
    }
}
