/*
 * Retrofit call that fetches the generated radio scoreboard JSON file as a RadioGames object.
 */
package br.com.dortedor.PlacarFI.api;

import br.com.dortedor.PlacarFI.model.RadioGames;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RadioScoreboardService {
    @GET("/gerados/placar_radiofi.json")
    Call<RadioGames> getRadioScoreboard();
}
