/*
 * Typed reply for a temperature save; it adds no fields beyond those inherited from
 * InterfaceResponse.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiTemperatureSaveResponse extends InterfaceResponse implements Serializable {
}
