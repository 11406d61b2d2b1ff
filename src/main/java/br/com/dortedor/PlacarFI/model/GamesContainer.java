/*
 * Gson target that maps the JSON member named "0" to a GamesObject.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

public class GamesContainer {
    private final String key = "0";

    @SerializedName("0")
    private GamesObject games;

    public GamesObject getGames() {
        return games;
    }
}
