/*
 * Base activity that takes over the hardware volume keys to drive the connected device's volume
 * instead of the phone's. Each key press steps the shared app.currentVolume by one within 0 to 30,
 * sends the new value through the static MCCommunicationManager, and shows a toast holding a
 * progress bar set to that value.
 */
package com.miretro.air.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miretro.air.MCApplication;
import com.miretro.air.R;
import com.miretro.air.objects.MCCommunicationManager;

import java.util.concurrent.atomic.AtomicInteger;

public class MCCustomActivity extends AppCompatActivity {

	static final String TAG = "MCCustomActivity";
	/**
	 * Static, so every subclass instance shares the manager made by the most recent onCreate.
	 */
	static MCCommunicationManager manager;

	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	private static final int TOAST_ID = View.generateViewId();

	/**
	 * Bounds for key-driven steps; setVolume itself stores and sends its value without checking
	 * them.
	 */
	private static Integer VOLUME_MAX = 30;
	private static Integer VOLUME_MIN = 0;

	public MCApplication app;
	private Toast mToastText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = new MCCommunicationManager();   //TODO  should this be singleton, only one client, which the presets and mode change activities unfortunatley reference
		app = (MCApplication) getApplication();

		mToastText = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_DOWN) {
					increaseVolume();
					showDeterminateVolumeToast(app.currentVolume);
				}
				// Both down and up events are consumed so the system never handles these keys;
				// only the down event, which also repeats while the key is held, changes the
				// volume.
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_DOWN) {
					decreaseVolume();
					showDeterminateVolumeToast(app.currentVolume);
				}
				return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}


	private void showDeterminateVolumeToast(Integer volValue) {

		// TOAST_ID marks the custom layout once it is installed. The first call inflates it (a
		// toast made with text may have no view), and later calls only update the progress bar.
		if (mToastText.getView() == null || mToastText.getView().getId() != TOAST_ID) {

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.volume_overlay,
					findViewById(R.id.volume_overlay_root));

			layout.setId(TOAST_ID);

			ProgressBar volumeBar = layout.findViewById(R.id.volumeProgressBar);
			volumeBar.setVisibility(View.VISIBLE);
			volumeBar.setProgress(volValue);

			mToastText.setDuration(Toast.LENGTH_SHORT);
			mToastText.setView(layout);
			layout.requestFocus();

		} else {
			ProgressBar progressBar = mToastText.getView().findViewById(R.id.volumeProgressBar);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(volValue);
		}

		// The one Toast object is reused, so rapid presses update the same overlay.
		mToastText.show();
	}

	public void setVolume(final int progress) {
		app.currentVolume = progress;
		manager.setVolume(progress);
	}

	private void increaseVolume() {

		if (app.currentVolume < VOLUME_MAX) {
			// Pre-increment sends the new value: at 29 a press stores and sends 30, and at 30
			// nothing is sent but the toast still shows 30.
			manager.setVolume(++app.currentVolume);
		}
	}

	private void decreaseVolume() {

		if (app.currentVolume > VOLUME_MIN) {
			manager.setVolume(--app.currentVolume);
		}
	}
}
