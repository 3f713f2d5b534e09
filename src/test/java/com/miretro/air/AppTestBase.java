package com.miretro.air;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miretro.air.activities.DeviceListActivity;
import com.miretro.air.activities.MCModeChangeActivity;
import com.miretro.air.objects.MCCommunicationManager;
import com.miretro.air.presets.MCPresetsFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.MinxDeviceStub;
import stubs.RadioDirectoryStub;

/**
 * Starts the device stand-in for each test and drives the app from its launcher, as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MinxDeviceStub device;
    protected RadioDirectoryStub directory;
    protected Context context;

    @Before
    public void startDevice() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test is a new start of the app: what earlier tests' screens left in static fields
        // (broadcast receivers, cached presets, the connection's output stream) is dropped.
        staticField(LocalBroadcastManager.class, "mInstance").set(null, null);
        ((SparseArray<?>) staticField(MCPresetsFragment.class, "presetNames").get(null)).clear();
        ((SparseArray<?>) staticField(MCPresetsFragment.class, "presetArtworkURIs").get(null)).clear();
        staticField(MCCommunicationManager.class, "out").set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class);
        device = new MinxDeviceStub(43000);
        directory = new RadioDirectoryStub(0, Paths.get("stubs", "radio-catalogue.tsv"));
        System.setProperty("radio.api.url", directory.url());
    }

    @After
    public void stopDevice() throws Exception {
        settle();
        new MCCommunicationManager().disconnectFromMinxDevice();
        device.stop();
        directory.stop();
    }

    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Idles the main looper until the condition holds, letting AsyncTasks finish meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the requests already queued reach the device and their replies come back. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected void skipHelp() {
        context.getSharedPreferences("ALWAYS_DISPLAY_HELP", Context.MODE_PRIVATE).edit().putBoolean("displayHelp", false).commit();
    }

    protected void saveDevice(String ip) {
        skipHelp();
        context.getSharedPreferences("LAST_CONNECTED_DEVICE", Context.MODE_PRIVATE).edit()
                .putString("name", ip).putString("ip", ip).commit();
    }

    /** Starts the app with a saved device, and follows it to the main screen. */
    protected ActivityController<MCModeChangeActivity> openMainScreen() {
        saveDevice("127.0.0.1");
        DeviceListActivity start = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ActivityController<MCModeChangeActivity> main = Robolectric.buildActivity(MCModeChangeActivity.class, nextStartedActivity(start)).setup();
        settle();
        return main;
    }

    /** Waits for the activity to start another one, and gives its intent. */
    protected static Intent nextStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a row of the main screen's drawer. */
    protected static void openDrawerItem(MCModeChangeActivity main, int position) {
        ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_drawer)).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text on a tile of the presets grid that the screen shows. */
    protected static String tileText(Activity screen, int position) {
        GridView grid = screen.findViewById(R.id.gridview_port);
        return text(grid.getAdapter().getView(position, null, grid), R.id.preset_text);
    }

    protected static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** Whether a TextView below root shows exactly this text. */
    protected static boolean shows(View root, String expected) {
        if (root instanceof TextView && expected.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), expected)) {
                    return true;
                }
            }
        }
        return false;
    }
}
