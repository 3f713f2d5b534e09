/*
 * Gson-mapped record of a codec name and bitrate, with no accessors.
 */
package com.miretro.air.radio.model.data;

import com.google.gson.annotations.SerializedName;

public class Codec {

    @SerializedName("name")
    private String name;

    @SerializedName("bitrate")
    private int bitrate;
}
