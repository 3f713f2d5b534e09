package com.miretro.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.air.activities.MCModeChangeActivity;
import com.miretro.air.objects.MCStation;
import com.miretro.air.radio.RadioAdapter;
import com.miretro.air.radio.model.data.Radio;
import com.miretro.air.recents.DatabaseHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Radio search, save to preset and recent stations, against both stand-ins. */
public class RadioTest extends AppTestBase {

    private MCModeChangeActivity main;

    private void openSearch() {
        main = openMainScreen().get();
        openDrawerItem(main, 1);
    }

    @SuppressWarnings("unchecked")
    private String titles() {
        RecyclerView results = main.findViewById(R.id.radioResult);
        List<Radio> list = ((RadioAdapter) results.getAdapter()).getList();
        return list.stream().map(Radio::getTitle).collect(Collectors.joining(", "));
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that have been laid out, so the list is
        // first measured and laid out at 480 by 2000 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View station(int position) {
        return row(main.findViewById(R.id.radioResult), position);
    }

    /**
     * True when any text view on the screen shows the formatted string, which is how snackbar text
     * is matched.
     */
    private boolean snackbar(int resId, Object... args) {
        return shows(main.getWindow().getDecorView(), context.getString(resId, args));
    }

    @Test
    public void searchListsPopularThenSuggestionsThenResults() {
        openSearch();
        // These four titles are the list before any query. A partial query with no submit ("jazz")
        // and a submitted one ("classi") both replace it. Clearing the query brings back the four
        // and hides the empty message.
        waitFor(() -> titles().equals("Harbour Jazz, Thames Rock 100, Spree Jazz Welle, Prairie Talk"));
        SearchView search = main.findViewById(R.id.radio_search_search_view);
        search.setQuery("zzz", false);
        waitFor(() -> titles().isEmpty() && main.findViewById(R.id.radio_empty_message).getVisibility() == View.VISIBLE);
        search.setQuery("jazz", false);
        waitFor(() -> titles().equals("Harbour Jazz, Spree Jazz Welle"));
        search.setQuery("classi", true);
        waitFor(() -> titles().equals("Moorland Classical, Seine Classique"));
        search.setQuery("no such station", true);
        waitFor(() -> main.findViewById(R.id.radio_empty_message).getVisibility() == View.VISIBLE);
        assertEquals("", titles());
        search.setQuery("", false);
        waitFor(() -> titles().equals("Harbour Jazz, Thames Rock 100, Spree Jazz Welle, Prairie Talk")
                && main.findViewById(R.id.radio_empty_message).getVisibility() == View.GONE);
    }

    @Test
    public void searchSignsItsRequestsWhenTheDirectoryTimeFailsOrItsClockIsAhead() {
        directory.timeStatus = 500;
        openSearch();
        waitFor(() -> titles().equals("Harbour Jazz, Thames Rock 100, Spree Jazz Welle, Prairie Talk"));
        directory.timeStatus = 200;
        directory.clockSkew = 3600;
        ((SearchView) main.findViewById(R.id.radio_search_search_view)).setQuery("jazz", false);
        waitFor(() -> titles().equals("Harbour Jazz, Spree Jazz Welle"));
    }

    @Test
    public void filtersDrillDownNarrowResultsAndClear() {
        openSearch();
        waitFor(() -> !titles().isEmpty());
        RecyclerView filters = main.findViewById(R.id.radio_search_filter_recyclerview);
        // Filter row 1 is the location filter; it opens a list of two places, with Europe (6
        // stations) first.
        row(filters, 1).performClick();
        waitFor(() -> main.findViewById(R.id.filter_search_recyclerview) != null);
        RecyclerView places = main.findViewById(R.id.filter_search_recyclerview);
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getItemCount() == 2);
        assertEquals("Europe", text(row(places, 0), R.id.filter_search_title));
        assertEquals(context.getString(R.string.radio_stations, 6), text(row(places, 0), R.id.filter_search_stations));
        // The second place has no sub-locations and only shows a toast, while Europe drills down
        // to three places.
        row(places, 1).performClick();
        assertEquals("No sub-location", ShadowToast.getTextOfLatestToast());
        row(places, 0).performClick();
        waitFor(() -> places.getAdapter().getItemCount() == 3);
        assertEquals("United Kingdom", text(row(places, 0), R.id.filter_search_title));
        // Ticking United Kingdom narrows the results to its three stations, and the filter row
        // shows the choice and the count.
        row(places, 0).findViewById(R.id.filter_search_checkbox).performClick();
        waitFor(() -> titles().equals("Harbour Jazz, Thames Rock 100, Moorland Classical"));
        View location = row(filters, 1);
        assertEquals("United Kingdom", text(location, R.id.radio_search_filter_selected));
        assertEquals("3", text(location, R.id.radio_search_filter_number_of_stations));

        // Clearing the filter gives seven titles and the no-filter label.
        location.findViewById(R.id.radio_search_filter_clear_button).performClick();
        waitFor(() -> titles().split(", ").length == 7);
        assertEquals(context.getString(R.string.radio_no_filter_selected), text(row(filters, 1), R.id.radio_search_filter_selected));
    }

    @Test
    public void tappingAStationPlaysItOnTheDeviceAndRecordsIt() {
        // A first main screen is opened and destroyed, so the tap has to work from a second one.
        openMainScreen().pause().stop().destroy();
        openSearch();
        waitFor(() -> !titles().isEmpty());
        station(1).performClick();
        // Tapping row 1 sends the station's name, stream, artwork and a mime type of 80 to the
        // device. It also puts the station first in the recent stations store and leaves request
        // 21 counted once.
        waitFor(() -> "Thames Rock 100".equals(device.stationName) && snackbar(R.string.connecting_to, "Thames Rock 100"));
        waitFor(() -> device.mimeType == 80 && device.stationArtwork.equals(directory.url().replace("1.3.1/", "art/thames.png")));
        assertEquals("http://streams.example/thames-rock.mp3", device.stationUri);
        assertEquals("Thames Rock 100", new DatabaseHandler(context).getAllStations().get(0).title);
        settle();
        assertEquals(1, device.requests[21]);
    }

    @Test
    public void aStationWhoseDetailsFailSaysSo() {
        openSearch();
        waitFor(() -> !titles().isEmpty());
        // The directory stops before the tap, so the station's details cannot be fetched; the
        // error snackbar shows and the device's station name stays empty.
        directory.stop();
        station(0).performClick();
        waitFor(() -> snackbar(R.string.station_details_error));
        assertEquals("", device.stationName);
    }

    @Test
    public void savingAStationToAPresetPutsItOnTheDeviceAndTheGrid() {
        // Another name sits in slot 2 first, so the assertions only pass once the save overwrites
        // it.
        device.presetNames[2] = "Spree Jazz Welle Extra";
        openSearch();
        waitFor(() -> !titles().isEmpty());
        station(2).findViewById(R.id.interaction_imageButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's savePreset3 item is slot 2 on the device and preset 3 in the snackbar.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.savePreset3));
        waitFor(() -> "Spree Jazz Welle".equals(device.presetNames[2]) && snackbar(R.string.saving_to_preset, "Spree Jazz Welle", 3));
        waitFor(() -> device.presetArtworks[2].endsWith("/art/spree.png"));
        assertEquals("http://streams.example/spree-jazz.mp3", device.presetUris[2]);

        openDrawerItem(main, 3);
        waitFor(() -> tileText(main, 2).equals("Preset 3\nSpree Jazz Welle"));
    }

    @Test
    public void recentStationsListNewestFirstAndReplayMovesToTopWithoutACopy() {
        openSearch();
        waitFor(() -> !titles().isEmpty());
        // Playing row 0 and then row 3 puts Prairie Talk above Harbour Jazz in the recent list.
        station(0).performClick();
        waitFor(() -> "Harbour Jazz".equals(device.stationName));
        station(3).performClick();
        waitFor(() -> "Prairie Talk".equals(device.stationName));

        openDrawerItem(main, 4);
        ListView recents = main.findViewById(android.R.id.list);
        assertEquals("Prairie Talk", recents.getItemAtPosition(0).toString());
        assertEquals("Harbour Jazz", recents.getItemAtPosition(1).toString());
        // Replaying the second entry moves it to the top and keeps the list at two entries.
        recents.performItemClick(null, 1, 1);
        waitFor(() -> "Harbour Jazz".equals(device.stationName) && snackbar(R.string.connecting_to, "Harbour Jazz"));
        ListView updated = main.findViewById(android.R.id.list);
        assertEquals(2, updated.getCount());
        assertEquals("Harbour Jazz", ((MCStation) updated.getItemAtPosition(0)).title);
    }
}
