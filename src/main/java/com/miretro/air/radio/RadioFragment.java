/*
 * Runs the radio search screen: a search box, a list of three filters and a list of stations, with
 * a RadiosPresenter deciding what to load and show. The presenter is created in onCreate, bound in
 * onResume and unbound in onPause. While bound, it listens to the click streams of the adapters
 * and the filter child fragment, and it calls back into this fragment to change the views. A
 * chosen station, or one saved to a preset, becomes an MCStation that goes to the host activity
 * through OnRadioSearchListener. Picking a filter opens an action mode with a child fragment that
 * lists the values, and ending that mode removes the child.
 */
package com.miretro.air.radio;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.air.MCApplication;
import com.miretro.air.R;
import com.miretro.air.interfaces.OnRadioSearchListener;
import com.miretro.air.objects.MCStation;
import com.miretro.air.radio.model.AddToPreset;
import com.miretro.air.radio.model.Filter;
import com.miretro.air.radio.model.FilterType;
import com.miretro.air.radio.model.FilterUpdate;
import com.miretro.air.radio.model.RadioRepository;
import com.miretro.air.radio.model.RadioRepositoryImpl;
import com.miretro.air.radio.model.data.Radio;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the presenter's View. The presenter calls the display methods, and the Observable
 * getters hand it the event streams of the two adapters and the filter child fragment.
 */
public class RadioFragment extends Fragment implements RadiosPresenter.View, SearchView.OnQueryTextListener {

    private static final String TAG = "RADF";

    private RecyclerView radioList;
    private View progress;

    private RecyclerView filterList;

    /**
     * Backing list given to RadioAdapter in onCreate. addResult refills this same instance rather
     * than replacing it.
     */
    private List<Radio> radios = new ArrayList<>();

    private RadioRepository repository;

    private RadiosPresenter presenter;

    /**
     * Holds one Filter for each FilterType, and the whole list goes with every search and
     * suggestion call. Arrays.asList makes it fixed-size, so entries can be changed in place but
     * not added or removed.
     */
    private List<Filter> filters = Arrays.asList(new Filter(FilterType.LANGUAGE),
            new Filter(FilterType.LOCATION),
            new Filter(FilterType.GENRE));
    private RadioAdapter radioAdapter;
    private FilterAdapter filterAdapter;
    /**
     * Built once in onCreate and reused by each showFilter call, so the filter-update stream the
     * presenter subscribed to in register stays the same each time the filter list is opened.
     */
    private FilterSearchListFragment filterSearchListFragment;

    private SearchView searchView;
    private OnRadioSearchListener searchListener;
    private ActionBar toolbar;
    private TextView emptyTextView;
    /**
     * Non-null only while the filter action mode is open. onDestroyActionMode sets it back to
     * null, and onPause finishes the mode if it is still open.
     */
    private ActionMode actionMode;
    private TextView resultTitleTextView;

    private String locale;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnRadioSearchListener; any other host fails here with a
        // ClassCastException.
        try {
            searchListener = (OnRadioSearchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMCSearchListener");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A BCP 47 tag of the device locale, such as en-US, which is handed to the repository.
        locale = Locale.getDefault().toLanguageTag();
        this.repository = new RadioRepositoryImpl(locale, MCApplication.getInstance().getUUID());
        this.radioAdapter = new RadioAdapter(radios);
        this.filterSearchListFragment = new FilterSearchListFragment();
        // The presenter only gets this fragment as its view in onResume; until then it does not
        // see the adapters' events.
        presenter = new RadiosPresenter(repository);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        toolbar = appCompatActivity.getSupportActionBar();

        emptyTextView = view.findViewById(R.id.radio_empty_message);

        radioList = view.findViewById(R.id.radioResult);
        progress = view.findViewById(R.id.progress);

        resultTitleTextView = view.findViewById(R.id.radio_search_result_title);

        radioList.setAdapter(radioAdapter);
        radioList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // A new FilterAdapter is made on each onCreateView, but it always wraps the same filters
        // list, so chosen filter values outlive the view.
        filterAdapter = new FilterAdapter(filters);
        filterList = view.findViewById(R.id.radio_search_filter_recyclerview);

        filterList.setAdapter(filterAdapter);

        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        searchView = view.findViewById(R.id.radio_search_search_view);
        searchView.setOnQueryTextListener(this);

        return view;
    }

    @Override
    public void addResult(List<Radio> result) {
        radios.clear();
        radios.addAll(result);
        // Copies the result into the shared list before giving it to the adapter; the caller's
        // list is not kept.
        radioAdapter.updateList(radios);
    }

    @Override
    public void setResultTitle(int resId) {
        resultTitleTextView.setText(resId);
    }

    @Override
    public void onUpdateFilter(FilterUpdate filterUpdate) {
        // Applies the chosen value to the filter of that type, then reruns the search with
        // whatever text is in the search view, which may be empty.
        filterAdapter.update(filterUpdate.type, filterUpdate.filter);
        presenter.searchRadio(String.valueOf(searchView.getQuery()), filters);
    }

    @Override
    public void filterCleared() {
        // Runs when the filter adapter reports a cleared filter; the search is repeated with the
        // current text and the updated filters.
        presenter.searchRadio(String.valueOf(searchView.getQuery()), filters);
    }

    @Override
    public void showEmpty(boolean show) {
        emptyTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean hasRadios() {
        // Reads the adapter's count. On resume, register uses it to decide whether to keep the
        // current list or load popular stations.
        return radioAdapter.getItemCount() > 0;
    }

    @Override
    public void selectRadio(Radio value) {
        // Built from the station details the presenter fetched. The URL is taken from the first
        // stream, so the details need at least one stream.
        searchListener.onStationSelected(new MCStation(value.getTitle(),
                value.getStreams().get(0).getUrl(),
                value.getImage()));
    }

    @Override
    public void saveToPreset(AddToPreset addToPreset) {
        MCStation mcStation = new MCStation(addToPreset.radio.getTitle(),
                addToPreset.radio.getStreams().get(0).getUrl(),
                addToPreset.radio.getImage());
        // The preset index is passed on unchanged; only the snackbar text shows it one higher.
        mcStation.setPreset(addToPreset.preset);
        searchListener.onSaveStationToPreset(mcStation);
    }

    @Override
    public void showError(int resId) {
        Snackbar.make(getView(), resId, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public Observable<FilterUpdate> onFilterUpdated() {
        // Returns the child fragment's subject, so the presenter can subscribe in register even
        // while the child is not attached.
        return filterSearchListFragment.getFilterUpdatePublishSubject();
    }

    @Override
    public Observable<Radio> onRadioSelected() {
        return radioAdapter.getOnRadioSelectedPublishSubject();
    }

    @Override
    public Observable<AddToPreset> onSaveToPreset() {
        return radioAdapter.getOnSaveRadioToPreset();
    }

    @Override
    public PublishSubject<Filter> onFilterSelected() {
        return filterAdapter.getOnFilterPressedPublishSubject();
    }


    @Override
    public Observable<Filter> onFilterCleared() {
        return filterAdapter.getOnFilterChangedPublishSubject();
    }

    @Override
    public void clearResult() {
        Log.d(TAG, "clearResult");
        radioAdapter.clearList();
    }

    @Override
    public void showLoading(boolean show) {
        Log.d(TAG, "showLoading show=" + show);
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addSuggestions(List<Radio> results) {
        Log.d(TAG, "addSuggestions");
        // An empty suggestion list clears the shown stations instead of passing an empty list to
        // addResult.
        if (results.size() == 0) {

            clearResult();

        } else {
            addResult(results);
        }


    }

    @Override
    public void showStationSelectedSnackbar(String title) {
        Snackbar.make(getView(), getString(R.string.connecting_to, title), Snackbar.LENGTH_SHORT).show();

    }

    @Override
    public void showStationAddedToPresetSnackbar(int preset, String title) {
        // The preset number arrives here already raised by one in the presenter.
        Snackbar.make(getView(), getString(R.string.saving_to_preset, title, preset), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showFilter(FilterType filterType) {

        // Starting the action mode and adding the child fragment go together. Ending the mode, by
        // the Done item or from onPause, runs onDestroyActionMode, which removes the child again.
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(filterActionModeCallback);

        Bundle args = new Bundle();
        // The child reads FILTER_TYPE from its arguments to know which values to list. Each call
        // replaces the arguments of the same instance.
        args.putSerializable(FilterSearchListFragment.FILTER_TYPE, filterType);
        filterSearchListFragment.setArguments(args);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.filter_search_fragment_container, filterSearchListFragment);
        fragmentTransaction.commit();

    }

    private ActionMode.Callback filterActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();

            inflater.inflate(R.menu.radio_filter, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu inflated in onCreateActionMode never needs changing.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.radio_filter_done:
                    // Finishing the mode leads to onDestroyActionMode, which closes the filter
                    // list.
                    mode.finish();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // Removes the child fragment that showFilter added.
            getChildFragmentManager().beginTransaction().remove(filterSearchListFragment).commit();
        }
    };

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d(TAG, "onQueryTextSubmit " + query);
        // A null or empty submission does nothing and returns false, so SearchView falls back to
        // its default handling.
        if (query != null && query.length() > 0) {

            presenter.searchRadio(query, filters);

            // Hides the soft keyboard once the search is sent, so the results are not covered.
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Log.d(TAG, "onQueryTextChange " + query);
        // Every change, including clearing the field, asks for suggestions. The presenter loads
        // popular stations for an empty query and skips the request while a submitted search is
        // still active.
        if (query != null) {

            presenter.getSuggestions(query, filters);

            Log.d("Radio", query);

            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the presenter, which subscribes to this view's event streams and either keeps the
        // current list or loads popular stations.
        presenter.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinds first, so events arriving while paused are not handled.
        presenter.unregister();

        // Closing an open filter mode here also removes the filter child fragment before the
        // screen goes away.
        if (actionMode != null) {
            actionMode.finish();
        }
    }
}
