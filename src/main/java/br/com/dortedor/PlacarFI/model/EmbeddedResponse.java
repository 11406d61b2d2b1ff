/*
 * Gson target that unwraps the "_embedded" member of a JSON response into a NewsResponse.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmbeddedResponse implements Serializable {
    @SerializedName("_embedded")
    private NewsResponse embedded;

    public NewsResponse getEmbedded() { return embedded; }
}
