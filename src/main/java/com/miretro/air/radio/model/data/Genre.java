/*
 * Genre entry decoded by Gson, whose has object carries radio, feed and child counts; as a
 * RadioFilter it reports radios as its station count and children as its child count.
 */
package com.miretro.air.radio.model.data;

import com.miretro.air.radio.model.RadioFilter;
import com.google.gson.annotations.SerializedName;

public class Genre implements RadioFilter {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("has")
    public Has has;

    /**
     * Matches the nested has JSON object; any count absent there stays null.
     */
    public class Has {
        @SerializedName("radios")
        public Integer radios;

        @SerializedName("feeds")
        public Integer feeds;

        @SerializedName("children")
        public Integer children;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Integer getNumberOfStations() {
        return has.radios;
    }

    @Override
    public Integer getNumberOfChildren() {
        return has.children;
    }

    @Override
    public String getId() {
        return id;
    }
}
