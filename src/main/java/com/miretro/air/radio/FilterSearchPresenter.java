/*
 * Loads RadioFilter lists of one FilterType from RadioRepositoryImpl for a registered view.
 * Registering subscribes to the view's checked filters and loads the top-level list, and drillDown
 * loads the children of a chosen item. Each load delivers on the main thread, keeps only entries
 * whose has.radios count is above zero, and hands the collected list to the view, or any error to
 * showNetworkError. All subscriptions go into the base CompositeDisposable, so unregister cancels
 * them.
 */
package com.miretro.air.radio;

import com.miretro.air.MCApplication;
import com.miretro.air.radio.model.FilterType;
import com.miretro.air.radio.model.RadioFilter;
import com.miretro.air.radio.model.RadioRepositoryImpl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Locale;

/**
 * Presenter for the filter search screen.
 */
public class FilterSearchPresenter extends BasePresenter<FilterSearchPresenter.View> {

    private final RadioRepositoryImpl repository;

    private FilterType type;

    FilterSearchPresenter(final FilterType type) {

        this.type = type;

        // The repository uses the device's default locale as a language tag plus the application's
        // UUID. Each presenter gets its own repository.
        repository = new RadioRepositoryImpl(Locale.getDefault().toLanguageTag(),
                MCApplication.getInstance().getUUID());
    }

    @Override
    public void register(final View view) {
        // super.register runs first, so a second registration throws before anything is
        // subscribed.
        super.register(view);

        // Each filter the view reports as checked is passed straight back to its updateFilterType.
        addToUnsubscribe(view.onFilterChecked().subscribe(view::updateFilterType));

        // Only LOCATION, GENRE and LANGUAGE start a load; any other type registers without one.
        switch (type) {

            case LOCATION:
                // Passes a null parent id, whereas drillDown passes the chosen item's id.
                addToUnsubscribe(
                        repository.getPlaces(null)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> {
                                    // Runs when the request starts, on the subscribing main
                                    // thread.
                                    view.showLoading(true);
                                })
                                .flatMapIterable(list -> list)
                                .filter(place -> place.has.radios > 0)
                                .cast(RadioFilter.class)
                                .toList()
                                .subscribe(list -> {
                                    // toList emits once, after the whole source completes, so the
                                    // view gets a single list. A repository error or a failed cast
                                    // goes to showNetworkError instead.
                                    view.showResults(list);
                                    view.showLoading(false);
                                }, view::showNetworkError)
                );

                break;
            case GENRE:
                addToUnsubscribe(
                        repository.getGenres(null)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> {
                                    view.showLoading(true);
                                })
                                .flatMapIterable(list -> list)
                                .filter(genre -> genre.has.radios > 0)
                                .cast(RadioFilter.class)
                                .toList()
                                .subscribe(list -> {
                                    view.showResults(list);
                                    view.showLoading(false);
                                }, view::showNetworkError)
                );
                break;
            // drillDown has no LANGUAGE case, so languages load only as this flat list.
            case LANGUAGE:
                addToUnsubscribe(
                        repository.getLanguages()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> {
                                    view.showLoading(true);
                                })
                                .flatMapIterable(list -> list)
                                .filter(lang -> lang.has.radios > 0)
                                .cast(RadioFilter.class)
                                .toList()
                                .subscribe(list -> {
                                    view.showResults(list);
                                    view.showLoading(false);
                                }, view::showNetworkError)
                );
                break;
        }
    }

     void drillDown(final RadioFilter parent) {

        // The view is read once here, so drillDown must be called while a view is registered,
        // because every callback below uses it.
        final View view = getView();

        switch (type) {
            case LOCATION:
                addToUnsubscribe(
                        repository.getPlaces(parent.getId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> {
                                    view.showLoading(true);
                                })
                                .flatMapIterable(list -> list)
                                .filter(place -> place.has.radios > 0)
                                .cast(RadioFilter.class)
                                .toList()
                                .subscribe(list -> {
                                    // Unlike register, loading is hidden before the results are
                                    // shown.
                                    view.showLoading(false);
                                    view.showResults(list);
                                }, view::showNetworkError)
                );

                break;
            case GENRE:
                addToUnsubscribe(
                        repository.getGenres(parent.getId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> {
                                    view.showLoading(true);
                                })
                                .flatMapIterable(list -> list)
                                .filter(genre -> genre.has.radios > 0)
                                .cast(RadioFilter.class)
                                .toList()
                                .subscribe(list -> {
                                    view.showLoading(false);
                                    view.showResults(list);
                                }, view::showNetworkError)
                );
                break;
        }
    }

    /**
     * These are the callbacks the presenter drives. onFilterChecked must return a stream that
     * already exists when register is called.
     */
    interface View extends BasePresenterView {
        Observable<RadioFilter> onFilterChecked();

        void showResults(List<RadioFilter> radioFilters);

        void showNetworkError(Throwable throwable);

        void showLoading(boolean b);

        void updateFilterType(RadioFilter filter);
    }
}
