/*
 * Gson model for the radio response: a map of RadioChannel entries from "canais2" and a map from
 * string keys to lists of GamesRadio from "data".
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class RadioGames {

    @SerializedName("canais2")
    private Map<String, RadioChannel> channels;
    @SerializedName("data")
    private Map<String, List<GamesRadio>> data;

    public Map<String, RadioChannel> getChannels() {
        return channels;
    }

    public Map<String, List<GamesRadio>> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints only the data map; channels are left out.
        return "RadioGames{" +
                "gamesRadio=" + data +
                '}';
    }
}
