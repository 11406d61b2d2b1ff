/*
 * Reads a "class" and a "nome" value from JSON into className and name.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

public class Subtitle {

    private final String keyClass = "class";
    private final String keyName = "nome";

    @SerializedName(keyClass)
    private String className;

    @SerializedName(keyName)
    private String name;

    public Subtitle() {
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }


    /**
     * Also prints the two key constants, so the output always begins SubtitleObject{CLASS='class',
     * NAME='nome', before the parsed values.
     */
    @Override
    public String toString() {
        return "SubtitleObject{" +
                "CLASS='" + keyClass + '\'' +
                ", NAME='" + keyName + '\'' +
                ", className='" + className + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
