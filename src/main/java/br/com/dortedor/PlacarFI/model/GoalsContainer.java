/*
 * Gson wrapper that reads the list of ClubSummary entries stored under the JSON member named "0".
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GoalsContainer implements Serializable {
    @SerializedName("0")
    private List<ClubSummary> teams;

    public List<ClubSummary> getTeams() {
        return teams;
    }
}
