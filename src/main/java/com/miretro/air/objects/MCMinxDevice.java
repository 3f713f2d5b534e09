/*
 * Holds one device's name, IP address and MAC address, plus a static slot for the device currently
 * in use, shared across the app. The slot starts null. toString gives the name, so the device's
 * name appears wherever the object is shown as text.
 */
package com.miretro.air.objects;

public class MCMinxDevice {
    private String deviceName;
    private String deviceIp;
    private String deviceMac;

    /**
     * Null until setCurrentDevice is called; it is written under the class lock, and the getter
     * reads it without locking.
     */
    private static MCMinxDevice currentDevice;

    public MCMinxDevice(String name, String ip, String mac) {
        this.deviceName = name;
        this.deviceIp = ip;
        this.deviceMac = mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public synchronized static void setCurrentDevice(MCMinxDevice currentDevice) {
        MCMinxDevice.currentDevice = currentDevice;
    }

    public static MCMinxDevice getCurrentDevice() {
        return currentDevice;
    }

    @Override
    public String toString() {
        return deviceName;
    }
}
