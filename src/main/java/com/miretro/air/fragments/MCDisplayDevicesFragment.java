/*
 * Lets the user pick a device to connect to, either the remembered device as a single row or an
 * address typed into a field. Both paths go through connect, which points this fragment's own
 * communication manager at the IP. On a result of 1, connect makes the device current, saves it as
 * the last device, closes the fragment if it is shown as a dialog, and calls the host's
 * deviceConnected. The "connect_to_last" value under the options argument key makes the fragment
 * connect to the saved device as soon as its view is built.
 */
package com.miretro.air.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.miretro.air.R;
import com.miretro.air.interfaces.MCIntegerResultListener;
import com.miretro.air.objects.IPAddressKeyListener;
import com.miretro.air.objects.MCCommunicationManager;
import com.miretro.air.objects.MCMinxDevice;

import java.util.ArrayList;

/**
 * Lists the known device and takes an IP address to connect to. Embedded by DeviceListActivity
 * and shown as a dialog by MCModeChangeActivity; the host is told through OnDeviceConnected.
 */
public class MCDisplayDevicesFragment extends DialogFragment {

    /**
     * Implemented by the hosting activity, called on the main thread once a device is connected.
     */
    public interface OnDeviceConnected {
        void deviceConnected();
    }

    private static final String FRAG_TAG = "mc_display_devices";
    /**
     * This is an argument key with two values. Only connect_to_last is checked in this class.
     */
    private static final String DEVICE_FRAGMENT_OPTIONS = "device_fragment_options";
    private static final String DEVICE_FRAGMENT_SHOW_DEVICES = "show_devices";
    private static final String DEVICE_FRAGMENT_CONNECT_TO_LAST = "connect_to_last";

    private final MCCommunicationManager manager = new MCCommunicationManager();
    private TextView statusText;
    private EditText ipAddressField;

    public static String getFragTag() {
        return FRAG_TAG;
    }

    public static String getDeviceFragmentOptions() {
        return DEVICE_FRAGMENT_OPTIONS;
    }

    public static String getDeviceFragmentShowDevices() {
        return DEVICE_FRAGMENT_SHOW_DEVICES;
    }

    public static String getDeviceFragmentConnectToLast() {
        return DEVICE_FRAGMENT_CONNECT_TO_LAST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.display_devices_fragment, container, false);
        statusText = v.findViewById(R.id.device_status_text);
        ipAddressField = v.findViewById(R.id.ip_address_field);
        // Limits typing to the characters IPAddressKeyListener accepts.
        ipAddressField.setKeyListener(IPAddressKeyListener.getInstance());

        // The device saved in "LAST_CONNECTED_DEVICE" is the one known device.
        SharedPreferences prefs = getActivity().getSharedPreferences("LAST_CONNECTED_DEVICE", Context.MODE_PRIVATE);
        // A saved name of "empty" is treated the same as no saved device, leaving the list with no
        // rows.
        String lastName = prefs.getString("name", "empty");
        ArrayList<MCMinxDevice> devices = new ArrayList<>();
        if (!lastName.contentEquals("empty")) {
            // If only the name was stored, the saved IP falls back to an empty string.
            devices.add(new MCMinxDevice(lastName, prefs.getString("ip", ""), null));
        }
        ListView deviceList = v.findViewById(R.id.device_list);
        deviceList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, devices));
        // The position indexes the same list the adapter shows, so it picks the tapped device
        // directly.
        deviceList.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));

        v.findViewById(R.id.connect_button).setOnClickListener(button -> {
            // Trimmed first, so an address of only spaces counts as empty and shows the prompt
            // instead of connecting.
            String ip = ipAddressField.getText().toString().trim();
            if (ip.isEmpty()) {
                statusText.setText(R.string.enter_ip_address);
            } else {
                // A typed address is used as both name and IP, so the status text and the saved
                // name show the address.
                connect(new MCMinxDevice(ip, ip, null));
            }
        });

        Bundle args = getArguments();
        // Auto-connect needs all three conditions: arguments present, the option equal to
        // connect_to_last, and a saved device. Otherwise the view waits for input.
        if (args != null && DEVICE_FRAGMENT_CONNECT_TO_LAST.equals(args.getString(DEVICE_FRAGMENT_OPTIONS)) && !devices.isEmpty()) {
            connect(devices.get(0));
        }
        return v;
    }

    private void connect(final MCMinxDevice device) {
        // The activity is taken once before the request, and the callback uses this reference
        // rather than calling getActivity again.
        final FragmentActivity host = getActivity();
        statusText.setText(getString(R.string.connecting_to, device.getDeviceName()));
        manager.setIPAddress(device.getDeviceIp());
        manager.connectToMinxDevice(new MCIntegerResultListener() {
            @Override
            public void didReturnIntegerResult(Integer result) {
                // Only a result of 1 counts as connected. Any other value shows the failure text
                // with the device's IP.
                if (result == 1) {
                    MCMinxDevice.setCurrentDevice(device);
                    // Saving here makes this device the listed one, and the auto-connect target,
                    // the next time the view is built.
                    host.getSharedPreferences("LAST_CONNECTED_DEVICE", Context.MODE_PRIVATE).edit()
                            .putString("name", device.getDeviceName())
                            .putString("ip", device.getDeviceIp())
                            .apply();
                    // dismiss applies only when shown as a dialog. When embedded, the fragment
                    // stays and the host decides what comes next.
                    if (getShowsDialog()) {
                        dismiss();
                    }
                    ((OnDeviceConnected) host).deviceConnected();
                } else {
                    statusText.setText(host.getString(R.string.could_not_connect, device.getDeviceIp()));
                }
            }

            @Override
            public void requestFailed() {
            }
        });
    }
}
