package com.miretro.air.objects;

/**
 * A header row of the mode list.
 */
public class MCModeSectionItem implements MCModeItem {

    private final String title;

    public MCModeSectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
