/*
 * Reads the "_embedded" object into a PhaseList, which is pre-created so getEmbedded still has a
 * value when that key is missing.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

public class PhaseEmbedded {

    private final String keyEmbedded = "_embedded";

    @SerializedName(keyEmbedded)
    private final PhaseList embedded = new PhaseList();

    public PhaseEmbedded() {
    }

    public PhaseList getEmbedded() {
        return embedded;
    }
}
