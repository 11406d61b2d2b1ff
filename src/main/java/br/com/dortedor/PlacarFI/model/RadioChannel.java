/*
 * One radio channel as read from JSON: an id, a default flag, and URL and player strings for
 * several targets. The fields are public with no accessors, so callers read them directly. Every
 * field carries @Expose, which matters only when the Gson instance is built to skip fields without
 * it.
 */
package br.com.dortedor.PlacarFI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RadioChannel {

    @Expose
    @SerializedName("id_canal_radio")
    public String channelId;

    @Expose
    @SerializedName("padrao")
    public String defaultFlag;

    @Expose
    @SerializedName("url_aac")
    public String urlAac;

    @Expose
    @SerializedName("url_android")
    public String urlAndroid;

    @Expose
    @SerializedName("url_ios")
    public String urlIos;

    @Expose
    @SerializedName("url_flash")
    public String urlFlash;

    @Expose
    @SerializedName("url_flash2")
    public String urlFlash2;

    @Expose
    @SerializedName("player_flash")
    public String playerFlash;

    /**
     * Prints all eight fields with values in quotes, so a missing URL shows as urlIos='null'. For
     * example, channelId "3" starts the output as CanalRadio{idCanalRadio='3'.
     */
    @Override
    public String toString() {
        return "CanalRadio{" +
                "idCanalRadio='" + channelId + '\'' +
                ", padrao='" + defaultFlag + '\'' +
                ", urlAac='" + urlAac + '\'' +
                ", urlAndroid='" + urlAndroid + '\'' +
                ", urlIos='" + urlIos + '\'' +
                ", urlFlash='" + urlFlash + '\'' +
                ", urlFlash2='" + urlFlash2 + '\'' +
                ", playerFlash='" + playerFlash + '\'' +
                '}';
    }

}
