package com.miretro.air.radio.model.data;

import java.util.List;

/**
 * A page of stations, in "data".
 */
public class RadiosResponse {

    private List<Radio> data;

    public List<Radio> getData() {
        return data;
    }
}
