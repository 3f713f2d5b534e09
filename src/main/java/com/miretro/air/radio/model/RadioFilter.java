/*
 * Common read view over Genre, Language and Place, used as a filter choice.
 */
package com.miretro.air.radio.model;

public interface RadioFilter {

    String getTitle();
    Integer getNumberOfStations();
    Integer getNumberOfChildren();
    String getId();

}
