/*
 * One championship phase from JSON, with every value held as a string. Two ContentValues exports
 * are offered. One is a full row whose column names differ from the JSON keys. The other is a
 * short name, year and color row, where the color gets a "#" prefix or falls back to black.
 */
package br.com.dortedor.PlacarFI.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Phase implements Serializable {

    private final String keyPhaseId = "id_fase";
    private final String keyName = "nome";
    private final String keyDefault = "padrao";
    private final String keyOrder = "ordem";
    private final String keyColor = "cor";
    private final String keyYear = "id_ano";
    private final String keyShowClassification = "exibe_classificacao";

    @SerializedName(keyPhaseId)
    private String phaseId;

    @SerializedName(keyName)
    private String name;

    @SerializedName(keyDefault)
    private String isDefault;

    @SerializedName(keyOrder)
    private String order;

    @SerializedName(keyColor)
    private String color;

    @SerializedName(keyYear)
    private String year;

    @SerializedName(keyShowClassification)
    private String showClassification;

    public Phase() { }

    /**
     * Returns false for null or any value other than the exact string "1".
     */
    public boolean isDefault() {
        return (isDefault != null) && isDefault.equals("1");
    }

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }

    public String getPhaseId() {
        return phaseId;
    }

    /**
     * Renames the JSON keys to column names, for example "id_fase" goes to "step" and "padrao" to
     * "def". Raw strings are copied, nulls included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("def", isDefault);
        values.put("orderChamp", order);
        values.put("name", name);
        values.put("step", phaseId);
        values.put("year", year);
        values.put("color", color);
        values.put("hasClassification", showClassification);
        return values;
    }

    /**
     * A stored color such as "1a2b3c" is written as "#1a2b3c". A null color becomes "#000000", so
     * this row always carries a color string.
     */
    public ContentValues toContentValuesWithColor() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("year", year);
        if (color != null) {
            values.put("color", "#"+color);
        } else {
            values.put("color", "#000000");
        }
        return values;
    }

}
