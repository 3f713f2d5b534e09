package com.miretro.air.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.air.R;
import com.miretro.air.radio.model.RadioFilter;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

import kotlin.Unit;

/**
 * Adapter for a list of radio filters where only one item can be checked at a time
 */
public class RadioSearchFilterSingleCheckAdapter extends RecyclerView.Adapter<RadioSearchFilterSingleCheckAdapter.SingleCheckViewHolder> {


    private Context context;
    private List<RadioFilter> singleCheckList;

    /**
     * -1 means no row is checked. It is reset to -1 whenever the list is replaced.
     */
    private int selectedItem = -1;

    private AdapterView.OnItemClickListener onItemClickListener;

    private PublishSubject<RadioFilter> onFilterCheckedPublishSubject = PublishSubject.create();



    /**
     * Standard RecyclerView Adapter constructor
     */
    RadioSearchFilterSingleCheckAdapter(Context context, List<RadioFilter> singleCheckList) {
        this.context = context;
        this.singleCheckList = singleCheckList;
    }


    /**
     * Create view for each row
     *
     */
    @Override
    public SingleCheckViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter_search_row, viewGroup, false);
        return new SingleCheckViewHolder(view, this);
    }

    /**
     * Fill row views with filter data
     */
    @Override
    public void onBindViewHolder(SingleCheckViewHolder holder, int i) {
        final RadioFilter item = singleCheckList.get(i);
        holder.title.setText(item.getTitle());
        holder.numberOfStations.setText(context.getString(R.string.radio_stations, item.getNumberOfStations()));
        // The checked state comes from selectedItem, not from the view, because recycled holders
        // keep whatever state they last showed.
        holder.checkBox.setChecked(i == selectedItem);

    }



    /**
     * @return Count of rows to be displayed
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return singleCheckList == null ? 0 : singleCheckList.size();
    }

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Using same {@link AdapterView.OnItemClickListener} interface as {@link ListView#setOnItemClickListener(AdapterView.OnItemClickListener)}
     * To get row position on click - call {@link SingleCheckViewHolder#getAdapterPosition()}
     *
     * @param holder row view holder
     */
    private void onItemHolderClick(SingleCheckViewHolder holder) {
        // The listener is optional. The parent argument is null because a RecyclerView is not an
        // AdapterView.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(null,
                    holder.itemView,
                    holder.getAdapterPosition(),
                    holder.getItemId());
    }

    /**
     * @param position row position
     *
     * @return child item at <i>position</i>
     */
    RadioFilter getItemAtPosition(int position) {
        return singleCheckList.get(position);
    }

    /**
     * Row view holder; checking the radio button selects this row's filter and publishes it
     */
    class SingleCheckViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView numberOfStations;
        AppCompatRadioButton checkBox;


        SingleCheckViewHolder(View itemView, RadioSearchFilterSingleCheckAdapter parentAdapter) {
            super(itemView);

            title = itemView.findViewById(R.id.filter_search_title);
            numberOfStations = itemView.findViewById(R.id.filter_search_stations);
            checkBox = itemView.findViewById(R.id.filter_search_checkbox);


            RxView.clicks(checkBox).subscribe((Unit unit) -> {
                // Records the position, publishes the filter, then rebinds every row so the
                // previously checked row is unchecked. Only one row is ever checked.
                // getAdapterPosition is NO_POSITION (-1) while the holder awaits layout, and such
                // a click is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                selectedItem = getAdapterPosition();

                getOnFilterCheckedPublishSubject().onNext(singleCheckList.get(getAdapterPosition()));

                notifyItemRangeChanged(0, singleCheckList.size());

            });

            RxView.clicks(itemView).subscribe((Unit unit) -> {

                parentAdapter.onItemHolderClick(SingleCheckViewHolder.this);
            });

        }


    }

    PublishSubject<RadioFilter> getOnFilterCheckedPublishSubject() {
        return onFilterCheckedPublishSubject;
    }

    public void update(List<RadioFilter> radioFilters) {
        this.singleCheckList = radioFilters;
        // A new list clears the selection, since the old index would point at a different filter.
        selectedItem = -1;
        notifyDataSetChanged();
    }
}
