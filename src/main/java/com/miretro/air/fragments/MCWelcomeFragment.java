/*
 * Shows a welcome screen with one button that asks the host activity to start searching for
 * devices. onAttach stores the activity as the callback and the button calls it, so the host must
 * implement OnSearchForDevicesStarted.
 */
package com.miretro.air.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.miretro.air.R;

public class MCWelcomeFragment extends Fragment {

    Button searchForDevicesButton;
    OnSearchForDevicesStarted mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnSearchForDevicesStarted) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's description, so the error names the host that lacks the
            // interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnSearchForDevicesStarted");
        }
    }

    public interface OnSearchForDevicesStarted {
        void startSearch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.welcome_fragment, container, false);
        searchForDevicesButton = v.findViewById(R.id.search_for_device_button);
        searchForDevicesButton.setOnClickListener(button -> mCallback.startSearch());
        return v;
    }
}
