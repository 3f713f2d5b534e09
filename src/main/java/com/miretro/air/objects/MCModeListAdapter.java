/*
 * Renders a mixed list of mode items as rows: section items become plain header rows, and entry
 * items become rows with a title, a summary and an icon. getItemViewType tells the two kinds apart
 * by the item's runtime class. getView uses that kind to pick a layout, and reuses a recycled row
 * only when its tag holds the matching holder class. Entry icons are chosen by the row's absolute
 * position in the list, so the order of the items passed in decides which icon each row gets.
 */
package com.miretro.air.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miretro.air.R;

import java.util.ArrayList;

public class MCModeListAdapter extends ArrayAdapter<MCModeItem> {

    /**
     * Row kinds returned by getItemViewType; any item that is not an MCModeSectionItem counts as
     * an entry.
     */
    private static final int TYPE_MODE_SECTION = 1;
    private static final int TYPE_MODE_ENTRY = 2;

    private ArrayList<MCModeItem> items;

    public MCModeListAdapter(Context context, ArrayList<MCModeItem> items) {
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof MCModeSectionItem ? TYPE_MODE_SECTION : TYPE_MODE_ENTRY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vw = convertView;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        MCModeItem item = items.get(position);

        ViewHolderModeSection sectionHolder;
        ViewHolderModeEntry entryHolder;
        if (getItemViewType(position) == TYPE_MODE_SECTION) {
            MCModeSectionItem sectionItem = (MCModeSectionItem) item;
            // A recycled row tagged with an entry holder has the wrong layout, so a fresh section
            // row is inflated instead.
            if (vw == null || vw.getTag() instanceof ViewHolderModeEntry) {
                vw = inflater.inflate(R.layout.mode_list_section, parent, false);

                sectionHolder = new ViewHolderModeSection();
                sectionHolder.title =vw. findViewById(R.id.list_item_section_text);

                vw.setTag(sectionHolder);
            } else {
                sectionHolder = (ViewHolderModeSection)vw. getTag();
            }
            // Header rows are made inert, so tapping or long-pressing one does nothing.
            vw.setOnClickListener(null);
            vw.setOnLongClickListener(null);
            vw.setLongClickable(false);

            sectionHolder.title.setText(sectionItem.getTitle());

        } else {
            MCModeEntryItem entryItem = (MCModeEntryItem) item;
            if (vw == null || vw.getTag() instanceof ViewHolderModeSection) {
                vw = inflater.inflate(R.layout.mode_list_item, parent, false);

                entryHolder = new ViewHolderModeEntry();
                entryHolder.title = vw.findViewById(R.id.list_item_entry_title);
                entryHolder.subtitle = vw.findViewById(R.id.list_item_entry_summary);
                entryHolder.icon = vw.findViewById(R.id.list_item_entry_drawable);

                vw.setTag(entryHolder);
            }
            else {
                entryHolder = (ViewHolderModeEntry)vw.getTag();
            }

            // Icons follow position, not item: position 1 gets the search icon, 3 and 4 the preset
            // and radio icons, and 6 its source icon; every other position sets no image in this
            // method.
            switch (position) {
                case 1:     // Search
                    entryHolder.icon.setImageResource(R.drawable.ic_search_thin);
                    break;

                case 3:     // Preset
                    entryHolder.icon.setImageResource(R.drawable.ic_menu_preset_icon);
                    break;
                case 4:     // Radio
                    entryHolder.icon.setImageResource(R.drawable.ic_menu_radio_icon);
                    break;

                case 6:     // Spotify
                    entryHolder.icon.setImageResource(R.drawable.ic_source_spotify_icon);
                    // Clearing the tint list lets this icon show its own colors rather than any
                    // tint applied to the view.
                    entryHolder.icon.setImageTintList(null);
                    break;

                default:
                    break;
            }

            // Each text is set only when the inflated layout supplied that view.
            if (entryHolder.title != null) {
                entryHolder.title.setText(entryItem.title);
            }
            if (entryHolder.subtitle != null) {
                entryHolder.subtitle.setText(entryItem.subtitle);
            }
        }

        return vw;
    }

    /**
     * Holders are stored as the row's tag, and their class also marks which layout a recycled row
     * was inflated from.
     */
    static class ViewHolderModeSection {
        public TextView title;
    }

    static class ViewHolderModeEntry {
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
    }

}
