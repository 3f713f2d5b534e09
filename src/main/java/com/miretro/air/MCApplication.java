package com.miretro.air;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Application object. It keeps the app's record of the device volume and an identifier for this
 * install, which the radio directory gets with every request.
 */
public class MCApplication extends Application {

    private static MCApplication instance;

    /**
     * The device volume as the app last set or stepped it, 0..30.
     */
    public int currentVolume = 0;

    public static MCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Made on first use and kept in the "INSTALLATION" preferences, so it stays the same across
     * starts.
     */
    public String getUUID() {
        SharedPreferences prefs = getSharedPreferences("INSTALLATION", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
