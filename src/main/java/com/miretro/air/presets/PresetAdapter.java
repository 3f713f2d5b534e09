/*
 * Feeds the preset grid exactly ten tiles, one per slot, from three parallel arrays: artwork URLs,
 * station names and fixed "Preset N" labels. MCPresetsFragment writes the public url and station
 * arrays directly by slot index and then calls notifyDataSetChanged. getView reads the arrays back
 * by position and loads artwork with Picasso.
 */
package com.miretro.air.presets;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miretro.air.R;
import com.squareup.picasso.Picasso;

public class PresetAdapter extends BaseAdapter {

    /**
     * Empty strings rather than null mark unknown slots, so getView can trim and compare names
     * without null checks.
     */
    public String[] urls = new String[]{"", "", "", "", "", "", "", "", "", ""};
    public String[] station = new String[]{"", "", "", "", "", "", "", "", "", ""};
    private String[] titles = new String[]{"Preset 1", "Preset 2", "Preset 3", "Preset 4", "Preset 5", "Preset 6", "Preset 7", "Preset 8", "Preset 9", "Preset 10"};
    private Context mContext;

    private PresetAdapter(Context c) {
        mContext = c;
    }

    public PresetAdapter(Context c, SparseArray<String> urls, SparseArray<String> stations) {
        this(c);

        if (urls.size() != 0) {
            // SparseArray keys become array indexes, so every key must fall within 0..9.
            for (int i = 0; i < urls.size(); i++) {
                int index = urls.keyAt(i);
                this.urls[index] = urls.get(index);
            }
        }

        if (stations.size() != 0) {
            for (int i = 0; i < stations.size(); i++) {
                int index = stations.keyAt(i);
                this.station[index] = stations.get(index);
            }
        }
    }

    public int getCount() {
        // The tile count follows the fixed array length of ten, not the number of fetched entries.
        return urls.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MCPresetTile pTile;
        String urlString = urls[position];
        // When the trimmed name equals the slot title, the label is just the title; otherwise the
        // name goes on a second line. The third slot named Morning Talk shows "Preset 3", a
        // newline, then "Morning Talk"; an empty name leaves "Preset 3" followed by an empty line.
        String titleString = station[position].trim().equals(titles[position])
                ? titles[position]
                : titles[position] + "\n" + station[position];

        if (convertView == null) {
            pTile = new MCPresetTile(mContext);
            // Padding is in raw pixels and is applied only to newly created tiles; recycled tiles
            // keep theirs.
            pTile.setPadding(8, 8, 8, 8);
        }
        else {
            pTile = (MCPresetTile)convertView;
        }

        // Set artwork & text
        if (urlString != null && !urlString.isEmpty()) {
            Picasso.get()
                    .load(urlString)
                    .placeholder(R.drawable.ic_no_album_radio)
                    .error(R.drawable.ic_no_album_radio)
                    .into(pTile.stationArtworkView);
        } else {
            // A recycled tile drops the artwork of the preset it showed before.
            Picasso.get().cancelRequest(pTile.stationArtworkView);
            pTile.stationArtworkView.setImageResource(R.drawable.ic_no_album_radio);
        }
        pTile.presetTextView.setText(titleString);

        return pTile;
    }


}
