package com.miretro.air.interfaces;

import com.miretro.air.objects.MCCommunicationManager;

/**
 * Callback for requests returning a playback state. Failures arrive through requestFailed.
 */
public interface MCPlaybackStateResultListener extends MCRequestResultListener {

    /**
     * called when a request which returns the playback state was successful
     * handle the resulting data in the method, do not pass back via this method
     */
    void didReturnPlaybackStateResult(MCCommunicationManager.PLAYBACK_STATE state);
}
