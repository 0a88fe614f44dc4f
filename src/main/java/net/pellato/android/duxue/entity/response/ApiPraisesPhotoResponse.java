/*
 * Parses a praise result on top of ResultResponse, rather than InterfaceResponse, adding a Praise
 * object and an add flag.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiPraisesPhotoResponse extends ResultResponse implements Serializable {

    private boolean add;

    /**
     * Reuses the nested Praise type of PraisesCreateFootprintPraiseResponse, so changes there
     * alter how this key is parsed.
     */
    @SerializedName("praise")
    private PraisesCreateFootprintPraiseResponse.Praise praise;

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public PraisesCreateFootprintPraiseResponse.Praise getPraise() {
        return praise;
    }

    public void setPraise(PraisesCreateFootprintPraiseResponse.Praise praise) {
        this.praise = praise;
    }
}
