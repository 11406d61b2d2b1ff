/*
 * Holds the Phase entries from the "campeonato" JSON array. The list starts empty, and
 * getChampionships returns that same list object.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PhaseList {

    private final String keyChampionships = "campeonato";

    @SerializedName(keyChampionships)
    private final List<Phase> championships = new ArrayList<>();

    public PhaseList() {
    }

    public List<Phase> getChampionships() {
        return championships;
    }
}
