/*
 * One match as read from JSON: teams, scores, extra-time and penalty scores, status, time, news
 * texts, a note, shield file names and a list of Goal events. Every scalar is kept as a string.
 * Only two kinds of getter reshape data: the shield getters strip ".png", and the extra-time and
 * penalty getters turn the flag "1" into true. Unlike MatchResult, it has no round or finished
 * field and its history list is not pre-created.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Match {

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
    private final String keyHomeShieldId = "id_escudom";
    private final String keyAwayShieldId = "id_escudov";
    private final String keyRound = "rodada";
    private final String keyTime = "tempo";
    private final String keyHistory = "historico";
    private final String keyPreGameNewsId = "id_news_prejogo";
    private final String keyPostGameNewsId = "id_news_posjogo";
    private final String keyPreGameNews = "news_prejogo";
    private final String keyPostGameNews = "news_posjogo";
    private final String keyRadio = "radio_fi";
    private final String keyExtraTime = "tem_prorrogacao";
    private final String keyPenalty = "tem_penalti";
    private final String keyNote = "obs";
    private final String keyHomeShield = "escudom";
    private final String keyAwayShield = "escudov";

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

    @SerializedName(keyTime)
    private String time;

    @SerializedName(keyPreGameNews)
    private String preGameNews;

    @SerializedName(keyPostGameNews)
    private String postGameNews;

    /**
     * Goal entries from the "historico" array. With no default list, this stays null when the key
     * is absent, so callers must check getHistory for null.
     */
    @SerializedName(keyHistory)
    private List<Goal> history;

    @SerializedName(keyExtraTime)
    private String extraTime;

    @SerializedName(keyPenalty)
    private String penalty;

    @SerializedName(keyNote)
    private String note;

    @SerializedName(keyHomeShield)
    private String homeShield;

    @SerializedName(keyAwayShield)
    private String awayShield;

    public Match() { }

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
     * Removes every ".png" occurrence, not just a suffix: "club12.png" gives "club12", and a name
     * without ".png" comes back unchanged. homeShield must be non-null here.
     */
    public String getHomeShield() {
        return homeShield.replace(".png","");
    }

    /**
     * Same stripping as getHomeShield, applied to awayShield.
     */
    public String getAwayShield() {
        return awayShield.replace(".png","");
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

    public String getNote() {
        return note;
    }

    public List<Goal> getHistory() {
        return history;
    }

    /**
     * True only for exactly "1". Null and "" give false before equals runs, and any other value
     * such as "0" also gives false.
     */
    public boolean hasExtraTime() {
        return (extraTime != null && !extraTime.isEmpty()) && extraTime.equals("1");
    }

    /**
     * Same rule as hasExtraTime, applied to the "tem_penalti" value.
     */
    public boolean hasPenalty() {
        return (penalty != null && !penalty.isEmpty()) && penalty.equals("1");
    }

}
