/*
 * Gson model whose only field is the "failures" int array. getFailures stores an empty array in
 * place of a missing one, so callers can loop without a null check.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiAlbumsPhotosDeleteResponse extends InterfaceResponse implements Serializable {
    @SerializedName("failures")
    private int[] failures;

    public int[] getFailures() {
        if (failures == null) {
            failures = new int[0];
        }
        return failures;
    }

    public void setFailures(int[] failures) {
        this.failures = failures;
    }
}
