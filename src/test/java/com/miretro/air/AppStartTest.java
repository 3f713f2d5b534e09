/*
 * Robolectric tests of the app's first screens, run against the test device and directory that
 * AppTestBase starts for each test. They cover the first-run tutorial through to the device search
 * screen, and connecting by typed address, with the main screen opened and the address saved. They
 * also check that an empty or unreachable address keeps the user on the device screen, and that a
 * saved device is reconnected at start without the search button.
 */
package com.miretro.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.miretro.air.activities.DeviceListActivity;
import com.miretro.air.activities.MCModeChangeActivity;
import com.miretro.air.fragments.MCDisplayDevicesFragment;
import com.miretro.air.objects.MCMinxDevice;

import org.junit.Test;
import org.robolectric.Robolectric;

/** First-run help, connecting to a device, and reconnecting at start. */
public class AppStartTest extends AppTestBase {

    @Test
    public void tutorialLeadsToWelcomeThenToDeviceScreen() {
        // recreate rebuilds the activity, so the checks that follow see the state that survives
        // it, with the tutorial still on a single back-stack entry.
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(context.getString(R.string.welcome_tutorial), text(activity.getWindow().getDecorView(), R.id.help_title));

        activity.findViewById(R.id.tutorial_video_button).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        // The intent carries the video address built from the welcome_video_url string resource.
        assertEquals("http://www.youtube.com/watch?v=" + context.getString(R.string.welcome_video_url), video.getDataString());

        // Five presses of next reach the last page, whose next button reads Finish.
        for (int page = 0; page < 5; page++) {
            activity.findViewById(R.id.tutorial_welcome_next).performClick();
        }
        assertEquals(context.getString(R.string.finish), text(activity.getWindow().getDecorView(), R.id.tutorial_welcome_next));
        // Back from the last page lands on the overview page.
        activity.findViewById(R.id.tutorial_welcome_back).performClick();
        assertEquals(context.getString(R.string.overview), text(activity.getWindow().getDecorView(), R.id.help_title));
        // These steps return to the last page, turn off always-show-help with the toggle, and
        // press Finish. The preference checked below confirms the toggle took effect.
        activity.findViewById(R.id.tutorial_welcome_next).performClick();
        activity.findViewById(R.id.dismiss_toggle_button).performClick();
        activity.findViewById(R.id.tutorial_welcome_next).performClick();
        // The device screen replaces the tutorial after a delay, so the test idles until its
        // button exists.
        waitFor(() -> activity.findViewById(R.id.search_for_device_button) != null);
        assertNull(activity.findViewById(R.id.help_title));
        assertFalse(context.getSharedPreferences("ALWAYS_DISPLAY_HELP", Context.MODE_PRIVATE).getBoolean("displayHelp", true));

        activity.findViewById(R.id.search_for_device_button).performClick();
        // The search button adds the device fragment under its tag, and the address field inside
        // it shows the fragment's view was built.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(MCDisplayDevicesFragment.getFragTag()) != null);
        assertNotNull(activity.findViewById(R.id.ip_address_field));
    }

    /**
     * skipHelp comes first so the activity opens on the device screen instead of the tutorial.
     */
    private DeviceListActivity deviceScreen() {
        skipHelp();
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        activity.findViewById(R.id.search_for_device_button).performClick();
        waitFor(() -> activity.findViewById(R.id.ip_address_field) != null);
        return activity;
    }

    private void connectTo(DeviceListActivity activity, String ip) {
        EditText field = activity.findViewById(R.id.ip_address_field);
        field.setText(ip);
        activity.findViewById(R.id.connect_button).performClick();
    }

    @Test
    public void typedAddressConnectsOpensMainScreenAndIsSaved() {
        DeviceListActivity activity = deviceScreen();
        connectTo(activity, "127.0.0.1");
        assertEquals(MCModeChangeActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        // The device screen finishes itself once it has started the main screen.
        assertTrue(activity.isFinishing());
        assertEquals("127.0.0.1", MCMinxDevice.getCurrentDevice().getDeviceIp());
        assertEquals("127.0.0.1", context.getSharedPreferences("LAST_CONNECTED_DEVICE", Context.MODE_PRIVATE).getString("ip", null));
    }

    @Test
    public void unreachableOrEmptyAddressStaysOnDeviceScreen() {
        DeviceListActivity activity = deviceScreen();
        View root = activity.getWindow().getDecorView();
        // An empty field sets the prompt at once without a request, so no wait is needed.
        activity.findViewById(R.id.connect_button).performClick();
        assertEquals(context.getString(R.string.enter_ip_address), text(root, R.id.device_status_text));

        connectTo(activity, "127.0.0.2");
        String failed = context.getString(R.string.could_not_connect, "127.0.0.2");
        waitFor(() -> failed.equals(text(root, R.id.device_status_text)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedDeviceIsReconnectedAtStart() {
        saveDevice("127.0.0.1");
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // With a saved device, the search button never appears and the app goes straight to
        // connecting.
        assertNull(activity.findViewById(R.id.search_for_device_button));
        // Waits, failing on timeout, until the main screen is started.
        nextStartedActivity(activity);
    }
}
