/*
 * Sits between the radio screen's View and a RadioRepository, and turns view events into
 * repository calls and results back into view updates. register subscribes to the view's event
 * streams and chooses between keeping the shown list and loading popular stations. Three
 * disposables track the running search, the popular-stations request and the latest suggestion
 * request. A search cancels all three, and suggestions are skipped while a search is active.
 * hasSearchResults is set true by suggestions for a non-empty query and false by the popular load,
 * and register reads it on the next resume. Each subscription goes through addToUnsubscribe, and
 * replies are observed on the Android main thread before they touch views.
 */
package com.miretro.air.radio;

import android.util.Log;

import com.miretro.air.R;
import com.miretro.air.radio.model.AddToPreset;
import com.miretro.air.radio.model.Filter;
import com.miretro.air.radio.model.FilterType;
import com.miretro.air.radio.model.FilterUpdate;
import com.miretro.air.radio.model.RadioRepository;
import com.miretro.air.radio.model.data.Radio;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class RadiosPresenter extends BasePresenter<RadiosPresenter.View> {

    private static final String TAG = "RADP";

    private RadioRepository repository;
    private Disposable searchDisposable;
    /**
     * Kept apart from the other subscriptions so searchRadio can cancel a popular-stations request
     * still in flight.
     */
    private Disposable popularDisposable;

    /**
     * Read in register. When true and the view still shows stations, the current list is kept on
     * resume instead of being reloaded.
     */
    private boolean hasSearchResults = false;

    private Disposable suggestionDisposable;

    RadiosPresenter(RadioRepository repository) {
        this.repository = repository;

    }


    public interface View extends BasePresenterView {

        Observable<FilterUpdate> onFilterUpdated();

        Observable<Radio> onRadioSelected();

        Observable<AddToPreset> onSaveToPreset();

        Observable<Filter> onFilterSelected();

        Observable<Filter> onFilterCleared();

        void clearResult();

        void addSuggestions(List<Radio> results);

        void addResult(List<Radio> result);

        void setResultTitle(int resId);

        void onUpdateFilter(FilterUpdate filterUpdate);

        void filterCleared();

        void showEmpty(boolean show);

        boolean hasRadios();

        void selectRadio(Radio value);

        void saveToPreset(AddToPreset addToPreset);

        void showError(int resId);

        void showFilter(FilterType filterType);

        void showStationSelectedSnackbar(String title);

        void showStationAddedToPresetSnackbar(int preset, String title);

        void showLoading(boolean b);

    }

    @Override
    public void register(View view) {
        super.register(view);

        // Subscribed before the popular load starts, so a station tapped in the list is handled
        // right away.
        addToUnsubscribe(view.onRadioSelected().subscribe(this::selectRadio));

        // Returning with suggestion results still shown keeps them. On the first resume, or after
        // a popular listing, the flag is false and popular stations load again.
        if (hasSearchResults && view.hasRadios()) {
            view.setResultTitle(R.string.radio);

        } else {
            getPopularStations();
        }

        addToUnsubscribe(view.onFilterSelected().subscribe(this::selectFilter));
        addToUnsubscribe(view.onFilterUpdated().subscribe(this::updateFilter));
        // A cleared filter only triggers the view's filterCleared, which reruns the search itself
        // with the current text.
        addToUnsubscribe(view.onFilterCleared().subscribe(filter -> view.filterCleared()));
        addToUnsubscribe(view.onSaveToPreset().subscribe(this::saveToPreset));
    }


    void searchRadio(String query, List<Filter> filters) {
        Log.d(TAG, "searchRadio " + query + " " + filters.toString());

        // Cancels the previous search, loading popular stations and pending suggestions, so a
        // late reply cannot overwrite the new search results.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        if (popularDisposable != null) {
            popularDisposable.dispose();
        }
        if(suggestionDisposable != null) {
            suggestionDisposable.dispose();
        }

        // The two doOnSubscribe steps show the spinner and empty the list before the request runs.
        // observeOn moves each reply to the main thread because every branch touches views.
        searchDisposable = repository.searchRadios(query, filters)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getView().showLoading(true))
                .doOnSubscribe(disposable -> getView().clearResult())
                .subscribe(
                        result -> {
                            getView().showLoading(false);
                            if (!result.isEmpty()) {
                                getView().showEmpty(false);
                                getView().addResult(result);
                            } else {
                                // The list was already emptied in doOnSubscribe, so an empty
                                // result only needs the empty message.
                                getView().showEmpty(true);
                            }
                        },
                        error -> getView().showLoading(false),
                        () -> getView().showLoading(false)
                );

        addToUnsubscribe(searchDisposable);
    }

    private void getPopularStations() {
        Log.d(TAG, "getPopularStations");
        // Called from register and from getSuggestions. Without a view there is nothing to fill,
        // so no request is made.
        if (getView() == null) {
            return;
        }

        // Clears the flag and sets the title before the request, so a later resume reloads popular
        // stations instead of keeping them.
        onSearchResultsArrived(false);

        // Assigned inside the call so searchRadio can dispose this request if a search starts
        // first.
        addToUnsubscribe(popularDisposable = repository.getPopularByCountryRadio()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getView().showLoading(true))
                .doOnSubscribe(disposable -> getView().clearResult())
                .subscribe(
                        data -> {
                            getView().showLoading(false);
                            getView().showEmpty(false);
                            getView().addResult(data);
                        }, error -> getView().showLoading(false)));
    }

    private void onSearchResultsArrived(boolean hasResults) {
        hasSearchResults = hasResults;
        // Both paths set the same title resource; only the flag differs.
        getView().setResultTitle(R.string.radio);
    }

    void getSuggestions(String query, List<Filter> filters) {
        Log.d(TAG, "getSuggestions");
        if (getView() == null) {

            return;
        }

        // A search whose disposable is not yet disposed blocks suggestions, so typing cannot
        // replace its results.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            return;
        }

        if (suggestionDisposable != null) {
            // Only the latest typed text should be answered; an earlier suggestion request is
            // dropped.
            suggestionDisposable.dispose();
        }

        // An empty query, for example after the field is cleared, shows popular stations instead
        // of suggestions.
        if (query == null || query.isEmpty()) {
            getPopularStations();
            return;
        }


        // Marks suggestion results as the current list before they arrive, so register keeps them
        // on resume if the view still has stations.
        onSearchResultsArrived(true);

        suggestionDisposable = repository.getSuggestions(query, filters)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {

                            if (!result.isEmpty()) {
                                getView().showEmpty(false);
                            } else {
                                getView().showEmpty(true);
                            }
                            // An empty result is passed on too, so the view clears the old list.
                            getView().addSuggestions(result);
                        },
                        Throwable::printStackTrace
                );

        addToUnsubscribe(suggestionDisposable);
    }

    private void selectRadio(Radio radio) {
        Log.d(TAG, "selectRadio title=" + radio.getTitle());
        // The list item lacks full details, so they are fetched by id first. The snackbar uses the
        // list item's title, and a failure shows an error message.
        addToUnsubscribe(repository.getRadioDetails(radio.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    getView().selectRadio(value);
                    getView().showStationSelectedSnackbar(radio.getTitle());

                }, error -> {
                    error.printStackTrace();
                    getView().showError(R.string.station_details_error);
                }));
    }

    private void saveToPreset(AddToPreset addToPreset) {
        addToUnsubscribe(repository.getRadioDetails(addToPreset.radio.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {

                    // Swaps the list entry for the detailed one, because the view reads stream
                    // URLs from the radio it is handed.
                    addToPreset.radio = value;
                    getView().saveToPreset(addToPreset);
                    // Adds one for display only, so preset 0 appears in the message as 1.
                    getView().showStationAddedToPresetSnackbar(addToPreset.preset + 1, value.getTitle());

                }, error -> {
                    getView().showError(R.string.station_details_error);
                    error.printStackTrace();
                }));
    }

    private void selectFilter(Filter filter) {
        // The view opens the value list for the type of the tapped filter.
        getView().showFilter(filter.type);
    }

    private void updateFilter(FilterUpdate filterUpdate) {
        // Filter changes are applied by the view, which also reruns the search.
        getView().onUpdateFilter(filterUpdate);
    }
}
