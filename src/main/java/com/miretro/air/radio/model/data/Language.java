/*
 * Language entry decoded by Gson with an iso string array and a has object of radio, network and
 * feed counts, exposed as a RadioFilter.
 */
package com.miretro.air.radio.model.data;

import com.miretro.air.radio.model.RadioFilter;
import com.google.gson.annotations.SerializedName;

public class Language implements RadioFilter {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("iso")
    public String[] iso;

    @SerializedName("has")
    public Has has;

    public class Has {
        @SerializedName("radios")
        public Integer radios;

        @SerializedName("networks")
        public Integer networks;

        @SerializedName("feeds")
        public Integer feeds;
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
        // The has object here has no children count, so this always reports 0.
        return 0;
    }

    @Override
    public String getId() {
        return id;
    }
}
