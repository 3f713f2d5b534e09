/*
 * Callbacks for a station search: picking a station, or saving it to a preset.
 */
package com.miretro.air.interfaces;

import com.miretro.air.objects.MCStation;

public interface OnRadioSearchListener {

    void onStationSelected(MCStation station);

    void onSaveStationToPreset(MCStation station);
}
