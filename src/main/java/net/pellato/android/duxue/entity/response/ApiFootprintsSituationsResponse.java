/*
 * Carries the list of Footprint beans that Gson reads from the JSON key situations, the same bean
 * type the single-footprint response uses; a missing key leaves the list null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Footprint;

public class ApiFootprintsSituationsResponse extends InterfaceResponse implements Serializable {

    @SerializedName("situations")
    private List<Footprint> situations;

    public List<Footprint> getSituations() {
        return situations;
    }

    public void setSituations(List<Footprint> situations) {
        this.situations = situations;
    }
}
