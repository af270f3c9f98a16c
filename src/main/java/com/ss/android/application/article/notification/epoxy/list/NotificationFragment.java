package com.ss.android.application.article.notification.epoxy.list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.json.JSONObject;

import com.ss.android.application.app.divider.DividerItemDecoration;
import com.ss.android.application.article.notification.LoadCallback;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;

/**
 * The notification list: loads the first page on the first resume, refreshes on a pull and marks
 * the shown notifications as read when it leaves the screen.
 */
public class NotificationFragment extends PageFragment {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.notification_status_layout)
    ViewGroup statusLayout;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    NotificationController controller;
    NotificationPresenter presenter;

    private boolean needsInitialLoad = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup root,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_fragment, root, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        controller = new NotificationController(getContext());
        // A clicked row opens its link with where the list was opened from (the activity's
        // detail_source); without one it opens with an empty source.
        try {
            controller.setExtJson(new JSONObject(getArguments().getString("detail_source")));
        } catch (Exception e) {
            controller.setExtJson(new JSONObject());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(controller.getAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        presenter = new NotificationPresenter(getContext(), controller);
        presenter.bindView(statusLayout);
        needsInitialLoad = true;

        // A pull refreshes the list (load type 1); the spinner stops when the load ends either way.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadNotificationsWithCallback(1, new LoadCallback() {
                    @Override
                    public void onComplete() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsInitialLoad) {
            presenter.loadNotifications(0);
            needsInitialLoad = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.markNotificationsRead();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.unregisterListener();
    }
}
