/*
 * Pairs a phase name from "nome_fase" with a TableInfo table. Both have setters, so callers can
 * build or fill a PhaseInfo without parsing.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

public class PhaseInfo {

    private final String keyPhaseName = "nome_fase";

    @SerializedName(keyPhaseName)
    private String phaseName;

    private TableInfo table;

    public PhaseInfo() {
    }

    public void setPhaseName(String phase) {
        this.phaseName = phase;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public TableInfo getTable() {
        return table;
    }

    public void setTable(TableInfo table) {
        this.table = table;
    }
}
