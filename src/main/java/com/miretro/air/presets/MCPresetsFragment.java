/*
 * Shows a grid of ten preset slots, each labeled with its number and, once fetched, the stored
 * station name and artwork. onCreateView creates the communication manager, builds the adapter
 * from two static caches and asks the manager for every slot's artwork URI and name. Each answer
 * updates the cache and the adapter's arrays and then redraws the grid. A local broadcast named
 * "refreshPresets" repeats those requests; it is registered in onCreate and removed in onDestroy.
 * Tapping a tile tells the manager to switch to that preset.
 */
package com.miretro.air.presets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miretro.air.R;
import com.miretro.air.activities.MCModeChangeActivity;
import com.miretro.air.interfaces.MCStringPresetResultListener;
import com.miretro.air.objects.MCCommunicationManager;
import com.google.android.material.snackbar.Snackbar;

import java.nio.charset.StandardCharsets;

public class MCPresetsFragment extends Fragment {

    /**
     * Static, so the manager and both caches outlive one fragment instance, and a recreated
     * fragment seeds its adapter from answers cached earlier.
     */
    private static MCCommunicationManager manager;
    private static final String TAG = "PRESETS_FRAG";
    /**
     * Callbacks write into the adapter's ten-slot arrays by index, so this count and those arrays
     * must stay equal.
     */
    private static final int NUM_OF_PRESETS = 10;
    private static SparseArray<String> presetArtworkURIs = new SparseArray<>();
    private static SparseArray<String> presetNames = new SparseArray<>();
    private GridView gridView;
    private PresetAdapter gridViewPresetAdapter;

    // Local broadcast
    private LocalBroadcastManager mBroadcastManager;
    private BroadcastReceiver refreshFragmentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFragment();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The receiver stays registered for the fragment's whole life, not only while its view
        // exists, which is why refreshFragment checks getView first.
        mBroadcastManager.registerReceiver(refreshFragmentReceiver, new IntentFilter("refreshPresets"));

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // A new manager is created on every view creation and replaces the static one.
        manager = new MCCommunicationManager();

        // Inflate the layout for this fragment
        FrameLayout frameLayout = new FrameLayout(getActivity());
        View view = inflater.inflate(R.layout.preset_fragment, container, false);
        gridViewPresetAdapter = new PresetAdapter(getActivity().getApplicationContext(), presetArtworkURIs, presetNames);
        gridView = view.findViewById(R.id.gridview_port);
        gridView.setAdapter(gridViewPresetAdapter);
        // Grid positions are zero-based: tapping the first tile sends preset 0 to the manager,
        // while the snackbar shows 1.
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            manager.setCurrentPreset(position);
            Snackbar.make(getView(),
                getString(R.string.connecting_to_preset, position + 1), Snackbar.LENGTH_SHORT).show();
        });

        // For each preset, request artwork and name.
        for (int i = 0; i < NUM_OF_PRESETS; i++) {
            getPresetInfoWithIndex(i);
        }

        frameLayout.addView(view);
        return frameLayout;
    }

    private void refreshFragment() {
        Log.d("MCPresetsFragment", "refreshing view");
        // Before onCreateView has run there is no adapter to notify, so the refresh is skipped.
        if (getView() != null) {
            for (int i = 0; i < NUM_OF_PRESETS; i++) {
                getPresetInfoWithIndex(i);
            }
            gridViewPresetAdapter.notifyDataSetChanged();
        }

    }

    private void getPresetInfoWithIndex(final int i) {
        // Artwork and name are requested separately, so a slot can show its name before its
        // artwork, or the reverse.
        manager.getPresetArtworkUri(i, new MCStringPresetResultListener() {
            @Override
            public void requestFailed() {
                Log.d(TAG, "requestFailed Error");
            }

            @Override
            public void didReturnStringResultForPreset(Integer index, String result) {
                // The returned index must lie in 0..9 to fit the adapter arrays; padding is
                // stripped before comparing, so an answer that differs only by trailing NULs does
                // not cause a redraw.
                String s = removeTrailingZeros(result);
                String currentString = presetArtworkURIs.get(index);

                // The slot is updated only when the new value differs from the cached one.
                if (currentString == null || !currentString.equals(s)) {
                    presetArtworkURIs.put(index, s);

                    // Update adapter
                    MCPresetsFragment.this.gridViewPresetAdapter.urls[index] = s;
                    MCPresetsFragment.this.gridViewPresetAdapter.notifyDataSetChanged();
                }
            }
        });

        manager.getPresetName(i, new MCStringPresetResultListener() {
            @Override
            public void didReturnStringResultForPreset(Integer index, String result) {
                String s = removeTrailingZeros(result);
                String currentString = presetNames.get(index);

                if (currentString == null || !currentString.equals(s)) {
                    presetNames.put(index, s);

                    // Update adapter
                    MCPresetsFragment.this.gridViewPresetAdapter.station[index] = s;
                    MCPresetsFragment.this.gridViewPresetAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void requestFailed() {

            }
        });

    }

    /**
     * Strips the trailing NUL padding, so "Radio 100\0\0" becomes "Radio 100"; digits stay.
     * Null input returns null.
     */
    public static String removeTrailingZeros(String text) {
        if (text == null) {
            return null;
        }
        // Check if is blank character
        if (text.length() == 2) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // A two-char string whose UTF-8 starts with the U+FFFD replacement character counts as
            // blank and yields an empty name.
            if (bytes[0] == (byte) 0xef && (bytes[1] == (byte) 0xbf) && (bytes[2] == (byte) 0xbd)) {
                return "";
            }
        }

        char[] carray = text.toCharArray();
        int i;
        int lastIndex = i = text.length()-1;

        // Trailing
        while (i >= 0 && carray[i] == '\0') {
            i--;
        }
        if (i != lastIndex) {
            text = text.substring(0, i + 1);
        }

        return text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so broadcasts stop reaching this fragment once
        // it is destroyed.
        mBroadcastManager.unregisterReceiver(refreshFragmentReceiver);
    }

    @Override
    public void onDetach() {
        Log.w("MCPresetFragment", "onDetach");
        super.onDetach();
        // The activity can already be gone at detach; only an MCModeChangeActivity host is asked
        // to remove the fragment.
        if (getActivity() == null) { return; }
        if (getActivity() instanceof MCModeChangeActivity) {
            ((MCModeChangeActivity)getActivity()).removeFragmentFromActivity();
        }
    }
}
