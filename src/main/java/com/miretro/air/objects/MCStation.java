/*
 * A serializable record for one station, holding its title, stream and artwork URIs, an id, a
 * preset slot and a MIME type string; toString returns the title, so default list rendering shows
 * it.
 */
package com.miretro.air.objects;

import java.io.Serializable;
import java.net.URL;

public class MCStation implements Serializable  {
    public String title;
    private int id;
    public URL url;
    private String preset;
    public String mimeType;
    public String stationArtworkUri;
    public String stationUri;

    public MCStation(String title, String stationUri, String stationArtworkUri) {
        this.title = title;
        this.stationUri = stationUri;
        // Both constructors start mimeType at the same "80" value until setMimeType replaces it.
        this.mimeType = "80"; // default value
        this.stationArtworkUri = stationArtworkUri;
    }
    public MCStation() {
        // The no-argument form gives placeholders: a fixed title, an empty stream URI and no
        // artwork.
        title = "Station ID";
        stationUri = "";
        this.mimeType = "80"; // default value
        this.stationArtworkUri = null;
    }
    public String toString() {
        return title;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getPreset() {
        return preset;
    }
    /**
     * The preset arrives as an int but is stored as decimal text, so setPreset(3) makes
     * getPreset() return "3"; before any call it returns null.
     */
    public void setPreset(int preset) {
        this.preset = String.valueOf(preset);
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getStationUri() {
        return stationUri;
    }
    public void setStationUri(String stationUri) {
        this.stationUri = stationUri;
    }
    public String getMimeType() {
        return mimeType;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    public String getArtworkUri() {
        return stationArtworkUri;
    }
    public void setArtworkUri(String stationArtworkUri) {
        this.stationArtworkUri = stationArtworkUri;
    }
}
