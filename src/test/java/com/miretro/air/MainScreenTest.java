package com.miretro.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.miretro.air.activities.MCModeChangeActivity;
import com.miretro.air.fragments.LicenseFragment;
import com.miretro.air.fragments.MCDisplayDevicesFragment;
import com.miretro.air.fragments.MCEqDialogFragment;
import com.miretro.air.fragments.MCModeListFragment.MCSourceSwitch;
import com.miretro.air.objects.MCCommunicationManager;
import com.miretro.air.objects.MCCommunicationManager.INPUT_SOURCE;
import com.miretro.air.presets.MCPresetsFragment;
import com.miretro.air.radio.RadioFragment;
import com.miretro.air.recents.RecentStationsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.MinxDeviceStub;

/** The main screen against the device stand-in. */
public class MainScreenTest extends AppTestBase {

    private ActivityController<MCModeChangeActivity> controller;
    private MCModeChangeActivity main;

    private void open() {
        controller = openMainScreen();
        main = controller.get();
    }

    private View root() {
        return main.getWindow().getDecorView();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Matches by the resource id the drawable was created from, so a missing drawable counts as no
     * match.
     */
    private boolean sourceIconIs(int drawable) {
        ImageButton source = main.findViewById(R.id.source_icon_btn);
        return source.getDrawable() != null && shadowOf(source.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Waits for the source button to load the station artwork: placeholder, then error image (no stand-in serves art). */
    private void showsArtwork() {
        ImageButton source = main.findViewById(R.id.source_icon_btn);
        // The placeholder appears first; its instance is kept so that any later drawable, whatever
        // it is, ends the wait.
        waitFor(() -> sourceIconIs(R.drawable.ic_no_album_radio_borderless));
        Drawable placeholder = source.getDrawable();
        waitFor(() -> {
            // Moves the looper's clock on by 100 ms on each poll, so delayed work on the main
            // thread can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return source.getDrawable() != placeholder;
        });
    }

    private void confirmDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * SeekBar.setProgress reports the change with fromUser false, so the listener is also called
     * with true, between the start and stop of tracking, as a finger drag would.
     */
    private static void drag(SeekBar bar, int to) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(to);
        listener.onProgressChanged(bar, to, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void presetsShowDeviceNamesAndTappingOneChoosesIt() {
        // Preset slots are 0-based on the device and 1-based on the tiles: slot 1 shows as Preset
        // 2, and a slot with no name shows only its label.
        device.presetNames[1] = "Radio 100";
        open();
        waitFor(() -> tileText(main, 1).equals("Preset 2\nRadio 100"));
        assertEquals("Preset 1", tileText(main, 0));

        GridView grid = main.findViewById(R.id.gridview_port);
        // Tapping tile 1 sets the device's current preset to 1, and the snackbar names preset 2.
        grid.performItemClick(null, 1, 0);
        waitFor(() -> device.currentPreset == 1 && shows(root(), context.getString(R.string.connecting_to_preset, 2)));
        waitFor(() -> sourceIconIs(R.drawable.ic_no_album_radio_borderless));
        settle();
        // Once the preset is playing, tapping the source button shows the station's name as a
        // toast.
        main.findViewById(R.id.source_icon_btn).performClick();
        waitFor(() -> "Radio 100".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sourceButtonFollowsDeviceSourceAndSwitchesAskOnce() {
        device.presetArtworks[1] = directory.url().replace("1.3.1/", "art/harbour.png");
        open();
        GridView grid = main.findViewById(R.id.gridview_port);
        grid.performItemClick(null, 1, 0);
        waitFor(() -> device.source == MinxDeviceStub.IRADIO);
        showsArtwork();
        // Source 2 is shown with the Bluetooth icon. The pause and resume make the screen read the
        // source again, and a tap then opens the system Bluetooth settings.
        device.source = 2;
        controller.pause().resume();
        waitFor(() -> sourceIconIs(R.drawable.bluetooth_large));
        main.findViewById(R.id.source_icon_btn).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        grid.performItemClick(null, 1, 0);
        waitFor(() -> device.source == MinxDeviceStub.IRADIO);
        showsArtwork();

        // The first switch to MP3 (source 3) asks for confirmation. After the device is moved to
        // source 0, the second switch goes straight through with no dialog.
        MCSourceSwitch.sourceSwitchHandler(main, INPUT_SOURCE.INPUT_SOURCE_MP3);
        confirmDialog();
        waitFor(() -> device.source == 3 && sourceIconIs(R.drawable.ic_input_mp3));
        device.source = 0;
        ShadowDialog.reset();
        MCSourceSwitch.sourceSwitchHandler(main, INPUT_SOURCE.INPUT_SOURCE_MP3);
        waitFor(() -> device.source == 3);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void statusBarOfANewMainScreenIsTheOneRefreshed() {
        open();
        // The first screen is destroyed before a second one opens. Source 0 with the AirPlay icon,
        // and the switch to analogue (source 4), must show on the second screen.
        controller.pause().stop().destroy();
        device.source = 0;
        open();
        waitFor(() -> sourceIconIs(R.drawable.ic_input_airplay));
        MCSourceSwitch.sourceSwitchHandler(main, INPUT_SOURCE.INPUT_SOURCE_ANALOGUE);
        confirmDialog();
        waitFor(() -> device.source == 4 && sourceIconIs(R.drawable.ic_input_analogue));
    }

    @Test
    public void soundDialogReadsAndSetsVolumeBassAndEqThenClosesItself() {
        // Volume 12, bass 3 and EQ mode 4 on the device must appear as the three sliders'
        // positions when the dialog opens.
        device.volume = 12;
        device.bass = 3;
        device.modeIndex = 4;
        open();
        main.findViewById(R.id.volume_icon_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MCEqDialogFragment dialog = (MCEqDialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MCEqDialogFragment).findFirst().get();
        SeekBar volume = dialog.getView().findViewById(R.id.volume_slider);
        SeekBar bass = dialog.getView().findViewById(R.id.bass_slider);
        SeekBar eq = dialog.getView().findViewById(R.id.eq_slider);
        waitFor(() -> volume.getProgress() == 12 && bass.getProgress() == 3 && eq.getProgress() == 4);

        drag(volume, 20);
        drag(bass, 7);
        // The EQ slider is moved by hand so the label can be checked mid-drag: at position 3 the
        // dialog shows the lounge name before tracking stops.
        SeekBar.OnSeekBarChangeListener eqListener = shadowOf(eq).getOnSeekBarChangeListener();
        eqListener.onStartTrackingTouch(eq);
        eq.setProgress(3);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.lounge)));
        eqListener.onStopTrackingTouch(eq);
        waitFor(() -> device.volume == 20 && device.bass == 7 && device.modeIndex == 3);
        // Setting EQ mode 3 writes these two rows of EQ data to the device.
        assertEquals("[7, 0, 63, 10, 21]", java.util.Arrays.toString(device.eqData[0]));
        assertEquals("[8, 0, 96, 10, 15]", java.util.Arrays.toString(device.eqData[1]));

        // The dialog is still open 3 s after the last change and is gone by 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dialog.isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isAdded());

        // the device's levels are not sent back, even when they arrive after the screen is left
        main.findViewById(R.id.volume_icon_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        settle();
        // The count for request 7 stays at one after the dialog is reopened and the screen is
        // paused.
        assertEquals(1, device.requests[7]);
    }

    @Test
    public void volumeKeysStepDeviceVolumeWithinRangeAndShowOverlay() {
        open();
        MCApplication app = (MCApplication) main.getApplication();
        // The step starts from the app's record, not from a reading of the device: 29 up gives 30,
        // and the toast overlay shows 30.
        app.currentVolume = 29;
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(main.dispatchKeyEvent(up));
        waitFor(() -> device.volume == 30);
        ProgressBar overlay = ShadowToast.getLatestToast().getView().findViewById(R.id.volumeProgressBar);
        assertEquals(30, overlay.getProgress());

        // With the record at 30, the top of the 0..30 range, a further up step leaves the device's
        // 7 untouched, and a down step sends 30 - 1 = 29.
        device.volume = 7;
        main.dispatchKeyEvent(up);
        settle();
        assertEquals(7, device.volume);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitFor(() -> device.volume == 29);
        assertEquals(29, overlay.getProgress());
    }

    @Test
    public void drawerOpensItsScreensAndSpotify() {
        open();
        // Drawer rows 1, 3 and 4 open radio search, presets and recent stations in the content
        // area.
        openDrawerItem(main, 1);
        assertTrue(content() instanceof RadioFragment);
        openDrawerItem(main, 3);
        assertTrue(content() instanceof MCPresetsFragment);
        openDrawerItem(main, 4);
        assertTrue(content() instanceof RecentStationsFragment);

        // Row 6 asks once before opening Spotify's store page; the second tap opens the page with
        // no dialog.
        openDrawerItem(main, 6);
        confirmDialog();
        assertEquals("market://details?id=com.spotify.music", shadowOf(main).getNextStartedActivity().getDataString());
        ShadowDialog.reset();
        openDrawerItem(main, 6);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("market://details?id=com.spotify.music", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void autoPowerDownShowsTimeoutAndSendsItOnRelease() {
        // A device timeout of 6 reads as "1 hours 30 minutes", and slider position 32 reads as
        // never.
        device.apdTimeout = 6;
        open();
        shadowOf(main).clickMenuItem(R.id.action_apd);
        waitFor(() -> main.findViewById(R.id.textViewAPDPicker) != null
                && "1 hours 30 minutes".equals(text(root(), R.id.textViewAPDPicker)));
        SeekBar bar = main.findViewById(R.id.seekbarAPDPicker);
        // Moving the slider only changes the label; the device keeps 6 until tracking stops, and
        // then it gets 0.
        bar.setProgress(32);
        assertEquals(context.getString(R.string.never), text(root(), R.id.textViewAPDPicker));
        settle();
        assertEquals(6, device.apdTimeout);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> device.apdTimeout == 0);

        // left before the device answers, then back on the first screen
        shadowOf(main).clickMenuItem(R.id.action_apd);
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.textViewAPDPicker) != null
                && context.getString(R.string.never).equals(text(root(), R.id.textViewAPDPicker)));
        settle();
    }

    @Test
    public void helpOpensAndClosesTutorialAndAboutListsLicences() {
        open();
        shadowOf(main).clickMenuItem(R.id.action_help);
        waitFor(() -> main.findViewById(R.id.help_title) != null);
        main.findViewById(R.id.tutorial_dismiss_button).performClick();
        waitFor(() -> main.findViewById(R.id.help_title) == null);
        assertTrue(content() instanceof MCPresetsFragment);

        shadowOf(main).clickMenuItem(R.id.action_about);
        shadowOf(Looper.getMainLooper()).idle();
        ListView licences = ((LicenseFragment) content()).getListView();
        View row = licences.getAdapter().getView(0, null, licences);
        assertTrue(text(row, android.R.id.text1).contains("com.squareup.retrofit2"));
        assertTrue(text(row, android.R.id.text2).contains("Apache License"));
    }

    @Test
    public void changingDeviceFromMenuReloadsPresets() {
        open();
        // The name is set before reconnecting, so it can only reach tile 0 through a fresh read of
        // the presets.
        device.presetNames[0] = "Other FM";
        shadowOf(main).clickMenuItem(R.id.action_device);
        shadowOf(Looper.getMainLooper()).idle();
        MCDisplayDevicesFragment dialog = (MCDisplayDevicesFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MCDisplayDevicesFragment.getFragTag());
        ((EditText) dialog.getView().findViewById(R.id.ip_address_field)).setText("127.0.0.1");
        dialog.getView().findViewById(R.id.connect_button).performClick();
        waitFor(() -> !dialog.isAdded() && tileText(main, 0).equals("Preset 1\nOther FM"));
    }

    @Test
    public void leavingDisconnectsAndReturningReconnectsAndRefreshesPresets() {
        open();
        openDrawerItem(main, 1);
        openDrawerItem(main, 3);
        settle();
        // After the stop, disconnecting again reports false, which this test takes as leaving
        // having already closed the connection.
        controller.pause().stop();
        assertFalse(new MCCommunicationManager().disconnectFromMinxDevice());
        // The name changes while the screen is stopped, so restarting must read the presets again
        // for tile 2 to show it.
        device.presetNames[2] = "Back FM";
        controller.restart().resume();
        waitFor(() -> tileText(main, 2).equals("Preset 3\nBack FM"));
    }
}
