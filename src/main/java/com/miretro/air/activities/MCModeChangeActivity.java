/*
 * Main control screen for a connected device: a content frame whose fragment is swapped by
 * switchContent and the menu, a navigation drawer, and a bottom status bar showing the device's
 * current input source. Station choices and save-to-preset requests from fragments become local
 * broadcasts, and the receivers here copy the station's fields into the activity's
 * MCCommunicationManager and refresh the status bar. The connection is resumed in onResume and
 * dropped in onStop, and the source icon is queried again on resume, on station change and on a
 * new connection. The MediaPlayer callbacks start playback once prepared and log errors.
 */
package com.miretro.air.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miretro.air.MCApplication;
import com.miretro.air.R;
import com.miretro.air.fragments.LicenseFragment;
import com.miretro.air.fragments.MCAPDFragment;
import com.miretro.air.fragments.MCDisplayDevicesFragment;
import com.miretro.air.fragments.MCEqDialogFragment;
import com.miretro.air.fragments.MCModeListFragment;
import com.miretro.air.fragments.MCTutorialFragment;
import com.miretro.air.interfaces.MCSourceResultListener;
import com.miretro.air.interfaces.MCStringResultListener;
import com.miretro.air.interfaces.OnRadioSearchListener;
import com.miretro.air.objects.MCCommunicationManager;
import com.miretro.air.objects.MCStation;
import com.miretro.air.presets.MCPresetsFragment;
import com.miretro.air.recents.DatabaseHandler;
import com.miretro.air.recents.RecentStationsFragment;
import com.squareup.picasso.Picasso;

public class MCModeChangeActivity extends MCCustomActivity implements OnRadioSearchListener,
																	  MCDisplayDevicesFragment.OnDeviceConnected,
																	  RecentStationsFragment.OnStationSelectedListener,
																	  MediaPlayer.OnPreparedListener,
																	  MediaPlayer.OnBufferingUpdateListener,
																	  MediaPlayer.OnCompletionListener,
																	  MediaPlayer.OnErrorListener{


	/**
	 * Bottom status bar that shows the current input source and reacts to taps on it. One instance
	 * is built per activity creation, and other code reaches the newest through
	 * getSharedStatusBar. It holds its own MCCommunicationManager for source, artwork and
	 * station-name queries.
	 */
	public static class MCStatusBar {

		private static MCStatusBar _statusBar;
		private ImageButton volumeIconBtn;
		private ImageButton sourceIconBtn;
		private MCCommunicationManager.INPUT_SOURCE currentSource;
		private MCCommunicationManager manager;
		String stationArtworkURI = "";

		private MCStatusBar(View statusBarView, final AppCompatActivity activity) {

			volumeIconBtn = statusBarView.findViewById(R.id.volume_icon_btn);
			volumeIconBtn.setOnClickListener(v -> {
				MCEqDialogFragment eqDialogFragment = new MCEqDialogFragment();
				eqDialogFragment.show(activity.getSupportFragmentManager(), null);
			});
			sourceIconBtn = statusBarView.findViewById(R.id.source_icon_btn);
			sourceIconBtn.setOnClickListener(v -> {
				// The tap acts by source: Spotify goes to the source switch handler, Bluetooth
				// opens the system Bluetooth settings, internet radio toasts the station name, and
				// other sources do nothing.
				if(currentSource == MCCommunicationManager.INPUT_SOURCE.INPUT_SOURCE_SPOTIFY) {
					MCModeListFragment.MCSourceSwitch.sourceSwitchHandler(activity,MCCommunicationManager.INPUT_SOURCE.INPUT_SOURCE_SPOTIFY );
				}
				else if(currentSource == MCCommunicationManager.INPUT_SOURCE.INPUT_SOURCE_BLUETOOTH) {
					Intent bluetoothSettingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					// The intent is started from the application context rather than an activity,
					// which Android requires NEW_TASK for.
					bluetoothSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MCApplication.getInstance().startActivity(bluetoothSettingsIntent);
					}
				else if(currentSource == MCCommunicationManager.INPUT_SOURCE.INPUT_SOURCE_IRADIO ) {
					getCurrentStationName();
				}
			});
			manager = new MCCommunicationManager();
			// The icon is filled as soon as the bar is built, from the reply to this async query.
			getCurrentSource();
		}

		public static synchronized MCStatusBar getSharedStatusBar() {

			// Re-reads the activity's static field on each call, so callers always get the bar
			// built by the newest onCreate, or null before any.
			if (_statusBar != MCModeChangeActivity.singletonStatusBar) {
				_statusBar = MCModeChangeActivity.singletonStatusBar;
			}
			return _statusBar;
		}

		public void getCurrentSource() {

			manager.getCurrentSource(new MCSourceResultListener() {
				@Override
				public void requestFailed() {
					Log.i("MCSourceResultListener", "current source request failed ");
				}

				@Override
				public void didReturnSourceResult(MCCommunicationManager.INPUT_SOURCE source) {
					currentSource = source;
					// Another source's icon replaces the artwork, so the next station artwork loads again.
					if (currentSource != MCCommunicationManager.INPUT_SOURCE.INPUT_SOURCE_IRADIO) {
						stationArtworkURI = "";
					}
					switch (currentSource) {
						case INPUT_SOURCE_AIRPLAY: {
							sourceIconBtn.setImageResource(R.drawable.ic_input_airplay);
							break;
						}
						case INPUT_SOURCE_IRADIO: {
							//now handled by requestStationArtwork
							requestStationArtwork();
							break;
						}
						case INPUT_SOURCE_SPOTIFY:{
							sourceIconBtn.setImageResource(R.drawable.ic_source_spotify_icon);
							break;
						}
						case INPUT_SOURCE_MP3: {
							sourceIconBtn.setImageResource(R.drawable.ic_input_mp3);
							break;
						}
						case INPUT_SOURCE_UPNP: {
							sourceIconBtn.setImageResource(R.drawable.sm_upnp_folder_white);
							break;
						}
						case INPUT_SOURCE_ANALOGUE: {
							sourceIconBtn.setImageResource(R.drawable.ic_input_analogue);
							break;
						}
						case INPUT_SOURCE_BLUETOOTH: {
							sourceIconBtn.setImageResource(R.drawable.bluetooth_large);
							break;
						}
						default:
							break;
					}
				}
			});
		}

		private void requestStationArtwork() {

			manager.getCurrentStationArtworkUri(new MCStringResultListener() {
				@Override
				public void requestFailed() {
					// A station with no artwork (an empty reply) shows the placeholder.
					stationArtworkURI = "";
					sourceIconBtn.setImageResource(R.drawable.ic_no_album_radio_borderless);
				}

				@Override
				public void didReturnStringResult(String result) {

					// Artwork loads only when the reply differs from the last URI, so repeated
					// refreshes of the same station don't reload the image: two equal replies in a
					// row load it once.
					if (!result.contentEquals(stationArtworkURI)) {
						stationArtworkURI = result;
						Picasso.get()
							   .load(stationArtworkURI)
							   .placeholder(R.drawable.ic_no_album_radio_borderless)
							   .error(R.drawable.ic_no_album_radio_borderless)
							   .into(sourceIconBtn);
					}
				}
			});
		}

		private void getCurrentStationName() {
			manager.getCurrentStationName(new MCStringResultListener() {
				@Override
				public void requestFailed() {

					Toast.makeText(MCApplication.getInstance(), "Station name is missing", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void didReturnStringResult(String result) {
					// The reply passes through MCPresetsFragment.removeTrailingZeros before it is
					// shown.
					result = MCPresetsFragment.removeTrailingZeros(result);
					Toast.makeText(MCApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public enum PagerTitles {
		PRESETS,
		SEARCH,
		RECENT
	}


	/**
	 * Replaced in every onCreate after the content view exists; getSharedStatusBar hands it to the
	 * receivers and lifecycle methods.
	 */
	private static MCStatusBar singletonStatusBar;


	/**
	 * Fragment currently in content_main; saved in onSaveInstanceState and restored in onCreate.
	 */
	private Fragment mContent;
	private MCModeListFragment mNavigationDrawerFragment;
	DatabaseHandler db;

	/**
	 * A separate object from the static manager in MCCustomActivity; this one carries station and
	 * preset data and the connection lifecycle.
	 */
	private MCCommunicationManager manager = new MCCommunicationManager();


	private BroadcastReceiver setStationEventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Sent by onStationSelected; the station arrives as a serializable extra under
			// stationObject.
			MCStation station = (MCStation)intent.getSerializableExtra("stationObject");

			Log.d("MCModeChangeActivity","setStationEventReceiver here!");

			//Fill the manager with the data to send
			manager.setCurrentStationName(station.title);
			manager.setCurrentStationUri(station.stationUri);
			manager.setMimeType(station.mimeType);
			manager.setCurrentStationArtworkUri(station.stationArtworkUri);
			// Refreshing the source afterwards updates the icon, including radio artwork.
			MCStatusBar.getSharedStatusBar().getCurrentSource();
		}
	};

	private BroadcastReceiver saveStationToPresetEventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			MCStation station = (MCStation)intent.getSerializableExtra("stationObject");

			Log.d(MCCustomActivity.TAG,"saveStationToPresetEventReceiver here!");

			String presetNumber = station.getPreset();
			// A station with no preset number is ignored; otherwise the string must parse as a
			// decimal int. Name and URI are always sent, artwork only when present.
			if (presetNumber.isEmpty()) return;
			int preset = Integer.parseInt(presetNumber);
			manager.setPresetName(preset, station.title);
			manager.setPresetUri(preset, station.stationUri);
			if (station.stationArtworkUri != null) {
				manager.setPresetArtworkUri(preset, station.stationArtworkUri);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// register broadcast receiver to listen for set station event
		LocalBroadcastManager.getInstance(this).registerReceiver(setStationEventReceiver,
				new IntentFilter("set_station_event"));
		// register broadcast receiver to listen for set station to preset event
		LocalBroadcastManager.getInstance(this).registerReceiver(saveStationToPresetEventReceiver,
				new IntentFilter("set_station_to_preset"));

		db = new DatabaseHandler(this);

		//set the content of the view.
		setContentView(R.layout.activity_menu_frame);

		//see if we are restoring state from a previous event
		if (savedInstanceState != null) {
			// Restores the fragment stored under mContent by onSaveInstanceState and puts it back
			// under its own tag.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState,"mContent");

			if (mContent!= null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_main, mContent,  mContent.getTag()).commit();
			}
		}

		// With no saved content, presets are the default page, tagged mc_preset.
		if (mContent == null) {
			mContent = new MCPresetsFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_main, mContent, "mc_preset").commit();
		}

		//set up the status bar for the device
		View view = this.findViewById(R.id.botton_frame);
		// Built after setContentView because it looks up its buttons inside botton_frame.
		singletonStatusBar = new MCStatusBar(view, this);

		//set up the tool bar at the action bar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setTitle(getString(R.string.app_name));
		}

		// set up the drawer
		mNavigationDrawerFragment = (MCModeListFragment)getSupportFragmentManager().findFragmentById(R.id.nav_drawer);
		// The drawer fragment is never added here, so it is found by its id and wired to the
		// drawer layout and toolbar.
		mNavigationDrawerFragment.setUp(R.id.nav_drawer, findViewById(R.id.drawer_layout), toolbar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("MCModeChangeActivity","onResume");
		// Reconnects each time the activity returns to the foreground, pairing with the disconnect
		// in onStop, then refreshes the source icon.
		manager.resumeLastConnection(this);
		MCStatusBar.getSharedStatusBar().getCurrentSource();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("MCModeChangeActivity","onStop");
		manager.disconnectFromMinxDevice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered in onCreate, so a destroyed activity no longer handles station events.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(setStationEventReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(saveStationToPresetEventReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		Log.d("MCModeChangeActivity", "onSaveInstanceState");

		//Save the fragment's instance
		if (mContent != null) {
			// Stored before super so the fragment reference goes into the same bundle that
			// onCreate reads back.
			getSupportFragmentManager().putFragment(savedInstanceState,"mContent",mContent);
		}

		super.onSaveInstanceState(savedInstanceState);
	}

	public void switchContent(Fragment fragment, String tag) {

		// Order matters: the old fragment's hint is cleared, the new one replaces it on the back
		// stack so Back returns to the previous page, and mContent then points at the new
		// fragment.
		if (mContent != null) {
			//unset the last fragment
			mContent.setUserVisibleHint(false);
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_main, fragment, tag)
				.addToBackStack(null)
				.commit();

		fragment.setUserVisibleHint(true);
		mContent = fragment;
	}

	public void removeFragmentFromActivity() {

		// After this, onSaveInstanceState stores no content fragment and a restore falls back to
		// the presets page.
		mContent = null;
	}


	@Override
	public void onStationSelected(MCStation station) {

		// Records the station in the database before broadcasting set_station_event, which
		// setStationEventReceiver in this activity handles.
		db.addStation(station);

		Intent intent = new Intent("set_station_event");
		intent.putExtra("stationObject", station);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	@Override
	public void onSaveStationToPreset(MCStation station) {

		// Handled by saveStationToPresetEventReceiver in this activity.
		Intent intent = new Intent("set_station_to_preset");
		intent.putExtra("stationObject", station);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar,menu);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		Bundle args = new Bundle();
		switch (item.getItemId()) {
			case R.id.action_device: {
				// Opens the device list as a dialog with the show-devices option, unlike the
				// connect-to-last option used at startup.
				args.putString(MCDisplayDevicesFragment.getDeviceFragmentOptions(), MCDisplayDevicesFragment.getDeviceFragmentShowDevices());
			//show the dialog
				MCDisplayDevicesFragment dialog = new MCDisplayDevicesFragment();
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), MCDisplayDevicesFragment.getFragTag());
				break;
			}
			case R.id.action_help:
			{
				// options is true here, while the startup tutorial passes false.
				args.putBoolean("options", true);
				Fragment tutorialFragment = new MCTutorialFragment();
				tutorialFragment.setArguments(args);
				switchContent(tutorialFragment, "mc_tutorial");
				break;
			}
			case R.id.action_about: {
				LicenseFragment licenseFragment = new LicenseFragment();
				switchContent(licenseFragment, "mc_license");
				break;
			}
			case R.id.action_apd:
				MCAPDFragment apdFragment = new MCAPDFragment();
				switchContent(apdFragment, "mc_adp");
				break;
			default:
				break;
		}

		// check for the drawer call, otherwise handle by default
		if (mNavigationDrawerFragment.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
    }

	@Override
	public void deviceConnected() {

		// Here a new connection stays in this activity: the presets page is shown again and the
		// source icon refreshed.
		switchContent(new MCPresetsFragment(), "mc_preset");
		MCStatusBar.getSharedStatusBar().getCurrentSource();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

		// Playback begins only once the player reports it is prepared.
		mediaPlayer.start();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

		StringBuilder sb = new StringBuilder();
		sb.append("Media Player Error: ");
		switch (what) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				sb.append("Not Valid for Progressive Playback");
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				sb.append("Server Died");
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				sb.append("Unknown");
				break;
			default:
				sb.append(" Non standard (");
				sb.append(what);
				sb.append(")");
		}
		sb.append(" (" + what + ") ");
		sb.append(extra);
		Log.e(TAG, sb.toString());
		// Returning false lets MediaPlayer go on to call onCompletion. Example: what
		// MEDIA_ERROR_UNKNOWN (1) with extra -1004 logs "Media Player Error: Unknown (1) -1004".
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

		Log.d(TAG, "Buffering : " + percent + "%");
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

	}

}
