/*
 * Drawer list of modes, with section headers and entries shown through MCModeListAdapter. A tap is
 * mapped by list position either to a content fragment or to a source switch. setUp attaches the
 * drawer, its toggle and a toolbar fade, and it must run before options or configuration events
 * reach the toggle. MCSourceSwitch holds static state for one switch at a time. It picks a message
 * and decides whether an external app is needed, shows a confirmation until the user accepts it
 * once, then either launches that app or tells the device to change source. Finally it refreshes
 * the status bar's source.
 */
package com.miretro.air.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.miretro.air.R;
import com.miretro.air.activities.MCModeChangeActivity;
import com.miretro.air.objects.MCCommunicationManager;
import com.miretro.air.objects.MCModeEntryItem;
import com.miretro.air.objects.MCModeItem;
import com.miretro.air.objects.MCModeListAdapter;
import com.miretro.air.objects.MCModeSectionItem;
import com.miretro.air.presets.MCPresetsFragment;
import com.miretro.air.radio.RadioFragment;
import com.miretro.air.recents.RecentStationsFragment;

import java.util.ArrayList;

public class MCModeListFragment extends ListFragment {
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * The list order is: 0 section, 1 search, 2 section, 3 presets, 4 recent, 5 section, 6
	 * Spotify. onListItemClick depends on these positions.
	 */
	private ArrayList<MCModeItem> items = new ArrayList<>();

	public MCModeListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mode_list_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		items.add(new MCModeSectionItem(getString(R.string.internet_radio)));
		items.add(new MCModeEntryItem(getString(R.string.search), getString(R.string.search_find)));
		items.add(new MCModeSectionItem(getString(R.string.saved_stations)));
		items.add(new MCModeEntryItem(getString(R.string.radio_presets), getString(R.string.preset_desc)));
		items.add(new MCModeEntryItem(getString(R.string.recent_stations), getString(R.string.recent_stations_desc)));
		items.add(new MCModeSectionItem(getString(R.string.play)));
		items.add(new MCModeEntryItem(getString(R.string.spotify), getString(R.string.spotify_desc)));

		MCModeListAdapter adapter = new MCModeListAdapter(getActivity(), items);
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The cases must match the positions in items. Section rows 0, 2 and 5 fall to default and
		// only close the drawer.
		switch (position) {
			case 1:
				switchFragment(new RadioFragment(), MCModeChangeActivity.PagerTitles.SEARCH.name());
				break;
			case 3:
				// An existing presets fragment is found by its tag and reused. If it is already
				// visible, nothing is switched.
				Fragment preExistingFragment = getActivity().getSupportFragmentManager().findFragmentByTag(MCModeChangeActivity.PagerTitles.PRESETS.name());
				if (preExistingFragment != null) {
					if (preExistingFragment.getUserVisibleHint() == false) {
						// switch to this fragment
						switchFragment(preExistingFragment, MCModeChangeActivity.PagerTitles.PRESETS.name());
					}
				} else {
					switchFragment(new MCPresetsFragment(), MCModeChangeActivity.PagerTitles.PRESETS.name());
				}
				break;
			case 4:
				switchFragment(new RecentStationsFragment(), MCModeChangeActivity.PagerTitles.RECENT.name());
				break;
			case 6:
				MCSourceSwitch.sourceSwitchHandler(getActivity(), MCCommunicationManager.INPUT_SOURCE.INPUT_SOURCE_SPOTIFY);
			default:
				break;
		}
		// mDrawerLayout stays null until setUp runs, so the drawer is only closed once it is
		// attached.
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// mDrawerToggle is only created in setUp. It gets the first chance to handle a menu item,
		// such as the drawer icon.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Does nothing without an activity or when hosted by another activity. The activity's
	 * switchContent performs the swap.
	 */
	private void switchFragment(Fragment fragment, String title) {

		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MCModeChangeActivity) {
			((MCModeChangeActivity) getActivity()).switchContent(fragment, title);
		}
	}

	/**
	 * fragmentId names the drawer view that closeDrawer targets after a tap.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Fades the toolbar as the drawer opens: an offset of 0.25 gives alpha 0.75. At
				// 0.6 and beyond, the last alpha set stays, so the toolbar bottoms out near 0.4.
				if (slideOffset < 0.6) {
					toolbar.setAlpha(1 - slideOffset);
				}
			}
		};
		// Posted so the indicator syncs after the drawer has settled into its open or closed
		// state.
		mDrawerLayout.post(() -> mDrawerToggle.syncState());
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Every field is static and set on each call to sourceSwitchHandler, and the private helpers
	 * read them. A second call before the dialog is answered replaces them.
	 */
	public static class MCSourceSwitch {

		private static final String SPOTIFY_PKG_NAME = "com.spotify.music";
		private static final String BUBBLE_UPNP_PACKAGE = "com.bubblesoft.android.bubbleupnp";

		private static Context mContext;
		private static SharedPreferences mSettings;
		private static boolean mExternalAppSwitch;
		private static String sourceMessage;
		private static MCCommunicationManager.INPUT_SOURCE mInputSource;


		public static void sourceSwitchHandler(Context context, MCCommunicationManager.INPUT_SOURCE targetSource) {
			mContext = context;
			mInputSource = targetSource;
			mSettings = mContext.getSharedPreferences("SOURCE_SWITCH_MESSAGE", Context.MODE_PRIVATE);
			// Spotify and UPnP keep this true and open an app. Aux, MP3 and Bluetooth clear it and
			// switch on the device instead.
			mExternalAppSwitch = true;
			switch (mInputSource) {
				case INPUT_SOURCE_ANALOGUE:
					sourceMessage = String.format(context.getString(R.string.source_switch_message_aux_mp3), "Aux");
					mExternalAppSwitch = false;
					break;
				case INPUT_SOURCE_MP3:
					sourceMessage = String.format(context.getString(R.string.source_switch_message_aux_mp3), "MP3");
					mExternalAppSwitch = false;
					break;
				case INPUT_SOURCE_SPOTIFY:
					sourceMessage = context.getString(R.string.source_switch_message_spotify);
					break;
				case INPUT_SOURCE_UPNP:
					sourceMessage = context.getString(R.string.source_switch_message_upnp);
					break;
				case INPUT_SOURCE_BLUETOOTH:
					mExternalAppSwitch = false;
					sourceMessage = context.getString(R.string.source_switch_message_bluetooth);
					break;
				// Any other source shows no message and switches nothing.
				default:
					return;
			}

			// the message is only shown until the user has confirmed it once
			if (!mSettings.getBoolean(mInputSource.name(), false)) {
				showAlertDialog();
			} else {
				switchSource();
			}
		}

		private static void showAlertDialog() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

			alertDialogBuilder.setTitle(mContext.getString(R.string.source_switch_alert_title)).setCancelable(true).setMessage(sourceMessage)
					.setPositiveButton(android.R.string.ok, (dialog, id) -> {
						// if this button is clicked, switch to the source
						SharedPreferences.Editor editor = mSettings.edit();
						editor.putBoolean(mInputSource.toString(), true);
						editor.apply();
						switchSource();
					}).setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel());

			AlertDialog alertDialog = alertDialogBuilder.create();
			// show alert
			alertDialog.show();
		}

		private static void switchSource() {
			if (mExternalAppSwitch) {
				launchExternal();
			} else {
				MCCommunicationManager manager = new MCCommunicationManager();
				manager.setCurrentSource(mInputSource);
			}
			// Runs on both paths so the status bar reloads the current source.
			MCModeChangeActivity.MCStatusBar.getSharedStatusBar().getCurrentSource();

		}

		private static void launchExternal() {
			// Any external source other than Spotify opens the UPnP app.
			String targetPackage = mInputSource == MCCommunicationManager.INPUT_SOURCE.INPUT_SOURCE_SPOTIFY ? SPOTIFY_PKG_NAME: BUBBLE_UPNP_PACKAGE;
			if (thirdPartyAppInstalledOrNot(targetPackage)) {
				Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(targetPackage);
				mContext.startActivity(intent);
			} else {
				try {
					// If the app is missing, the store app is opened on its page. When nothing
					// handles market links, the store's web page is opened instead.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetPackage)));
				} catch (ActivityNotFoundException anfe) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + targetPackage)));
				}
			}
		}

		private static boolean thirdPartyAppInstalledOrNot(String packageName) {
			PackageManager pm = mContext.getPackageManager();
			boolean app_installed;
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent, and that
				// exception is how false is produced.
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				app_installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				app_installed = false;
			}
			return app_installed;
		}

	}
}
