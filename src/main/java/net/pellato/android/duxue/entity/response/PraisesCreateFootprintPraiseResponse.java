/*
 * Holds the praise object returned with the response: its id and the kind of item it relates to.
 * The error and sync fields are inherited from InterfaceResponse.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PraisesCreateFootprintPraiseResponse extends InterfaceResponse implements Serializable {

    @SerializedName("praise")
    private Praise praise;

    public Praise getPraise() {
        return praise;
    }

    public static class Praise implements Serializable {
        /**
         * Read as an int, so the id is 0 when praise_id is missing.
         */
        @SerializedName("praise_id")
        private int praiseId;

        /**
         * The related type stays null if the key is absent.
         */
        @SerializedName("relate_type")
        private String relateType;

        public int getPraiseId() {
            return praiseId;
        }

        public String getRelateType() {
            return relateType;
        }
    }
}
