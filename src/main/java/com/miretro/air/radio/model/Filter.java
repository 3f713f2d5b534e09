/*
 * Tracks one filter choice of a given FilterType: a selected id, its title and station count, plus
 * an isSet flag that set raises and clearFilter lowers. Only filters with isSet true add their id
 * to the request path built by FilterConverterFactory.
 */
package com.miretro.air.radio.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Filter {

    /**
     * Kept at runtime so Retrofit can find this marker on a parameter by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Filters {
    }

    public String selectedTitle;
    public String selectedId;
    public FilterType type;
    public Integer numberOfStations;
    public boolean isSet;

    public Filter(final FilterType type) {
        this.type = type;
        isSet = false;
    }

    public void clearFilter() {
        selectedId = null;
        selectedTitle = null;
        isSet = false;
    }

    public void set(final String id, final String title, final int numberOfStations) {
        selectedId = id;
        selectedTitle = title;
        this.numberOfStations = numberOfStations;

        isSet = true;
    }

    @Override
    public String toString() {
        return "Filter{" +
                "selectedTitle='" + selectedTitle + '\'' +
                ", selectedId='" + selectedId + '\'' +
                ", type=" + type +
                ", numberOfStations=" + numberOfStations +
                ", isSet=" + isSet +
                '}';
    }
}
