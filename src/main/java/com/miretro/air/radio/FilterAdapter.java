/*
 * Shows one row per search filter: its type title, the chosen value with its station count or a
 * placeholder, and a clear button that is enabled only when a filter is set. Row taps and clear
 * taps are published as Filter items on two subjects that callers subscribe to. A clear first
 * resets the Filter in place and redraws every row. update writes a chosen RadioFilter into each
 * Filter of the given type, and a null list shows as empty.
 */
package com.miretro.air.radio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miretro.air.R;
import com.miretro.air.radio.model.Filter;
import com.miretro.air.radio.model.FilterType;
import com.miretro.air.radio.model.RadioFilter;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Adapter for the search filters.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    /**
     * The adapter holds this list by reference, so addItem, removeItem, clearList and update
     * change the caller's list too.
     */
    private List<Filter> list;
    private PublishSubject<Filter> onFilterPressedPublishSubject = PublishSubject.create();
    private PublishSubject<Filter> onFilterChangedPublishSubject = PublishSubject.create();

    PublishSubject<Filter> getOnFilterPressedPublishSubject() {
        return onFilterPressedPublishSubject;
    }

    FilterAdapter(List<Filter> list) {
        this.list = list;
    }

    PublishSubject<Filter> getOnFilterChangedPublishSubject() {
        return onFilterChangedPublishSubject;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Filter filter = getItemAt(position);

        holder.title.setText(filter.type.getStringResourceId());

        if (filter.isSet) {
            holder.selected.setText(filter.selectedTitle);
            holder.selected.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.accent));

            holder.numberOfItems.setText(String.valueOf(filter.numberOfStations));
            holder.clear.setEnabled(true);
        } else {
            holder.selected.setText(R.string.radio_no_filter_selected);
            holder.selected.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.secondary_text));

            holder.numberOfItems.setText(null);
            holder.clear.setEnabled(false);
        }

        // The click handlers look up the item by the holder's position when the click happens,
        // and ignore a click while the holder awaits layout.
        RxView.clicks(holder.clear)
                .map(unit -> holder.getAdapterPosition())
                .filter(current -> current != RecyclerView.NO_POSITION)
                .subscribe(current -> {
                    // The item is reset before the redraw and the emit, so subscribers receive the
                    // Filter already cleared.
                    getItemAt(current).clearFilter();
                    notifyDataSetChanged();
                    onFilterChangedPublishSubject.onNext(getItemAt(current));
                });

        RxView.clicks(holder.itemView)
                .map(unit -> holder.getAdapterPosition())
                .filter(current -> current != RecyclerView.NO_POSITION)
                .subscribe(current -> onFilterPressedPublishSubject.onNext(getItemAt(current)));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (list == null) ? 0 : list.size();
    }

    public Filter getItemAt(int position) {
        // Out-of-range positions, including any position on a null list, return null rather than
        // throwing.
        return (position < getItemCount() && position >= 0) ? list.get(position) : null;
    }

    /**
     * Requires a non-null list, and notifies only the new last row.
     */
    public void addItem(Filter filter) {
        list.add(filter);
        notifyItemInserted(list.size() - 1);
    }

    public void removeItem(int position) {
        // position must be in range, or List.remove throws IndexOutOfBoundsException.
        list.remove(position);
        notifyItemRemoved(position);
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
    }

    public void updateList(List<Filter> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void addAll(List<Filter> list) {
        // Replaces the list reference, just as updateList does, rather than appending.
        this.list = list;
        notifyDataSetChanged();
    }

    public List getList() {
        return list;
    }

    public void update(FilterType type, RadioFilter radioFilter) {
        // Every Filter of the matching type is updated, and each match triggers a full redraw. If
        // nothing matches, nothing changes.
        for (Filter f : list) {
            if (f.type == type) {
                f.numberOfStations = radioFilter.getNumberOfStations();
                f.selectedId = radioFilter.getId();
                f.selectedTitle = radioFilter.getTitle();
                f.isSet = true;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the four row views once per inflated row, so binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title, selected;
        private TextView numberOfItems;
        private ImageButton clear;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.radio_search_filter_type);
            selected = view.findViewById(R.id.radio_search_filter_selected);
            clear = view.findViewById(R.id.radio_search_filter_clear_button);
            numberOfItems = view.findViewById(R.id.radio_search_filter_number_of_stations);
        }
    }
}
