/*
 * Marks list entries; isSection tells section headers from ordinary items.
 */
package com.miretro.air.objects;

public interface MCModeItem {
    public boolean isSection();
}
