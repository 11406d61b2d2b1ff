/*
 * Holds the Advertisement entries from the JSON array under "anuncio". The list starts empty, and
 * getAds hands back that same list object.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdList {

    private final String keyAds = "anuncio";

    @SerializedName(keyAds)
    private final List<Advertisement> ads = new ArrayList<>();

    public AdList() {
    }

    public List<Advertisement> getAds() {
        return ads;
    }
}
