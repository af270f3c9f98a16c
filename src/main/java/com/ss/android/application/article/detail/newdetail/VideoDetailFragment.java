package com.ss.android.application.article.detail.newdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.DetailPageCallback;
import com.ss.android.application.article.detail.fragment.DetailViewPagerFragment;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.page.VideoDetailFragment2;

/**
 * The page of a video article inside the detail activity. The video page itself is
 * VideoDetailFragment2, held as a child with this page's arguments; this page adds paging: the
 * video plays when its page is selected and pauses when another one is.
 */
public class VideoDetailFragment extends AbsDetailFragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_AUTO_PLAY = "auto_play";
    private static final String CHILD_TAG = "video_detail";

    private DetailViewPagerFragment pagerFragment;
    private boolean swipeHintVisible;
    private int containerId;
    private TextView swipeHintView;

    public static VideoDetailFragment newInstance(int position, boolean autoPlay) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_AUTO_PLAY, autoPlay);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPagerFragment(DetailViewPagerFragment pagerFragment) {
        this.pagerFragment = pagerFragment;
    }

    @Override
    public void setArguments(Bundle args) {
        // Arguments given later (e.g. the pager's) keep the position and auto play set here.
        Bundle merged = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        if (args != null) {
            merged.putAll(args);
        }
        super.setArguments(merged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        FrameLayout childContainer = new FrameLayout(getContext());
        containerId = View.generateViewId();
        childContainer.setId(containerId);
        root.addView(childContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeHintView = new TextView(getContext());
        swipeHintView.setText("\u2190");
        swipeHintView.setVisibility(swipeHintVisible ? View.VISIBLE : View.GONE);
        root.addView(swipeHintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag(CHILD_TAG) == null) {
            Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            Article related = pagerFragment != null && getPageCallback() != null && args.getInt(ARG_POSITION, 0) > 0
                    ? getPageCallback().getArticleAt(args.getInt(ARG_POSITION, 0)) : null;
            if (related != null) {
                // a related video's page: the video page reads its video from a list's state, so
                // it gets a list of this video, and the source of the page that was opened
                FeedState state = new FeedState();
                state.articles = new ArrayList<>(Collections.singletonList(new CellRef("", null, 0, related)));
                state.position = 0;
                AppCore.getInstance().putFeedState(state, 3, "related_" + related.mGroupId);
                args.putString("category", "related_" + related.mGroupId);
                args.putString("detail_source", pagerFragment.getArguments().getString("detail_source"));
            }
            getChildFragmentManager().beginTransaction()
                    .replace(containerId, VideoDetailFragment2.newInstance(args), CHILD_TAG)
                    .commitAllowingStateLoss();
        }
        // the info from the server, as the article page asks it, where a pager shows the related videos
        if (pagerFragment != null && getPageCallback() != null && getArguments() != null) {
            askInfoWhenSeen();
        }
    }

    /**
     * Results (a comment page's request 255 among them) go on to the video page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment child = getChildFragmentManager().findFragmentByTag(CHILD_TAG);
        if (child != null) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A page of the pager that a person swipes to asks its info if it has not yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pagerFragment != null) {
            askInfoWhenSeen();
        }
    }

    /**
     * The related videos of the info go to the pager, which shows them to the side.
     */
    @Override
    protected void onDetailLoaded(ArticleDetailData data, boolean succ) {
        super.onDetailLoaded(data, succ);
        if (succ && data.relatedItems != null && !data.relatedItems.isEmpty() && pagerFragment != null && isAdded()) {
            pagerFragment.setDetailData(data);
        }
    }

    /**
     * Shows whether a related video waits to the side; only pages in a pager have one.
     */
    public void setSwipeHintVisible(boolean visible) {
        swipeHintVisible = visible && pagerFragment != null;
        if (swipeHintView != null) {
            swipeHintView.setVisibility(swipeHintVisible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isFullScreen() {
        return VideoPlayerController2.getInstance().isFullscreen();
    }

    /**
     * Leaves full screen; true when the player took the back press.
     */
    public boolean onBackPressed() {
        return VideoPlayerController2.getInstance().onBackPressed();
    }

    public void onPageSelected() {
        VideoPlayerController2.getInstance().resume();
    }

    /**
     * Loads the cover of this page's video ahead, so a neighbour page shows it at once.
     */
    public void preloadVideo() {
        DetailPageCallback callback = getPageCallback();
        Bundle args = getArguments();
        Article article = callback != null && args != null ? callback.getArticleAt(args.getInt(ARG_POSITION, 0)) : null;
        if (article != null && article.mLargeImage != null && getContext() != null) {
            ImageLoader.preload(getContext(), ImageUrls.fromImageInfo(article.mLargeImage));
        }
    }

    public void pauseVideo() {
        VideoPlayerController2.getInstance().pause();
    }

    @Override
    public boolean handleBackPressed() {
        if (isFullScreen() && onBackPressed()) {
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * A tap on the page closes an open comment panel, as Back does; in full screen it is the
     * player's (its buttons take it), and only Back leaves full screen.
     */
    @Override
    public boolean interceptClick() {
        return super.handleBackPressed();
    }
}
