/*
 * Shows one source's article feed on top of ArticleFeedFragment, with a header filled from a JSON
 * "data" argument holding title, description and image URL. Pull-to-refresh is turned off, and
 * scrolling tells a hosting SubscribeSourceDetailActivity when to show its title. Empty or failed
 * loads replace the empty-view container's content with an image and a message. Statistics come
 * from the activity when it is the host; each resume reports a stream-enter event, and the
 * following pause reports the time spent since.
 */
package com.ss.android.application.article.subscribe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.feed.RecyclerViewUtils;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class SubscribeSourceDetailFragment extends ArticleFeedFragment {
    private long resumeTime;

    @Override
    public void onActivityReady() {
        // Inflated without a parent; it is attached only through the adapter's header.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.subscribe_source_detail_header, null, false);
        final TextView title = (TextView) headerView.findViewById(com.facebook.ads.R.id.title);
        final TextView desc = (TextView) headerView.findViewById(R.id.description);
        final SSImageView icon = (SSImageView) headerView.findViewById(R.id.subscribe_icon);
        mAdapter.addHeaderView(headerView, Integer.valueOf(103), false);

        // A missing or empty "data" argument, or JSON that fails to parse, leaves the header at
        // its layout defaults. Parse errors are only printed.
        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString("data"))) {
            try {
                JSONObject json = new JSONObject(getArguments().getString("data"));

                String imgUrl = json.optString("title_image");
                String t = json.optString("title");
                String d = json.optString("description");

                title.setText(t);
                desc.setText(d);
                ImageLoader.loadImage(getActivity(), imgUrl, icon, 4, 0, R.drawable.ic_pgc_empty);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnterFrom("click_pgc", true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh layout may be null; when present it is disabled so the feed cannot be pulled
        // to refresh.
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onScrollStateChangedExternal(RecyclerView recyclerView, int newState) {
        super.onScrollStateChangedExternal(recyclerView, newState);
    }

    @Override
    public void onScrolledExternal(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolledExternal(recyclerView, dx, dy);
        // The title is shown whenever the first visible position is above 0 and hidden at 0. Hosts
        // other than SubscribeSourceDetailActivity get no call.
        int firstPosition = RecyclerViewUtils.getFirstVisiblePosition(mLayoutManager);
        Logger.d("SubscribeSourceDetailFragment", "onScrolledImpl first " + firstPosition);
        if (getActivity() instanceof SubscribeSourceDetailActivity) {
            ((SubscribeSourceDetailActivity) getActivity()).setTitleVisible(firstPosition > 0);
        }
    }

    @Override
    protected void onEmptyChanged(boolean empty) {
        super.onEmptyChanged(empty);
        // Only the empty case shows a view; becoming non-empty does not hide the container here.
        if (empty) {
            showEmptyView(getResources().getString(com.ss.android.ad.R.string.subscribe_source_detail_empty));
        }
    }

    @Override
    protected void onRequestFailed(String type) {
        // The failure type string is shown as the empty-view message.
        showEmptyView(type);
    }

    /**
     * Does nothing if the feed view or container is missing. Old children are removed first, so
     * repeated calls replace the content instead of stacking it. The image is 150 × 105 dp, and
     * the text is 12 sp with 80 dp side padding and 20 dp top padding.
     */
    private void showEmptyView(String msg) {
        if (mFeedView == null) return;

        LinearLayout emptyViewContainer = (LinearLayout) mFeedView.findViewById(R.id.empty_view_container);
        if (emptyViewContainer != null) {
            emptyViewContainer.removeAllViews();

            ImageView emptyImage = new SSImageView(getContext());
            emptyImage.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) ViewUtils.dp2px(getContext(), 150), (int) ViewUtils.dp2px(getContext(), 105)));
            emptyImage.setImageResource(R.drawable.not_found_loading);
            emptyImage.setScaleType(ImageView.ScaleType.FIT_XY);
            emptyViewContainer.addView(emptyImage);

            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(msg);
            tv.setTextColor(getResources().getColor(R.color.common_s3));
            tv.setTextSize(12);
            tv.setPadding((int) ViewUtils.dp2px(getContext(), 80), (int) ViewUtils.dp2px(getContext(), 20), (int) ViewUtils.dp2px(getContext(), 80), 0);
            emptyViewContainer.addView(tv);

            emptyViewContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showNotify(int number, String message, int type, boolean isNewQuery, long requestTime,
                              boolean hasMore, int showTime) {
        // empty.
    }

    @Override
    protected int getListType() {
        return 4;
    }

    @Override
    protected boolean useRecycledViews() {
        return false;
    }

    /**
     * Outside SubscribeSourceDetailActivity, an empty ObservableEvent is used.
     */
    @Override
    protected ObservableEvent createStatHelper() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SubscribeSourceDetailActivity) {
            return ((SubscribeSourceDetailActivity) activity).buildSourceViewEvent(false);
        }
        return new ObservableEvent();
    }

    /**
     * Builds a new event on every call, merged with the activity's subscribe event when the host
     * is SubscribeSourceDetailActivity. onResume and onPause each call it.
     */
    @Override
    public ObservableEvent getEventHelper() {
        FragmentActivity activity = getActivity();
        ArticleEvents.LogPbEvent eventHelper = new ArticleEvents.LogPbEvent();
        if (activity instanceof SubscribeSourceDetailActivity) {
            eventHelper.combineEvent(((SubscribeSourceDetailActivity) activity).buildSubscribeEvent());
        }
        return eventHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored so onPause can report how long the page stayed visible.
        this.resumeTime = System.currentTimeMillis();

        // Reported twice: the event itself through the activity, and its V3 form with
        // eventParamHelper through the application context.
        ArticleEvents.StreamEnter streamEnter = new ArticleEvents.StreamEnter();
        streamEnter.combineEvent(getEventHelper());
        EventReporter.report(getActivity(), streamEnter);
        EventReporter.report(getContext().getApplicationContext(), streamEnter.toV3(eventParamHelper));
    }

    @Override
    public void onPause() {
        super.onPause();

        // The shared video player is paused on every pause and released only when the activity is
        // finishing.
        VideoPlayerController2 playerController2 = VideoPlayerController2.getInstance();
        playerController2.onPause(getContext());
        if (getActivity() != null && getActivity().isFinishing()) {
            playerController2.release(true);
        }

        // resumeTime is 0 when no resume preceded this pause, so nothing is reported then, and it
        // is reset after each report. A negative difference from a clock change is clamped to 0.
        // The stay time is in seconds: for example, 2500 ms gives 2.5.
        if (this.resumeTime > 0) {
            long duration = System.currentTimeMillis() - this.resumeTime;
            if (duration < 0) {
                duration = 0;
            }
            ArticleEvents.StreamStay streamStay = new ArticleEvents.StreamStay();
            streamStay.combineEvent(getEventHelper());
            streamStay.mStayTime = ((double) duration) / 1000.0d;
            EventReporter.report(getContext().getApplicationContext(), streamStay);
            EventReporter.report(getContext().getApplicationContext(), streamStay.toV3(eventParamHelper));
        }
        this.resumeTime = 0;
    }
}
