/*
 * Gson model for one round's games: year, round label, classification link, subtitles, next-round
 * flag and phases. The JSON member names are kept in constants that feed the @SerializedName
 * annotations. There are no setters, so values come from deserialization and are read back through
 * the getters.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GamesObject {

    /**
     * These are compile-time constants, so they are valid as annotation values; renaming a JSON
     * key means changing only the constant.
     */
    private static final String YEAR = "id_ano";
    private static final String ROUND = "rodada";
    private static final String CLASSIFICATION = "link_classificacao";
    private static final String SUBTITLE = "legenda";
    private static final String NEXT_ROUND = "prox_rodada";
    private static final String STEP = "fases";

    @SerializedName(YEAR)
    private int year;

    @SerializedName(ROUND)
    private String round;

    @SerializedName(CLASSIFICATION)
    private String classification;

    @SerializedName(SUBTITLE)
    private List<Subtitle> subtitles;

    /**
     * If the JSON omits this member, the field keeps the Java default of false; year likewise
     * stays 0.
     */
    @SerializedName(NEXT_ROUND)
    private boolean nextRound;

    @SerializedName(STEP)
    private PhaseWrapper steps;

    public String getClassificationLink() {
        return classification;
    }

    public int getYear() {
        return year;
    }

    public String getRound() {
        return round;
    }

    public boolean isNextRound() {
        return nextRound;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public PhaseWrapper getSteps() {
        return steps;
    }

    @Override
    public String toString() {
        // Lists each JSON key constant and then each parsed value.
        return "GamesObject{" +
                "YEAR='" + YEAR + '\'' +
                ", ROUND='" + ROUND + '\'' +
                ", CLASSIFICATION='" + CLASSIFICATION + '\'' +
                ", SUBTITLE='" + SUBTITLE + '\'' +
                ", NEXT_ROUND='" + NEXT_ROUND + '\'' +
                ", STEP='" + STEP + '\'' +
                ", year=" + year +
                ", round='" + round + '\'' +
                ", classification='" + classification + '\'' +
                ", nextRound=" + nextRound +
                ", subtitles=" + subtitles +
                ", steps=" + steps +
                '}';
    }
}
