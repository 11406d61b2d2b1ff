/*
 * Serializable holder for a single ChampionshipInfo, read and replaced through getChampionship and
 * setChampionship.
 */
package br.com.dortedor.PlacarFI.model;

import java.io.Serializable;

public class ChampionshipWrapper implements Serializable {

    private ChampionshipInfo championship;

    public ChampionshipInfo getChampionship() {
        return championship;
    }

    public void setChampionship(ChampionshipInfo championship) {
        this.championship = championship;
    }

}
