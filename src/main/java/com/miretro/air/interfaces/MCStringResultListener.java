package com.miretro.air.interfaces;

/**
 * Callback for requests whose result is a String. Failures arrive through requestFailed.
 */
public interface MCStringResultListener extends MCRequestResultListener {

    /**
     * called when a request which returns a string was successful
     * handle the resulting data in the method, do not pass back via this method
     */
    void didReturnStringResult(String string);
}
