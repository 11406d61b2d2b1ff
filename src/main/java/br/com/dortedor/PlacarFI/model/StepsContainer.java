/*
 * Gson wrapper that reads the "fases" member into a ChampionshipWrapper.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StepsContainer implements Serializable {
    @SerializedName("fases")
    private ChampionshipWrapper steps;

    public ChampionshipWrapper getSteps() {
        return steps;
    }
}
