/*
 * One row of a standings table. Eight string fields come from JSON under short keys held in
 * private constants. Numeric-looking values such as points or wins stay strings, so callers must
 * parse them before doing arithmetic. groupName, roundNumber and year have no serialized name and
 * are set by callers after parsing. Until then they are null, null and 0. toString prints all
 * eleven values.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

public class ClassificationRow {

    private final String keyPosition = "cont";
    private final String keyLegend = "cor";
    private final String keyPoints = "pg";
    private final String keyGames = "jg";
    private final String keyWins = "vi";
    private final String keyGoalDiff = "sg";
    private final String keyPhaseId = "id_fase";
    private final String keyGroupId = "id_grupo";

    @SerializedName(keyPosition)
    private String position;

    @SerializedName(keyLegend)
    private String legend;

    @SerializedName(keyPoints)
    private String points;

    @SerializedName(keyGames)
    private String games;

    @SerializedName(keyWins)
    private String wins;

    @SerializedName(keyGoalDiff)
    private String goalDiff;

    @SerializedName(keyPhaseId)
    private String phaseId;

    @SerializedName(keyGroupId)
    private String groupId;

    private String groupName;
    private String roundNumber;
    private int year;

    public ClassificationRow() { }

    public void setGroupName(String name) {
        this.groupName = name;
    }

    public void setRoundNumber(String roundNumber) {
        this.roundNumber = roundNumber;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRoundNumber() {
        return roundNumber;
    }

    public int getYear() {
        return year;
    }

    /**
     * The only JSON-mapped field with a setter, so callers can replace the value parsed from
     * "cont".
     */
    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    public String getLegend() {
        return legend;
    }

    public String getPoints() {
        return points;
    }

    public String getGames() {
        return games;
    }

    public String getWins() {
        return wins;
    }

    public String getGoalDiff() {
        return goalDiff;
    }

    public String getPhaseId() {
        return phaseId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Labels follow the JSON style rather than the field names, and null values print as 'null'.
     * For example, position "1" and points "10" give posicao='1' and pg='10', while year prints
     * unquoted, as year=0 before setYear is called.
     */
    @Override
    public String toString() {
        return "ClassificationObject{" +
                "nameGroup='" + groupName + '\'' +
                ", roundNumber='" + roundNumber + '\'' +
                ", year=" + year +
                ", posicao='" + position + '\'' +
                ", legenda='" + legend + '\'' +
                ", pg='" + points + '\'' +
                ", jg='" + games + '\'' +
                ", vi='" + wins + '\'' +
                ", sg='" + goalDiff + '\'' +
                ", fase='" + phaseId + '\'' +
                ", grupo='" + groupId + '\'' +
                '}';
    }

}
