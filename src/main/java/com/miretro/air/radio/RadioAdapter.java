/*
 * Lists radio stations with a title and logo. Tapping a row publishes its Radio. The row's button
 * opens a popup menu whose ten save entries publish an AddToPreset holding that Radio and a preset
 * index. Callers subscribe through getOnRadioSelectedPublishSubject and getOnSaveRadioToPreset. A
 * null list shows as empty, and updateList replaces the list wholesale.
 */
package com.miretro.air.radio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miretro.air.R;
import com.miretro.air.radio.model.AddToPreset;
import com.miretro.air.radio.model.data.Radio;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxPopupMenu;
import com.squareup.picasso.Picasso;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Radio item list adapter
 */
public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {

    /**
     * Held by reference, so clearList empties the caller's list as well.
     */
    private List<Radio> list;
    private PublishSubject<Radio> onRadioSelectedPublishSubject = PublishSubject.create();

    /**
     * Holds only the most recently opened popup, since each button tap builds a new one.
     */
    private PopupMenu menu;
    private PublishSubject<AddToPreset> onSaveRadioToPreset = PublishSubject.create();

    PublishSubject<Radio> getOnRadioSelectedPublishSubject() {
        return onRadioSelectedPublishSubject;
    }

    RadioAdapter(List<Radio> list) {
        this.list = list;
    }

    PublishSubject<AddToPreset> getOnSaveRadioToPreset() {
        return onSaveRadioToPreset;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Radio radio = getItemAt(position);

        holder.title.setText(radio.getTitle());

        // The Radio is captured when the row is bound, and a click reports that captured item.
        RxView.clicks(holder.itemView)
                .subscribe(unit -> onRadioSelectedPublishSubject.onNext(radio));

        RxView.clicks(holder.interactionButton)
                .subscribe(unit -> popupMenu(holder.interactionButton, radio));

        // The placeholder shows while the logo loads, and the same drawable replaces it if loading
        // fails.
        Picasso.get()
                .load(radio.getImage())
                .placeholder(R.drawable.ic_no_album_radio)
                .error(R.drawable.ic_no_album_radio)
                .into(holder.thumbnail);
    }

    private void popupMenu(View view, Radio radio) {
        menu = new PopupMenu(view.getContext(), view);
        menu.inflate(R.menu.station_item_context_menu);

        // One AddToPreset per popup carries the Radio, and the chosen entry sets its preset before
        // it is emitted.
        AddToPreset addToPreset = new AddToPreset();
        addToPreset.setRadio(radio);

        RxPopupMenu.itemClicks(menu).subscribe(item -> {
            switch (item.getItemId()) {
                // Menu entries map to zero-based preset indices: savePreset1 gives 0 and
                // savePreset10 gives 9. Any other item id emits nothing.
                case R.id.savePreset1:
                    addToPreset.setPreset(0);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
                case R.id.savePreset2:
                    addToPreset.setPreset(1);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
                case R.id.savePreset3:
                    addToPreset.setPreset(2);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
                case R.id.savePreset4:
                    addToPreset.setPreset(3);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
                case R.id.savePreset5:
                    addToPreset.setPreset(4);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
                case R.id.savePreset6:
                    addToPreset.setPreset(5);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
                case R.id.savePreset7:
                    addToPreset.setPreset(6);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
                case R.id.savePreset8:
                    addToPreset.setPreset(7);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
                case R.id.savePreset9:
                    addToPreset.setPreset(8);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
                case R.id.savePreset10:
                    addToPreset.setPreset(9);
                    onSaveRadioToPreset.onNext(addToPreset);
                    break;
            }
        });

        menu.show();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The row is inflated without attaching it, because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_radio, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (list == null) ? 0 : list.size();
    }

    private Radio getItemAt(int position) {
        // Out-of-range positions, and any position on a null list, return null.
        return (position < getItemCount() && position >= 0) ? list.get(position) : null;
    }

    void clearList() {
        // A null list is left alone, with no redraw.
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    void updateList(List<Radio> list) {
        // Replaces the reference rather than copying, so later changes to the passed list show
        // after the next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    public List getList() {
        return list;
    }

    /**
     * Finds the title, logo and menu button views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView thumbnail;
        private ImageButton interactionButton;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.radio_name);
            thumbnail = view.findViewById(R.id.radio_logo);
            interactionButton = view.findViewById(R.id.interaction_imageButton);
        }
    }
}
