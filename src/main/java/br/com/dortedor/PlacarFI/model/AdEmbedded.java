/*
 * Reads the JSON object under "_embedded" into an AdList, which starts out empty.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

public class AdEmbedded {

    private final String keyEmbedded = "_embedded";

    @SerializedName(keyEmbedded)
    private final AdList embedded = new AdList();

    public AdEmbedded() { }

    public AdList getEmbedded() {
        return embedded;
    }
}
