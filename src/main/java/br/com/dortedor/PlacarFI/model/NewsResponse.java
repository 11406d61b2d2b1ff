/*
 * Wraps the "noticia" JSON array as NewsItem entries. The list has no default, so it is null when
 * the key is absent.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsResponse {

    @SerializedName("noticia")
    private List<NewsItem> news;

    public NewsResponse() { }

    public List<NewsItem> getNews() {
        return news;
    }

}
