/*
 * Dialog with three sliders for volume, bass and EQ preset, filled from the device when it starts.
 * It closes automatically a few seconds after no slider is held. Volume goes through the hosting
 * MCModeChangeActivity, while bass and preset go straight to MCCommunicationManager, and preset
 * drags show a ProgressHUD naming the preset. The shared tracking flag, set by whichever slider is
 * held, keeps the dismiss timer from running out. onPause drops the manager and closes the dialog.
 */
package com.miretro.air.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.miretro.air.MCApplication;
import com.miretro.air.ProgressHUD;
import com.miretro.air.R;
import com.miretro.air.activities.MCModeChangeActivity;
import com.miretro.air.interfaces.MCIntegerResultListener;
import com.miretro.air.objects.MCCommunicationManager;
import com.miretro.air.vanilla.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class MCEqDialogFragment extends DialogFragment{

	private SeekBar volumeControl;
	private SeekBar bassControl;
	private SeekBar eqControl;

	/**
	 * Created in onStart, then cancelled and cleared in onDismiss.
	 */
	private CountDownTimer mDismissTimer = null;
	/**
	 * Both values are in milliseconds: the timer runs 4000 ms and ticks every 200 ms, and each
	 * tick can renew it while a slider is held.
	 */
	private static final int DIALOG_TIMEOUT = 4000;
	private static final int DIALOG_TICKER = 200;
	/**
	 * All three sliders set this on touch start and clear it on release. The volume throttle and
	 * the timer ticks both read it.
	 */
	private boolean tracking = false;

	private ProgressHUD mProgressHUD;
	/**
	 * The EQ slider's progress indexes these twelve titles directly, and the same number is sent
	 * as the mode index. Their order therefore decides which title names which preset, and the
	 * slider must stay within 0 to 11.
	 */
	private List<String> eqTitle = new ArrayList<>();
	/**
	 * This field is static and shared, and it is created here so the reads issued later in onStart
	 * have a manager.
	 */
	private static MCCommunicationManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert);
		manager = new MCCommunicationManager();
		eqTitle.add(getString(R.string.flat));
		eqTitle.add(getString(R.string.classical));
		eqTitle.add(getString(R.string.jazz));
		eqTitle.add(getString(R.string.lounge));
		eqTitle.add(getString(R.string.piano));
		eqTitle.add(getString(R.string.rock));
		eqTitle.add(getString(R.string.spoken_word));
		eqTitle.add(getString(R.string.vocal_booster));
		eqTitle.add(getString(R.string.electronic));
		eqTitle.add(getString(R.string.treble_reducer));
		eqTitle.add(getString(R.string.treble_booster));
		eqTitle.add(getString(R.string.smooth));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.eq_dialog, container, false);
		volumeControl = contentView.findViewById(R.id.volume_slider);
		volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Holds the last position seen from the user. It starts at 0, so the first change is
			// always sent.
			int progressCache = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if (!fromUser) return;

				// while dragging, only send every fifth step
				if (tracking && progressCache != 0 && progress % 5 != 0) {
					// Example: dragging from 10 to 17 sends only 15, caching 11 to 14, 16 and 17.
					// On release, 17 is sent if the app's current volume differs from it.
					progressCache = progress;
					return;
				}


				progressCache = progress;
				sendVolume(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				tracking = false;
				// Sends the final position the throttle may have skipped, unless MCApplication
				// already records that volume.
				if (MCApplication.getInstance().currentVolume != progressCache) {
					sendVolume(progressCache);
				}
			}

		});

		bassControl = contentView.findViewById(R.id.bass_slider);
		bassControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The device's own level, set when its reply arrives, is not sent back.
				if (!fromUser) return;
				manager.setBass(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				tracking = false;
			}
		});

		// This placeholder lets isShowing be checked before any drag. onStartTrackingTouch
		// replaces it with a HUD that is shown.
		mProgressHUD = new ProgressHUD(getActivity());
		eqControl = contentView.findViewById(R.id.eq_slider);
		eqControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This is not limited to user changes, so a device reply that sets the preset also
				// updates the HUD message while it is showing.
				String title = eqTitle.get(progress);
				if (mProgressHUD.isShowing()) {
					mProgressHUD.setMessage(title);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tracking = true;
				String title = eqTitle.get(seekBar.getProgress());
				mProgressHUD = ProgressHUD.show(getActivity(), title, true, dialog -> mProgressHUD.dismiss());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// The preset is written only on release, as both DSP EQ data and mode index with
				// the same value.
				manager.setDspEqData(progress);
				manager.setModeIndex(progress);
				mProgressHUD.dismiss();
				tracking = false;
			}
		});
		// A tap outside the dialog closes it before the timer runs out.
		getDialog().setCanceledOnTouchOutside(true);

		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each reply sets its slider with fromUser false, so bass and volume replies are not sent
		// back, and the EQ reply only touches the HUD text.
		getBassLevel();
		getVolumeLevel();
		getCurrentEq();
		startCountdownTimer();
	}

	private void getBassLevel() {
		manager.getBass(new MCIntegerResultListener() {

			@Override
			public void requestFailed() {
				Log.i("MCIntegerResultListener", "current bass level request failed ");
			}

			@Override
			public void didReturnIntegerResult(Integer result) {
				bassControl.setProgress(result);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		manager = null;
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Stops the timer however the dialog closes: by timeout, outside tap or pause.
		stopCountdownTimer();
	}

	private void getVolumeLevel() {
		manager.getVolume(new MCIntegerResultListener() {

			@Override
			public void requestFailed() {
				Log.i("MCIntegerResultListener", "current volume level request failed ");
			}

			@Override
			public void didReturnIntegerResult(Integer result) {
				volumeControl.setProgress(result);
			}
		});
	}

	private void getCurrentEq() {
		manager.getModeIndex(new MCIntegerResultListener() {

			@Override
			public void requestFailed() {
				Log.i("MCIntegerResultListener", "current EQ index level request failed ");
			}

			@Override
			public void didReturnIntegerResult(Integer result) {
				eqControl.setProgress(result);
			}
		});
	}

	private void sendVolume(int volume) {
		// Volume is only sent when the dialog is hosted by MCModeChangeActivity.
		if (getActivity() instanceof MCModeChangeActivity) {
			((MCModeChangeActivity) getActivity()).setVolume(volume);
		}
	}

	// dismisses the dialog after a period of inactivity
	private void startCountdownTimer() {
		mDismissTimer = new CountDownTimer(DIALOG_TIMEOUT, DIALOG_TICKER) {

			// While any slider is held, each tick hands renewStopTime the full 4000 ms timeout, so
			// onFinish only arrives once nothing has been held for that long.
			public void onTick(long millisUntilFinished) {
				if (tracking) {
					renewStopTime(DIALOG_TIMEOUT);
				}
			}

			public void onFinish() {
				dismiss();
			}

		}.start();
	}

	private void stopCountdownTimer() {
		if (mDismissTimer != null) {
			mDismissTimer.cancel();
			mDismissTimer = null;
		}
	}

}
