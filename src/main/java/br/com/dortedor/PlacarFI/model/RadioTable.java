/*
 * A match record as read from JSON. It holds teams, scores, officials, news ids and texts, colors,
 * venue, broadcast values, several clock values and next-home and next-away values. All 44
 * JSON-mapped fields carry @Expose. Only seven of them have getters; the rest appear only in
 * toString, which prints every mapped field. extraInfo has neither @Expose nor a JSON key and is
 * attached by callers through setExtraInfo.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RadioTable {

    @Expose
    @SerializedName("uuid")
    private String uuid;
    @Expose
    @SerializedName("id")
    private String matchId;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("status_time")
    private String statusTime;
    @Expose
    @SerializedName("status_short")
    private String statusShort;
    @Expose
    @SerializedName("mandante")
    private String homeTeam;
    @Expose
    @SerializedName("visitante")
    private String awayTeam;
    @Expose
    @SerializedName("rodada")
    private String round;
    @Expose
    @SerializedName("siglam")
    private String homeSigla;
    @Expose
    @SerializedName("siglav")
    private String awaySigla;
    @Expose
    @SerializedName("ptn_mandante")
    private String homePoints;
    @Expose
    @SerializedName("ptn_visitante")
    private String awayPoints;
    @Expose
    @SerializedName("arbitro")
    private String referee;
    @Expose
    @SerializedName("assistentes")
    private String assistants;
    /**
     * Boxed Integer fields like this one stay null rather than 0 when the key is absent, and a
     * present value must read as an integer for parsing to succeed.
     */
    @Expose
    @SerializedName("id_news_prejogo")
    private Integer preGameNewsId;
    @Expose
    @SerializedName("id_news_posjogo")
    private Integer postGameNewsId;
    @Expose
    @SerializedName("torcer_mandante")
    private Integer homeSupport;
    @Expose
    @SerializedName("torcer_visitante")
    private Integer awaySupport;
    @Expose
    @SerializedName("cor_mandante")
    private String homeColor;
    @Expose
    @SerializedName("cor_visitante")
    private String awayColor;
    @Expose
    @SerializedName("fonte_mandante")
    private String homeSource;
    @Expose
    @SerializedName("fonte_visitante")
    private String awaySource;
    @Expose
    @SerializedName("permite_comentario")
    private Integer allowComment;
    @Expose
    @SerializedName("comentario")
    private Integer comment;
    @Expose
    @SerializedName("atualizada_tabela")
    private String updatedTable;
    @Expose
    @SerializedName("estadio")
    private String stadium;
    @Expose
    @SerializedName("cidade")
    private String city;
    @Expose
    @SerializedName("uf")
    private String state;
    @Expose
    @SerializedName("news_prejogo")
    private String newsPreGame;
    @Expose
    @SerializedName("news_posjogo")
    private String newsPostGame;
    @Expose
    @SerializedName("id_escudom")
    private String homeShieldId;
    @Expose
    @SerializedName("id_escudov")
    private String awayShieldId;
    @Expose
    @SerializedName("escudom")
    private String homeShield;
    @Expose
    @SerializedName("escudov")
    private String awayShield;
    @Expose
    @SerializedName("radio_fi")
    private String radio;

    /**
     * Declared as Object, so Gson keeps whatever JSON arrives. A string stays a String, a number
     * becomes a Double, an array becomes a List and an object becomes a Map. A JSON 5 therefore
     * prints as tvn=5.0.
     */
    @Expose
    @SerializedName("tvn")
    private Object tvn;

    @Expose
    @SerializedName("tv")
    private String tv;

    @Expose
    @SerializedName("tempo")
    private String time;

    @Expose
    @SerializedName("tempo_verdadeiro")
    private String realTime;
    @Expose
    @SerializedName("tempo_compara")
    private Integer compareTime;

    @Expose
    @SerializedName("prox_mandante")
    private String nextHome;

    @Expose
    @SerializedName("prox_mandante1")
    private String nextHome1;

    @Expose
    @SerializedName("prox_visitante")
    private String nextAway;

    @Expose
    @SerializedName("prox_visitante1")
    private String nextAway1;

    private String extraInfo;

    public RadioTable() {
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String info) {
        this.extraInfo = info;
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

    /**
     * Returned exactly as received, ".png" included, unlike the shield getters in Match and
     * MatchResult.
     */
    public String getHomeShield() {
        return homeShield;
    }

    public String getAwayShield() {
        return awayShield;
    }

    public String getRadio() {
        return radio;
    }

    /**
     * Returns the "tempo" value. realTime and compareTime have no getter.
     */
    public String getTime() {
        return time;
    }

    /**
     * Labels are mostly camel-cased JSON keys, for example ptn_mandante prints as ptnMandante.
     * String fields are quoted and the Integer and Object fields are not. So homeSupport 120
     * prints torcerMandante=120, a null homeSupport prints torcerMandante=null, and uuid appears
     * near the end even though it is declared first.
     */
    @Override
    public String toString() {
        return "TableRadio{" +
                "id='" + matchId + '\'' +
                ", status='" + status + '\'' +
                ", statusTime='" + statusTime + '\'' +
                ", statusShort='" + statusShort + '\'' +
                ", mandante='" + homeTeam + '\'' +
                ", visitante='" + awayTeam + '\'' +
                ", rodada='" + round + '\'' +
                ", siglam='" + homeSigla + '\'' +
                ", siglav='" + awaySigla + '\'' +
                ", ptnMandante='" + homePoints + '\'' +
                ", ptnVisitante='" + awayPoints + '\'' +
                ", arbitro='" + referee + '\'' +
                ", assistentes='" + assistants + '\'' +
                ", idNewsPrejogo=" + preGameNewsId +
                ", idNewsPosjogo=" + postGameNewsId +
                ", torcerMandante=" + homeSupport +
                ", torcerVisitante=" + awaySupport +
                ", corMandante='" + homeColor + '\'' +
                ", corVisitante='" + awayColor + '\'' +
                ", fonteMandante='" + homeSource + '\'' +
                ", fonteVisitante='" + awaySource + '\'' +
                ", permiteComentario=" + allowComment +
                ", comentario=" + comment +
                ", atualizadaTabela='" + updatedTable + '\'' +
                ", estadio='" + stadium + '\'' +
                ", cidade='" + city + '\'' +
                ", uf='" + state + '\'' +
                ", uuid='" + uuid + '\'' +
                ", newsPrejogo='" + newsPreGame + '\'' +
                ", newsPosjogo='" + newsPostGame + '\'' +
                ", idEscudom='" + homeShieldId + '\'' +
                ", idEscudov='" + awayShieldId + '\'' +
                ", escudom='" + homeShield + '\'' +
                ", escudov='" + awayShield + '\'' +
                ", radioFi='" + radio + '\'' +
                ", tvn=" + tvn +
                ", tv='" + tv + '\'' +
                ", tempo='" + time + '\'' +
                ", tempoVerdadeiro='" + realTime + '\'' +
                ", tempoCompara=" + compareTime +
                ", proxMandante='" + nextHome + '\'' +
                ", proxMandante1='" + nextHome1 + '\'' +
                ", proxVisitante='" + nextAway + '\'' +
                ", proxVisitante1='" + nextAway1 + '\'' +
                '}';
    }

}
