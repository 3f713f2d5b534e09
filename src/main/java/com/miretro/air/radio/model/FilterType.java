/*
 * Lists the three filter kinds, each tied to an Android string resource id read through
 * getStringResourceId.
 */
package com.miretro.air.radio.model;

import com.miretro.air.R;

public enum FilterType {
    LANGUAGE(R.string.language),
    GENRE(R.string.genre),
    LOCATION(R.string.location);

    private int stringResourceId;

    FilterType(final int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }
}
