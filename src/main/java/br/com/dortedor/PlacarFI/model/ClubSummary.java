/*
 * Serializable, read-only club id and name, taken from the "id_clube" and "nome" keys written as
 * literal strings.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClubSummary implements Serializable {

    @SerializedName("id_clube")
    private String clubId;

    @SerializedName("nome")
    private String clubName;

    public ClubSummary() { }

    public String getClubId() {
        return clubId;
    }

    public String getClubName() {
        return clubName;
    }
}
