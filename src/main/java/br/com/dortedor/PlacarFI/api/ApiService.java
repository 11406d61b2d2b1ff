package br.com.dortedor.PlacarFI.api;

import br.com.dortedor.PlacarFI.model.AdEmbedded;
import br.com.dortedor.PlacarFI.model.EmbeddedResponse;
import br.com.dortedor.PlacarFI.model.GoalsContainer;
import br.com.dortedor.PlacarFI.model.PhaseEmbedded;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    @Headers("Accept: */*")
    @GET("/v1/campeonato")
    Call<PhaseEmbedded> getChampionships();

    /**
     * Same path as getChampionships, with the argument added as the "all" query parameter.
     */
    @Headers("Accept: */*")
    @GET("/v1/campeonato")
    Call<PhaseEmbedded> getAllChampionships(@Query("all") String all);

    @Headers("Accept: */*")
    @GET("/v1/noticia")
    Call<EmbeddedResponse> getNews();

    @Headers("Accept: */*")
    @GET("/v1/placar/{id}")
    Call<JsonObject> getScores(@Path("id") String id);

    /**
     * The argument is sent as id_ano, not under its Java parameter name.
     */
    @Headers("Accept: */*")
    @GET("/v1/meus-times")
    Call<JsonObject> getMyTeamsByYear(@Query("id_ano") String championshipId);

    @Headers("Accept: */*")
    @GET("/v1/meus-times/{userId}")
    Call<GoalsContainer> getMyTeams(@Path("userId") String userId);

    /**
     * The userId is substituted into the path, e.g. /v1/meus-jogos/abc.
     */
    @Headers("Accept: */*")
    @GET("/v1/meus-jogos/{userId}")
    Call<JsonObject> getMyGames(@Path("userId") String userId);

    @Headers("Accept: */*")
    @GET("/v1/anuncio")
    Call<AdEmbedded> getAds();

    /**
     * Multipart form in which uid is one part and each RequestBody in the list becomes its own
     * id_clube[] part, so several clubs repeat that part name.
     */
    @Multipart
    @Headers("Accept: */*")
    @POST("/v1/meus-times")
    Call<Object> postMyTeams(
            @Part("uid") RequestBody userId,
            @Part("id_clube[]") List<RequestBody> myTeams
    );

    @Multipart
    @Headers("Accept: */*")
    @POST("/v1/meus-jogos")
    Call<Object> postMyGames(
            @Part("uid") RequestBody userId,
            @Part("id_tabela[]") List<RequestBody> myGames
    );
}
