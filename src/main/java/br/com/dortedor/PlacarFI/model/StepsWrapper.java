/*
 * Gson wrapper that reads the JSON member "0" into a StepsContainer, one level above the "fases"
 * member.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StepsWrapper implements Serializable {
    private final String key = "0";

    @SerializedName("0")
    private StepsContainer steps;

    public StepsContainer getSteps() {
        return steps;
    }
}
