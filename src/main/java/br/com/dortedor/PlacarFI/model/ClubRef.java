/*
 * Maps a club's "id_clube" and "nome" values to read-only strings. It is not Serializable, unlike
 * ClubSummary, which reads the same two keys.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

public class ClubRef {

    private final String keyClubId = "id_clube";
    private final String keyName = "nome";

    @SerializedName(keyClubId)
    private String clubId;

    @SerializedName(keyName)
    private String clubName;

    public ClubRef() { }

    public String getClubId() {
        return clubId;
    }

    public String getClubName() {
        return clubName;
    }

}
