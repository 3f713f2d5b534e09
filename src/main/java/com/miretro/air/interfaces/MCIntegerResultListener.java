package com.miretro.air.interfaces;

/**
 * Callback for requests whose result is an Integer. Failures arrive through requestFailed.
 */
public interface MCIntegerResultListener extends MCRequestResultListener {

    /**
     * called when a request which returns an int was successful
     * handle the resulting data in the method, do not pass back via this method
     */
    void didReturnIntegerResult(Integer integer);
}
