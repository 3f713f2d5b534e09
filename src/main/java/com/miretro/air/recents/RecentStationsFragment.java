/*
 * Shows the stations from DatabaseHandler in a plain list and passes a tapped station to the host
 * activity, which must implement OnStationSelectedListener. After each tap the list is reloaded
 * from the database, so any reordering already stored is shown.
 */
package com.miretro.air.recents;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.miretro.air.R;
import com.miretro.air.objects.MCStation;
import com.google.android.material.snackbar.Snackbar;

/**
 * Lists the recent stations, newest first; tapping one hands it to the host to play.
 */
public class RecentStationsFragment extends ListFragment {

    /**
     * Implemented by the hosting activity.
     */
    public interface OnStationSelectedListener {
        void onStationSelected(MCStation station);
    }

    private DatabaseHandler db;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = new DatabaseHandler(getActivity());
        // ListFragment shows this text whenever the adapter has no rows.
        setEmptyText(getString(R.string.no_recent_stations));
        showStations();
    }

    private void showStations() {
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, db.getAllStations()));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The cast holds because the adapter is built from the MCStation list that getAllStations
        // returns.
        MCStation station = (MCStation) l.getItemAtPosition(position);
        ((OnStationSelectedListener) getActivity()).onStationSelected(station);
        Snackbar.make(getView(), getString(R.string.connecting_to, station.title), Snackbar.LENGTH_SHORT).show();
        // Reloaded after the host is told, so a replayed station can move to the top.
        showStations();
    }
}
