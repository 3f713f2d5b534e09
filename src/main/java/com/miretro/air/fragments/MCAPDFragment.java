/*
 * Lets the user pick the device's APD timeout on a seek bar and writes it back through
 * MCCommunicationManager. When the view is created, the bar and its label stay hidden behind a
 * loading view until the current timeout arrives. Dragging relabels the value, and releasing the
 * thumb sends it. barToUnit and unitToBar convert between bar positions and timeout units, where
 * one unit is fifteen minutes and zero means never.
 */
package com.miretro.air.fragments;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miretro.air.R;
import com.miretro.air.activities.MCModeChangeActivity;
import com.miretro.air.interfaces.MCIntegerResultListener;
import com.miretro.air.objects.MCCommunicationManager;

public class MCAPDFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private View loading;
    private SeekBar apdSeekbar;
    private TextView apdText;

    /**
     * This field is static, so all instances share it, and each onCreateView replaces it with a
     * fresh manager.
     */
    private static MCCommunicationManager manager;

    public MCAPDFragment() {
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        manager = new MCCommunicationManager();
        View contentView = inflater.inflate(R.layout.apd_fragment, container, false);
        loading = contentView.findViewById(R.id.loading_view);
        apdText = contentView.findViewById(R.id.textViewAPDPicker);

        apdSeekbar = contentView.findViewById(R.id.seekbarAPDPicker);
        // The bar has 33 positions. Positions 0 to 31 map to units 1 to 32 (15 minutes to 8
        // hours), and position 32 is the never setting.
        apdSeekbar.setMax(32);
        apdSeekbar.setOnSeekBarChangeListener(this);

        loading.setVisibility(View.VISIBLE);
        apdSeekbar.setVisibility(View.INVISIBLE);
        apdText.setVisibility(View.INVISIBLE);

        getCurrentAPDState();

        return contentView;
    }

    private void getCurrentAPDState() {
        Log.d(getClass().getSimpleName(), "Get current state ");

        // If the request fails, the loading view stays up and the bar and label remain hidden.
        manager.getAPDTimeout(new MCIntegerResultListener() {
            @Override
            public void requestFailed() {
                Log.d("MCAPDFragment", "Failed to get timeout");
            }

            @Override
            public void didReturnIntegerResult(Integer result) {
                // A screen left before the reply has no context for its labels.
                if (!isAdded()) return;
                // setProgress only calls onProgressChanged when the position actually changes, so
                // the label is also updated directly from the same value.
                apdSeekbar.setProgress(unitToBar(result));
                updateApdUi(result);
                loading.setVisibility(View.GONE);
                apdSeekbar.setVisibility(View.VISIBLE);
                apdText.setVisibility(View.VISIBLE);
            }
        });
    }

	@Override
	public void onDetach() {
		Log.w("MCAPDFragment", "onDetach");
		super.onDetach();

		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MCModeChangeActivity) {
			((MCModeChangeActivity) getActivity()).removeFragmentFromActivity();
		}
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateApdUi(barToUnit(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the released position is sent, so one drag produces one write rather than one per
        // step.
        manager.setAPDTimeout(barToUnit(seekBar.getProgress()));
    }

    // services the ui so it shows the current APD setting (in 15 minute units)
    private void updateApdUi(int input) {
        if (input == 0) {
            apdText.setText(getString(R.string.never));
            return;
        }

        // Example: 6 units gives fifteen 2, hours 1 and minutes 30, so the label shows 1 with the
        // hours word, then 30 with the minutes word. 4 units gives only the hours part.
        int fifteen = input % 4;
        int hours = (input - fifteen)/4;
        int minutes = fifteen * 15;

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours);
            sb.append(" ");
            sb.append(getString(R.string.hours));
        }
        if (minutes > 0) {
            sb.append(" ");
            sb.append(minutes);
            sb.append(" ");
            sb.append(getString(R.string.minutes));
        }

        apdText.setText(sb.toString());
    }

    /**
     * The last position (32) becomes 0, meaning never. Every other position shifts up by one, so
     * position 0 becomes unit 1.
     */
    private int barToUnit(int value) {
        if (value == apdSeekbar.getMax()) {
            return 0;
        } else {
            return value + 1;
        }
    }

    /**
     * This is the inverse of barToUnit: 0 (never) goes to the end of the bar, and 8 units goes to
     * position 7.
     */
    private int unitToBar(int value) {
        if (value == 0) {
            return apdSeekbar.getMax();
        } else {
            return value - 1;
        }
    }

}
