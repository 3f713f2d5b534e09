/*
 * Shows the RadioFilter choices of the filter type passed in the FILTER_TYPE argument, and lets
 * the user drill into an item that has children. The presenter is created in onViewCreated,
 * registered in onResume and unregistered in onPause. It therefore reloads the top-level list each
 * time the screen resumes, and its subscriptions are cleared while paused. A checked item comes
 * back from the presenter through updateFilterType and is republished, tagged with the type, on
 * the subject returned by getFilterUpdatePublishSubject.
 */
package com.miretro.air.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.air.R;
import com.miretro.air.radio.model.FilterType;
import com.miretro.air.radio.model.FilterUpdate;
import com.miretro.air.radio.model.RadioFilter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * List of Filters by type.
 */
public class FilterSearchListFragment
        extends Fragment
        implements FilterSearchPresenter.View, AdapterView.OnItemClickListener {


    public static final String FILTER_TYPE = "filter_type";

    private RecyclerView recyclerView;
    private TextView emptyText;
    private TextView titleText;
    private ProgressBar progressBar;

    private RadioSearchFilterSingleCheckAdapter adapter;
    private FilterType type;
    private FilterSearchPresenter presenter;
    private PublishSubject<FilterUpdate> filterUpdatePublishSubject = PublishSubject.create();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_filter_search, container, false);
        recyclerView = view.findViewById(R.id.filter_search_recyclerview);
        emptyText = view.findViewById(R.id.filter_search_emptytext);
        titleText = view.findViewById(R.id.filter_search_title);
        progressBar = view.findViewById(R.id.filter_search_progress);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Build argument
        type = (FilterType) getArguments().getSerializable(FilterSearchListFragment.FILTER_TYPE);
        //Build views
        titleText.setText(type.getStringResourceId());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no list and is not attached until showResults. It must exist
        // before onResume, because register subscribes to its checked-item subject.
        adapter = new RadioSearchFilterSingleCheckAdapter(getContext(), null);
        adapter.setOnItemClickListener(this);
        presenter = new FilterSearchPresenter(type);
    }

    @Override
    public void showResults(final List<RadioFilter> list) {
        // Each result set, top-level or drilled-down, replaces the shown list and reattaches the
        // adapter.
        adapter.update(list);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showNetworkError(final Throwable tr) {
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), tr.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showLoading(final boolean b) {
        // Any loading change hides the empty text, so an error view is cleared when the next load
        // starts.
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateFilterType(final RadioFilter filter) {
        filterUpdatePublishSubject.onNext(new FilterUpdate(type,filter));
    }

    @Override
    public Observable<RadioFilter> onFilterChecked() {
        return adapter.getOnFilterCheckedPublishSubject();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        final RadioFilter item = adapter.getItemAtPosition(i);
        // Only items with children drill down. Otherwise the title is lowercased into the toast,
        // so a title Genre gives "No sub-genre".
        if (item.getNumberOfChildren()> 0) {
            presenter.drillDown(item);
        } else {
            Toast.makeText(getContext(), "No sub-" + titleText.getText().toString().toLowerCase(), Toast.LENGTH_SHORT).show();
        }
    }

    public PublishSubject<FilterUpdate> getFilterUpdatePublishSubject() {
        return filterUpdatePublishSubject;
    }

    @Override
    public void onPause() {
        // Must pair with the register in onResume, because BasePresenter throws if a view is
        // registered twice or unregistered when none is.
        presenter.unregister();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.register(this);
    }
}
