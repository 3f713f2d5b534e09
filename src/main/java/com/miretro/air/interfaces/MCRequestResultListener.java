package com.miretro.air.interfaces;

/**
 * Base of all request callbacks. A failure carries no reason or data.
 */
public interface MCRequestResultListener {

    /**
     * called when a request fails
     */
    void requestFailed();
}
