package com.miretro.air.radio;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds at most one view at a time and owns the subscriptions made on its behalf.
 */
public class BasePresenter<V extends BasePresenterView> {


    /**
     * For clearing Subscriptions and Disposables
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * This is a reference to the current View
     */
    private V view = null;

    /**
     * Add a Disposable or Subscription to the CompositeDisposable.
     * @param subscription subscription or disposable
     */
    protected void addToUnsubscribe(final Disposable subscription) {
        compositeDisposable.add(subscription);
    }

    /**
     * Getter for current View.
     * @return an instance of the current view
     */
    protected V getView() {
        return view;
    }

    /**
     * Used to register a view with this presenter
     * @param view view that should be registered with this presenter
     */
    public void register(V view) {
        // Register and unregister must alternate. A second register without unregister throws.
        if (this.view != null) {
            throw new IllegalStateException(String.format("View %s is already attached. Cannot attach %s", this.view, view));
        }
        this.view = view;
    }

    /**
     * Used to unregister a view with this presenter
     */
    public void unregister() {
        if (this.view == null) {
            throw new IllegalStateException("View is already detached");
        }

        view = null;
        // clear(), unlike dispose(), keeps the container usable, so the presenter can be
        // registered again later.
        compositeDisposable.clear();
    }
}
