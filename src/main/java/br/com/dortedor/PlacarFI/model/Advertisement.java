/*
 * Keeps one ad's "active" value as the raw JSON string and exposes it as a boolean or as
 * ContentValues under the same key.
 */
package br.com.dortedor.PlacarFI.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Advertisement implements Serializable {
    private final String keyActive = "active";

    @SerializedName(keyActive)
    private String activeValue;

    public Advertisement() {
    }

    /**
     * True only when the stored string is exactly "1", so activeValue must be set before this is
     * called.
     */
    public Boolean isActive() {
        return this.activeValue.equals("1");
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(keyActive, activeValue);
        return values;
    }
}
