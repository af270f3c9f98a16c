package com.ss.android.wenda.common.mvp.presenter;

import android.content.Context;

import com.ss.android.wenda.common.mvp.view.MvpView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the view it drives while that view exists, and the subscriptions it started, which end
 * when the view goes.
 */
public class BasePresenter<V extends MvpView> {
    private final Context context;
    private V view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public BasePresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
        subscriptions.clear();
    }

    public V getView() {
        return view;
    }

    protected void addSubscription(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }
}
