/*
 * Holds the reply to creating a footprint: Gson reads the situation object into a Footprint bean,
 * and getFootprint returns null if that key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Footprint;

public class FootprintsCreateFootprintResponse extends InterfaceResponse implements Serializable {

    @SerializedName("situation")
    private Footprint footprint;

    public Footprint getFootprint() {
        return footprint;
    }

    public void setFootprint(Footprint footprint) {
        this.footprint = footprint;
    }
}
