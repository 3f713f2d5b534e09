/*
 * Pairs a FilterType with the RadioFilter chosen for it, both given at construction.
 */
package com.miretro.air.radio.model;

public class FilterUpdate {

    public FilterType type;
    public RadioFilter filter;

    public FilterUpdate(final FilterType type, final RadioFilter filter) {
        this.type = type;
        this.filter = filter;
    }
}
