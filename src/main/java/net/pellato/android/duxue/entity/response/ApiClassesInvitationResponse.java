/*
 * Wraps a single Invitation, reusing the inner type from ApiClassesAddressBookResponse, so its
 * getters and isNull check apply here too.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiClassesInvitationResponse extends InterfaceResponse implements
        Serializable {
    @SerializedName(value = "invitation")
    private ApiClassesAddressBookResponse.Invitation invitation;

    public ApiClassesAddressBookResponse.Invitation getInvitation() {
        return invitation;
    }

    /**
     * The argument type is the inner Invitation, so a caller needs an enclosing
     * ApiClassesAddressBookResponse to create one directly.
     */
    public void setInvitation(ApiClassesAddressBookResponse.Invitation invitation) {
        this.invitation = invitation;
    }
}
