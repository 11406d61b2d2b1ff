/*
 * Gson model for one radio game entry: year, group, round and a table of RadioTable rows.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GamesRadio {

    @SerializedName("id_ano")
    @Expose
    public Integer year;
    @SerializedName("grupo")
    @Expose
    public String group;
    @SerializedName("rodada")
    @Expose
    public String round;
    @SerializedName("tabela")
    public List<RadioTable> table = null;

    public List<RadioTable> getTable() {
        return table;
    }

    @Override
    public String toString() {
        return "GamesRadio{" +
                "idAno=" + year +
                ", grupo='" + group + '\'' +
                ", rodada='" + round + '\'' +
                ", tabela=" + table +
                '}';
    }
}
