/*
 * Holds a preset number and a Radio together, set through two setters or the public fields
 * directly.
 */
package com.miretro.air.radio.model;

import com.miretro.air.radio.model.data.Radio;

public class AddToPreset {

    public int preset;
    public Radio radio;

    public void setPreset(final int preset) {
        this.preset = preset;
    }

    public void setRadio(final Radio radio) {
        this.radio = radio;
    }
}
