/*
 * Wraps one Footprint read from the JSON key footprint; although the accessors are named
 * getFootprints and setFootprints, it holds a single object, null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Footprint;

public class ApiFootprintResponse extends InterfaceResponse implements Serializable {

    @SerializedName("footprint")
    private Footprint footprints;

    public Footprint getFootprints() {
        return footprints;
    }

    public void setFootprints(Footprint footprints) {
        this.footprints = footprints;
    }
}
