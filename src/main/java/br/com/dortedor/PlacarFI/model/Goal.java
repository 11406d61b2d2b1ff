/*
 * Gson model for one goal. It reads the scorer from "jogador" and the scoring team from
 * "timeDoGol", both exposed only through getters.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Goal implements Serializable {
    private final String playerKey = "jogador";
    private final String teamKey = "timeDoGol";

    @SerializedName("jogador")
    private String player;

    @SerializedName("timeDoGol")
    private String team;

    public String getTeam() { return team; }
    public String getPlayer() { return player; }
}
