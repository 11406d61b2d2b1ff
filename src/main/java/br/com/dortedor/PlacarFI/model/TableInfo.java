/*
 * Holds a phase's table: the "classificacao" object as a Standings and the "tabela" array as Match
 * entries. Neither has a default, so each is null when its key is absent.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableInfo {

    private final String keyMatches = "tabela";
    private final String keyStandings = "classificacao";

    @SerializedName(keyStandings)
    private Standings standings;

    @SerializedName(keyMatches)
    private List<Match> matches;

    public TableInfo() { }

    public Standings getStandings() {
        return standings;
    }

    public List<Match> getMatches() {
        return matches;
    }
}
