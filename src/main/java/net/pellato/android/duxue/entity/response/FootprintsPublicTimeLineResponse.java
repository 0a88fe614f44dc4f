/*
 * Reads the "footprints" array into Footprint beans, the same shape as the home timeline reply. A
 * missing key leaves the list null rather than empty.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Footprint;

public class FootprintsPublicTimeLineResponse extends InterfaceResponse implements Serializable {

    @SerializedName("footprints")
    private List<Footprint> footprints;

    public List<Footprint> getFootprints() {
        return footprints;
    }
}
