/*
 * Drives a page's setup through fixed hooks and ties its presenter to the page's life. The
 * presenter is made and given this fragment as its view in onCreate, and it is detached in
 * onDestroy. The main-thread handler is shared with subclasses and emptied on destroy, and
 * findView looks up views in the inflated layout.
 */
package com.ss.android.wenda.common.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.framework.page.PageFragment;
import com.ss.android.wenda.common.mvp.presenter.BasePresenter;

/**
 * A page with a presenter. The steps run in this order: readArguments and createPresenter in
 * onCreate; then, on the inflated getLayoutId view, initViews (find the views), setupViews,
 * bindListeners and, once the view is created, initData.
 */
public abstract class BaseFragment<P extends BasePresenter> extends PageFragment implements MvpView {
    private P presenter;
    private View contentView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutId();

    protected abstract P createPresenter(Context context);

    protected void readArguments() {
    }

    protected void initViews(View contentView) {
    }

    protected void setupViews(View contentView, Bundle savedInstanceState) {
    }

    protected void bindListeners(View contentView) {
    }

    protected void initData(View contentView) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // The presenter gets the activity as its context. A null presenter is allowed, and
        // getPresenter then returns null.
        presenter = createPresenter(getActivity());
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        contentView = inflater.inflate(getLayoutId(), container, false);
        initViews(contentView);
        setupViews(contentView, savedInstanceState);
        bindListeners(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs here rather than in onCreateView, so it sees the view after all the setup
        // hooks have run.
        initData(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every callback still queued on getHandler, so none of them runs after the page is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.detachView();
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public Handler getHandler() {
        return handler;
    }

    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Returns null until onCreateView has inflated the layout. The cast is unchecked, so a
        // wrong type fails where the result is used.
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    public boolean isPageDestroyed() {
        return destroyed || getActivity() == null;
    }
}
