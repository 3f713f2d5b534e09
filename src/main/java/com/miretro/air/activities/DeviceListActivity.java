/*
 * Chooses the first screen shown before a device session: a tutorial, a welcome page or a device
 * search, each placed in the single frame device_activity_frame. On a fresh start showHelpScreen
 * reads the help preference. With help on, the tutorial is added and the flow waits for
 * removeTutorialFragment; otherwise showWelcomeScreen runs at once. showWelcomeScreen starts the
 * search directly when a last connected device name is saved, and otherwise shows the welcome
 * fragment, whose callback also leads to startSearch. Once the devices fragment reports a
 * connection, the activity hands off to MCModeChangeActivity and closes itself.
 */
package com.miretro.air.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miretro.air.R;
import com.miretro.air.fragments.MCDisplayDevicesFragment;
import com.miretro.air.fragments.MCTutorialFragment;
import com.miretro.air.fragments.MCWelcomeFragment;

public class DeviceListActivity extends AppCompatActivity
									   implements MCWelcomeFragment.OnSearchForDevicesStarted,
												  MCDisplayDevicesFragment.OnDeviceConnected{

    static final String TAG = "DeviceListActivity";
	MCWelcomeFragment welcomeFragment;
	MCDisplayDevicesFragment displayDevicesFragment;
	String lastDeviceName = "";
	String lastDeviceIp = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView (R.layout.device_activity);
		// A fresh start goes through the help check; a recreated activity keeps the fragments it
		// restores. The welcome or search flow runs only when help is switched off, or later from
		// removeTutorialFragment.
		if (savedInstanceState == null) {
			showHelpScreen();
		}
    }

	private void showWelcomeScreen() {

		SharedPreferences myPrefs = getSharedPreferences("LAST_CONNECTED_DEVICE", Context.MODE_PRIVATE);
		if (myPrefs != null) {
			// The default "empty" comes back only when no name is saved, so it marks a first run;
			// a saved name skips the welcome page.
			lastDeviceName = myPrefs.getString("name", "empty");
			if (!lastDeviceName.contentEquals("empty")) {
				// The saved address is kept in lastDeviceIp before the search starts.
				lastDeviceIp = myPrefs.getString("ip", "");
				startSearch();
			} else {
				//show the initial welcome fragment
				welcomeFragment = new MCWelcomeFragment();
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				ft.replace(R.id.device_activity_frame, welcomeFragment);
				ft.commit();
			}
		}
	}

	private void showHelpScreen() {

		SharedPreferences myPrefs = getSharedPreferences("ALWAYS_DISPLAY_HELP", Context.MODE_PRIVATE);
		if (myPrefs != null) {
			// Help shows by default: with no saved displayHelp value the tutorial appears.
			if (myPrefs.getBoolean("displayHelp" ,true)) {

				Bundle args = new Bundle();
				// options is false here and true when the tutorial is opened from the
				// MCModeChangeActivity menu; the mc_tutorial tag below is how
				// removeTutorialFragment finds this fragment.
				args.putBoolean("options", false);
				Fragment tutorialFragment = new MCTutorialFragment();
				tutorialFragment.setArguments(args);
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				ft.add(R.id.device_activity_frame, tutorialFragment, "mc_tutorial");
				ft.addToBackStack(null);
				ft.commit();
			} else {
				showWelcomeScreen();
			}
		}
	}

	@Override
	public void startSearch() {


		// try and get the fragment by the saved tag
		displayDevicesFragment = (MCDisplayDevicesFragment)getSupportFragmentManager().findFragmentByTag(MCDisplayDevicesFragment.getFragTag());
		// A devices fragment already held under its tag is reattached rather than duplicated; only
		// a new one gets the connect-to-last option.
		if (displayDevicesFragment != null) {
			getSupportFragmentManager().beginTransaction().attach(displayDevicesFragment).commit();
		} else  {
			Bundle args = new Bundle();

			displayDevicesFragment = new MCDisplayDevicesFragment();
			args.putString(MCDisplayDevicesFragment.getDeviceFragmentOptions(), MCDisplayDevicesFragment.getDeviceFragmentConnectToLast());
			displayDevicesFragment.setArguments(args);

			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.device_activity_frame, displayDevicesFragment, MCDisplayDevicesFragment.getFragTag());
			ft.commit();
		}
	}

	public void removeTutorialFragment() {

		Fragment tutorialFragment = getSupportFragmentManager().findFragmentByTag("mc_tutorial");
		getSupportFragmentManager().beginTransaction().remove(tutorialFragment).commit();
		showWelcomeScreen();
	}

	@Override
	public void deviceConnected() {

		if (displayDevicesFragment !=  null) {
			getSupportFragmentManager().beginTransaction().remove(displayDevicesFragment).commit();
		}
		Intent intent = new Intent(DeviceListActivity.this, MCModeChangeActivity.class);
		startActivity(intent);
		// finish removes this activity, so Back from the next screen does not return to device
		// selection.
		finish();
	}
}
