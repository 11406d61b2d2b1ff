/*
 * Gson model for a news entry that converts itself into ContentValues, mapping its JSON-sourced
 * fields onto database column names.
 */
package br.com.dortedor.PlacarFI.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewsItem implements Serializable {
    @SerializedName("id_imagem")
    private String imageId;

    @SerializedName("linkEditoria")
    private String section;

    @SerializedName("resumo")
    private String summary;

    @SerializedName("chapeu")
    private String kicker;

    @SerializedName("nome_link")
    private String linkName;

    private String newsId;

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id_noticia", newsId);
        values.put("publishDate", "");
        // The title column receives the kicker value from "chapeu", not the summary, which goes to
        // subtitle.
        values.put("title", kicker);
        values.put("imagem", imageId);
        values.put("link", linkName);
        values.put("editoria", section);
        values.put("subtitle", summary);

        return values;
    }
}
