/*
 * Shows the follow list for one notification message. Once the view exists it binds the views and
 * puts a FollowListController's adapter into a vertical RecyclerView with dividers. It then builds
 * a FollowListPresenter from the message id and type in its arguments and hands it the status
 * layout. The first onResume starts the initial load, and onDestroyView unregisters the
 * presenter's follow-change listener.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.application.app.divider.DividerItemDecoration;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;

/**
 * The RecyclerView fragment.
 */
public class FollowListFragment extends PageFragment {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.notification_status_layout)
    ViewGroup statusLayout;

    FollowListController controller;
    FollowListPresenter presenter;

    private long msgId;
    private int msgType;
    /**
     * Cleared after the first load, so later resumes of this fragment instance do not fetch again.
     */
    private boolean needsInitialLoad = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup root,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follow_list_fragment, root, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        controller = new FollowListController(getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(controller.getAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        // These keys must match the extras the activity forwarded; getLong and getInt return 0 for
        // a missing key.
        msgId = getArguments().getLong("notification_detail_msg_id");
        msgType = getArguments().getInt("notification_detail_msg_type");
        presenter = new FollowListPresenter(getContext(), msgId, msgType, controller);
        presenter.bindStatusLayout(statusLayout);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needsInitialLoad) {
            // Type 0 fetches without a cursor and replaces any cached list; on failure it shows
            // the no-network or no-data status screen.
            presenter.loadData(0);
            needsInitialLoad = false;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter's listener is held by SubscribeManager, so removing it here drops that
        // reference once the view is gone.
        presenter.unregisterListener();
    }
}
