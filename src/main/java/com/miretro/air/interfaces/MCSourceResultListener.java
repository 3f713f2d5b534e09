package com.miretro.air.interfaces;

import com.miretro.air.objects.MCCommunicationManager;

/**
 * Callback for requests returning an input source. Failures arrive through requestFailed.
 */
public interface MCSourceResultListener extends MCRequestResultListener {

    /**
     * called when a request which returns an input source was successful
     * handle the resulting data in the method, do not pass back via this method
     */
    void didReturnSourceResult(MCCommunicationManager.INPUT_SOURCE inputSource);
}
