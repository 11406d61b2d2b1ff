/*
 * Holds a championship name and a phase name read from JSON, plus a TableWrapper phase that
 * callers attach through setPhase.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChampionshipInfo implements Serializable {

    private final String keyChampionship = "campeonato";
    private final String keyPhaseName = "nome_fase";

    @SerializedName(keyChampionship)
    private String championshipName;

    @SerializedName(keyPhaseName)
    private String phaseName;

    private TableWrapper phase;

    public ChampionshipInfo() {}

    public String getChampionshipName() {
        return championshipName;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public TableWrapper getPhase() {
        return phase;
    }

    public void setPhase(TableWrapper phase) {
        this.phase = phase;
    }

}
