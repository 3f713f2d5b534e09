package com.miretro.air;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.miretro.air.interfaces.MCIntegerResultListener;
import com.miretro.air.interfaces.MCPlaybackStateResultListener;
import com.miretro.air.interfaces.MCStringPresetResultListener;
import com.miretro.air.interfaces.MCStringResultListener;
import com.miretro.air.objects.MCCommunicationManager;
import com.miretro.air.objects.MCCommunicationManager.PLAYBACK_STATE;
import com.miretro.air.presets.MCPresetsFragment;
import com.miretro.air.presets.PresetAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Device requests that no screen makes yet, and the reply decoding the presets rest on. */
public class DeviceRequestsTest extends AppTestBase {

    /** Records every reply, in order. */
    static class Replies implements MCIntegerResultListener, MCStringResultListener,
            MCStringPresetResultListener, MCPlaybackStateResultListener {
        final List<Object> got = new ArrayList<>();

        public void requestFailed() { got.add("failed"); }
        public void didReturnIntegerResult(Integer integer) { got.add(integer); }
        public void didReturnStringResult(String string) { got.add(string); }
        public void didReturnStringResultForPreset(Integer preset, String string) { got.add(preset + ":" + string); }
        public void didReturnPlaybackStateResult(PLAYBACK_STATE state) { got.add(state); }
    }

    private static MCCommunicationManager connected(Replies replies) {
        MCCommunicationManager manager = new MCCommunicationManager();
        manager.setIPAddress("127.0.0.1");
        manager.connectToMinxDevice(replies);
        waitFor(() -> replies.got.size() == 1);
        return manager;
    }

    @Test
    public void requestsNoScreenMakesReachTheDeviceAndComeBackDecoded() {
        Replies replies = new Replies();
        MCCommunicationManager manager = connected(replies);
        assertEquals(1, replies.got.get(0));

        device.currentPreset = 7;
        manager.setCurrentStationUri("http://streams.example/a.mp3");
        manager.setPlayback(PLAYBACK_STATE.PLAY_STATE);
        manager.saveCurrentStationToPreset(4);
        manager.getIsPlaying(replies);
        manager.getPresetUri(4, replies);
        manager.getCurrentPreset(replies);
        manager.getCurrentStationUri(replies);
        manager.setPlayback(PLAYBACK_STATE.BUFFERING_STATE);
        manager.getIsPlaying(replies);
        waitFor(() -> replies.got.size() == 6);
        assertEquals(List.of(1, PLAYBACK_STATE.PLAY_STATE, "4:http://streams.example/a.mp3", 7,
                "http://streams.example/a.mp3", PLAYBACK_STATE.STOP_STATE), replies.got);
        assertEquals("http://streams.example/a.mp3", device.presetUris[4]);
    }

    @Test
    public void aRequestBeforeConnectingOrAnEmptyStringReplyFailsAndIntegersAreSigned() {
        Replies failed = new Replies();
        new MCCommunicationManager().getVolume(failed);
        waitFor(() -> failed.got.equals(List.of("failed")));

        Replies replies = new Replies();
        MCCommunicationManager manager = connected(replies);
        manager.getCurrentStationName(replies);
        device.volume = 200;
        manager.getVolume(replies);
        waitFor(() -> replies.got.size() == 3);
        assertEquals(List.of(1, "failed", -56), replies.got);
    }

    @Test
    public void presetNamesPaddedWithNulKeepTheirDigitsBlankOnesAreEmptyAndCachedPresetsKeepTheirSlots() {
        assertEquals("Radio 100", MCPresetsFragment.removeTrailingZeros("Radio 100\0\0\0"));
        assertEquals("", MCPresetsFragment.removeTrailingZeros("\uFFFD\u0001"));
        SparseArray<String> urls = new SparseArray<>();
        SparseArray<String> names = new SparseArray<>();
        urls.put(3, "http://art.example/3.png");
        names.put(3, "Jazz");
        names.put(7, "News");
        PresetAdapter adapter = new PresetAdapter(context, urls, names);
        assertEquals("http://art.example/3.png", adapter.urls[3]);
        assertEquals("Jazz", adapter.station[3]);
        assertEquals("News", adapter.station[7]);
        assertEquals("", adapter.station[0]);
    }
}
