package com.miretro.air.interfaces;

/**
 * Callback for per-preset string requests. presetNumber says which preset the string belongs to.
 */
public interface MCStringPresetResultListener extends MCRequestResultListener {

    /**
     * called when a request which returns a string was successful
     * handle the resulting data in the method, do not pass back via this method
     */
    void didReturnStringResultForPreset(Integer presetNumber, String string);
}
