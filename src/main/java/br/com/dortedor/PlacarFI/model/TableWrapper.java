/*
 * Gson wrapper that reads the "tabela" array into a list of MatchResult rows; the list stays null
 * when that member is missing.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TableWrapper implements Serializable {
    private final String key = "tabela";

    @SerializedName("tabela")
    private List<MatchResult> table;

    public List<MatchResult> getTable() {
        return table;
    }
}
