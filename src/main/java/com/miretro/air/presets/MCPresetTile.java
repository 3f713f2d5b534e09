/*
 * A grid tile that pairs a station artwork image with a preset label; PresetAdapter reads both
 * child views directly.
 */
package com.miretro.air.presets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.air.R;

public class MCPresetTile extends LinearLayout {

    ImageView stationArtworkView;
    TextView presetTextView;

    public MCPresetTile(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Only this constructor inflates preset_tile into the tile and looks up the two child views;
     * the attribute-set constructor leaves both fields unset.
     */
    public MCPresetTile(Context context) {
        this(context, null);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preset_tile, this, true);

        this.stationArtworkView = findViewById(R.id.stationart_image_view);
        this.presetTextView = findViewById(R.id.preset_text);

    }



}
