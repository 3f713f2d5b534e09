package com.miretro.air.objects;

/**
 * A selectable row of the mode list, with a title and a subtitle.
 */
public class MCModeEntryItem implements MCModeItem {

    public final String title;
    public final String subtitle;

    public MCModeEntryItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
