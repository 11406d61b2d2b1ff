/*
 * Serializable match record with the same team, score, extra-time, penalty, shield, time and news
 * keys as Match, plus the "rodada" round value. It also has a finished flag with no JSON key,
 * which callers set after parsing. Its history list is created empty, so getHistory always yields
 * a list object and callers can add Goal entries to it directly. The shield getters strip ".png",
 * and the extra-time and penalty getters map "1" to true, as in Match.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatchResult implements Serializable {

    private final String keyId = "id";
    private final String keyStatus = "status";
    private final String keyHomeTeam = "mandante";
    private final String keyAwayTeam = "visitante";
    private final String keyHomePoints = "ptn_mandante";
    private final String keyAwayPoints = "ptn_visitante";
    private final String keyHomeExtraTime = "pet_mandante";
    private final String keyAwayExtraTime = "pet_visitante";
    private final String keyHomePenalties = "pp_mandante";
    private final String keyAwayPenalties = "pp_visitante";
    private final String keyHomeShield = "escudom";
    private final String keyAwayShield = "escudov";
    private final String keyPreGameNewsId = "id_news_prejogo";
    private final String keyPostGameNewsId = "id_news_posjogo";
    private final String keyPreGameNews = "news_prejogo";
    private final String keyPostGameNews = "news_posjogo";
    private final String keyRound = "rodada";
    private final String keyTime = "tempo";
    private final String keyHistory = "historico";
    private final String keyExtraTime = "tem_prorrogacao";
    private final String keyPenalty = "tem_penalti";

    @SerializedName(keyId)
    private String id;

    @SerializedName(keyStatus)
    private String status;

    @SerializedName(keyHomeTeam)
    private String homeTeam;

    @SerializedName(keyAwayTeam)
    private String awayTeam;

    @SerializedName(keyHomePoints)
    private String homePoints;

    @SerializedName(keyAwayPoints)
    private String awayPoints;

    @SerializedName(keyHomeExtraTime)
    private String homeExtraTime;

    @SerializedName(keyAwayExtraTime)
    private String awayExtraTime;

    @SerializedName(keyHomePenalties)
    private String homePenalties;

    @SerializedName(keyAwayPenalties)
    private String awayPenalties;

    @SerializedName(keyHomeShield)
    private String homeShield;

    @SerializedName(keyAwayShield)
    private String awayShield;

    @SerializedName(keyRound)
    private String round;

    @SerializedName(keyTime)
    private String time;

    @SerializedName(keyPreGameNews)
    private String preGameNews;

    @SerializedName(keyPostGameNews)
    private String postGameNews;

    /**
     * When Gson builds this object through the no-argument constructor, it replaces this list if
     * "historico" is present. Otherwise the empty list created here remains.
     */
    @SerializedName(keyHistory)
    private final List<Goal> history = new ArrayList<>();

    @SerializedName(keyExtraTime)
    private String extraTime;

    @SerializedName(keyPenalty)
    private String penalty;

    /**
     * Defaults to false after parsing and changes only through setFinished, unless the JSON has a
     * key literally named "finished".
     */
    private boolean finished;

    public MatchResult() {
    }

    public List<Goal> getHistory() {
        return history;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public String getHomePoints() {
        return homePoints;
    }

    public String getAwayPoints() {
        return awayPoints;
    }

    public String getHomeExtraTime() {
        return homeExtraTime;
    }

    public String getAwayExtraTime() {
        return awayExtraTime;
    }

    public String getHomePenalties() {
        return homePenalties;
    }

    public String getAwayPenalties() {
        return awayPenalties;
    }

    /**
     * Drops every ".png" occurrence, for example "club7.png" becomes "club7". homeShield must be
     * non-null before this is called.
     */
    public String getHomeShield() {
        return homeShield.replace(".png","");
    }

    /**
     * Same stripping for the away side; awayShield must be non-null.
     */
    public String getAwayShield() {
        return awayShield.replace(".png","");
    }

    public String getRound() {
        return round;
    }

    public String getTime() {
        return time;
    }

    public String getPreGameNews() {
        return preGameNews;
    }

    public String getPostGameNews() {
        return postGameNews;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Null and "" short-circuit to false. Only the exact string "1" gives true, so "0" or "true"
     * give false.
     */
    public boolean hasExtraTime() {
        return (extraTime != null && !extraTime.isEmpty()) && extraTime.equals("1");
    }

    /**
     * Same rule as hasExtraTime, applied to the "tem_penalti" value.
     */
    public boolean hasPenalty() {
        return (penalty !=null && !penalty.isEmpty()) && penalty.equals("1");
    }

}
