/*
 * Declares nothing beyond InterfaceResponse, so a reply fills only inherited fields.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YunduoShowClassSummaryResponse extends InterfaceResponse implements Serializable {
}
