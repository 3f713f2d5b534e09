/*
 * Place entry decoded by Gson with a type string and a has object of child, radio, feed and
 * network counts; getNumberOfStations and getNumberOfChildren read radios and children from it.
 */
package com.miretro.air.radio.model.data;

import com.miretro.air.radio.model.RadioFilter;
import com.google.gson.annotations.SerializedName;

public class Place implements RadioFilter {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public String type;

    @SerializedName("has")
    public Has has;

    /**
     * Integer fields stay null when the JSON omits the key, unlike int which would read 0.
     */
    public class Has {
        @SerializedName("children")
        public Integer children;

        @SerializedName("radios")
        public Integer radios;

        @SerializedName("feeds")
        public Integer feeds;

        @SerializedName("networks")
        public Integer networks;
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
