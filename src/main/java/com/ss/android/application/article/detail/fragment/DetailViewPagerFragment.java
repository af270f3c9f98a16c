/*
 * Hosts the detail ViewPager and stands between the title bar actions and whichever detail page is
 * showing. onCreateView builds the DetailPagerAdapter, setDetailData feeds it related items so
 * pages get appended, and when the second page appears showRelatedPage may show a swipe hint on
 * page 0. onPageSelected retargets pageCallback, reports each later page the first time it is
 * reached, swaps the title bar between the saved article title and the recommend title, and starts
 * or pauses video pages. The action methods forward to pageCallback and are skipped while it is
 * null.
 */
package com.ss.android.application.article.detail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.DetailPage;
import com.ss.android.application.article.detail.DetailPageFragment;
import com.ss.android.application.article.detail.DetailPageCallback;
import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.adapter.DetailPagerAdapter;
import com.ss.android.application.article.detail.helper.DetailGlobalState;
import com.ss.android.application.article.detail.helper.VideoFullScreenEvent;
import com.ss.android.application.article.detail.newdetail.ArticleDetailFragment;
import com.ss.android.application.article.detail.newdetail.VideoDetailFragment;
import com.ss.android.application.article.detail.view.SwipFrameLayout;
import com.ss.android.application.article.detail.view.SwipToRelatedViewPager;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.network.utils.ConnectivityMonitor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailViewPagerFragment extends PageFragment implements
    View.OnTouchListener,
    DetailDataListener, DetailPageFragment {

    private View rootView;
    private SwipToRelatedViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;
    private DetailPageCallback detailCallback;
    /**
     * Where toolbar actions go: the opening page via setFirstPage while on page 0, then each
     * DetailPage that onPageSelected lands on; selecting any other page leaves it unchanged.
     */
    private DetailPage pageCallback;
    /**
     * Handed to the adapter as its videoMode, so it picks video pages over article pages.
     */
    private boolean relatedMode;
    /**
     * Set by the first move past page 0, after which the swipe counter stays pinned.
     */
    private boolean pageSelectedOnce;
    /**
     * Swipe hint counter loaded from userSwipeTimes; showRelatedPage shows the hint only below 3,
     * and onDestroy raises and stores it while it is at most 3.
     */
    private int viewCount;
    /**
     * Title bar state saved on leaving for a non-DetailPage page and put back on returning to a
     * DetailPage.
     */
    private boolean titleSaved;
    private String savedTitle;
    /**
     * Positions already reported by reportSwipe, so coming back to a page does not count it twice.
     */
    private SparseBooleanArray shownPages = new SparseBooleanArray();

    public static DetailViewPagerFragment newInstance(boolean relatedMode) {
        DetailViewPagerFragment fragment = new DetailViewPagerFragment();
        fragment.relatedMode = relatedMode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.article_detail_viewpager_layout,
            container, false);
        SwipFrameLayout swipFrameLayout = (SwipFrameLayout) rootView.findViewById(R.id
            .article_detail_viewpager_topview);
        swipFrameLayout.setViewPagerFragment(this);
        viewPager = (SwipToRelatedViewPager) rootView.findViewById(R.id
            .article_detail_viewpager);
        viewPager.setPagerFragment(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // 只有第1页允许左滑返回
                if (getActivity() instanceof AbsSlideBackActivity) {
                    ((AbsSlideBackActivity) getActivity()).setSlideable(position == 0);
                }

                // instantiateItem returns the fragment already held for this position or builds it
                // through getItem, so this is the same object the pager shows.
                Object fragment = pagerAdapter.instantiateItem(viewPager, position);

                // isRelatedPage holds when the selected page implements DetailPage; only such
                // pages take over pageCallback and get the saved title back, while any other page
                // gets the recommend title.
                boolean isRelatedPage = fragment instanceof DetailPage;
                if (isRelatedPage) {
                    pageCallback = (DetailPage) fragment;
                    // Page 0 is never reported; a later page is reported once, the first time it
                    // is selected.
                    if (position > 0 && !shownPages.get(position)) {
                        reportSwipe(pagerAdapter.getArticleAt(position));
                        shownPages.append(position, true);
                    }
                }
                if (getActivity() instanceof NewDetailActivity) {
                    DetailTitlebarView titleBar = ((NewDetailActivity) getActivity())
                        .getTitlebar();
                    if (isRelatedPage) {
                        // The title is shown again only if it was showing when saved, then the
                        // saved text goes back, or an empty string if nothing was saved yet.
                        if (titleSaved) {
                            titleBar.showTitle();
                        }
                        titleBar.setTitle(savedTitle != null ? savedTitle : "");
                        titleBar.exitRelatedMode();
                        titleBar.setActionButtonsVisible(true);
                    } else {
                        titleBar.enterRelatedMode();
                        titleBar.setActionButtonsVisible(false);
                        // Saved before the setTitle below, so savedTitle keeps the article's title
                        // rather than the recommend text.
                        titleSaved = titleBar.isTitleShown();
                        savedTitle = titleBar.getLastTitle();
                        titleBar.setTitle(getString(com.ss.android.ad.R.string.recommend_title));
                    }
                }
                // Pinning the counter at 5 puts it above the 3 that showRelatedPage and onDestroy
                // check, so the hint never shows again and visits stop being counted.
                if (position > 0 && !pageSelectedOnce) {
                    pageSelectedOnce = true;
                    viewCount = 5;  // set break condition so we don't increase user swipe times
                    DisplaySettings.getInstance().userSwipeTimes.set(viewCount);
                }
                // A selected video page starts its own handling and warms its direct neighbours; a
                // page that is neither video nor DetailPage pauses a video on page 0.
                if (fragment instanceof VideoDetailFragment) {
                    ((VideoDetailFragment) fragment).onPageSelected();
                    preloadVideoNeighbors(position);
                } else if (!isRelatedPage) {
                    Object firstPage = pagerAdapter.instantiateItem(viewPager, 0);
                    if (firstPage instanceof VideoDetailFragment) {
                        ((VideoDetailFragment) firstPage).pauseVideo();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is built here, so setDetailData, showRelatedPage and hideRelatedPage need
        // onCreateView to have run; a callback set earlier is applied just below.
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(),
            getArguments(), this, relatedMode);
        if (detailCallback != null) {
            pagerAdapter.setDetailCallback(detailCallback);
        }
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // The static flag that getItem reads is true when either the debug setting or the display
        // setting turns swipe-to-related on, and it is shared by every instance.
        DetailGlobalState.relatedEnabled = DebugSettings.getInstance().model.swipeToRelated.get() || DisplaySettings
            .getInstance().swipeToRelated.get();
        viewCount = DisplaySettings.getInstance().userSwipeTimes.get();
        // The check keeps a second onCreateView on the same fragment from registering twice;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * A first page built while the pager shows another page does not take toolbar actions from the
     * page being shown.
     */
    public void setFirstPage(DetailPage page) {
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            pageCallback = page;
        }
    }

    /**
     * Needs pagerAdapter from onCreateView; the adapter's true or false result is not passed on.
     */
    @Override public void setDetailData(ArticleDetailData data) {
        pagerAdapter.appendDetail(data);
    }

    public void showRelatedPage() {
        // The hint appears only with exactly two pages, a counter below 3 and no swipe yet; a
        // counter of 2 shows it, 3 does not.
        if (pagerAdapter.getCount() == 2 && viewCount < 3
            && !SwipToRelatedViewPager.swiped) {
            Object fragment = pagerAdapter.instantiateItem(viewPager, 0);
            if (fragment instanceof ArticleDetailFragment) {
                ((ArticleDetailFragment) fragment).setSwipeHintVisible(true);
            } else if (fragment instanceof VideoDetailFragment) {
                ((VideoDetailFragment) fragment).setSwipeHintVisible(true);
            }
            viewPager.showSwipeHint();
        }
    }

    /**
     * Hides the hint on page 0 for either fragment type and leaves any other type alone.
     */
    public void hideRelatedPage() {
        Object fragment = pagerAdapter.instantiateItem(viewPager, 0);
        if (fragment instanceof ArticleDetailFragment) {
            ((ArticleDetailFragment) fragment).setSwipeHintVisible(false);
        } else if (fragment instanceof VideoDetailFragment) {
            ((VideoDetailFragment) fragment).setSwipeHintVisible(false);
        }
    }

    /**
     * Sends the swipe twice: once as a click event with enter method swipe, merged with a Detail
     * source event and the article's stat item, and once converted with this page's event params.
     * A null article sends nothing.
     */
    public void reportSwipe(Article article) {
        if (article != null) {
            ArticleEvents.VideoOverEventEmpty videoOverStat =
                new ArticleEvents.VideoOverEventEmpty();
            videoOverStat.mSource = "Detail";
            ArticleEvents.ArticleClickNotification clickStat =
                new ArticleEvents.ArticleClickNotification();
            clickStat.mEnterMethod = "swipe";
            clickStat.combineEvent(videoOverStat, article.toStatItem());
            EventReporter.report(getContext(), clickStat);

            EventParams eventParams = new EventParams(eventParamHelper, getClass());
            EventParams2.setItemInfo(eventParams, article);
            EventReporter.report(getContext(), clickStat.toV3(eventParams));
        }
    }

    @Override public boolean isBackIntercepted() {
        return false;
    }

    @Override public boolean isCloseIntercepted() {
        return false;
    }

    @Override public void onDiggClick() {
        if (pageCallback != null) {
            pageCallback.onDiggClick();
        }
    }

    @Override public void onBuryClick() {
        if (pageCallback != null) {
            pageCallback.onBuryClick();
        }
    }

    @Override public void onRepostClick() {
        if (pageCallback != null) {
            pageCallback.onRepostClick();
        }
    }

    @Override public void onShareClick() {
        if (pageCallback != null) {
            pageCallback.onShareClick();
        }
    }

    @Override public void onMenuClick() {
        if (pageCallback != null) {
            pageCallback.onMenuClick();
        }
    }

    @Override public void onFavoriteClick() {
        if (pageCallback != null) {
            pageCallback.onFavoriteClick();
        }
    }

    @Override public void setCategoryName(String categoryName) {
        if (pageCallback != null) {
            pageCallback.setCategoryName(categoryName);
        }
    }

    @Override public void setEnterFrom(String enterFrom) {
        if (pageCallback != null) {
            pageCallback.setEnterFrom(enterFrom);
        }
    }

    @Override public void onTextSizeClick() {
        if (pageCallback != null) {
            pageCallback.onTextSizeClick();
        }
    }

    @Override public void onCommentClick() {
        if (pageCallback != null) {
            pageCallback.onCommentClick();
        }
    }

    /**
     * Back is the shown page's first (a video in full screen leaves it); its answer is this one's.
     */
    @Override public boolean handleBackPressed() {
        return pageCallback != null && pageCallback.handleBackPressed();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pageCallback != null) {
            pageCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The page is told about the close, but its answer is dropped and false is always returned.
     */
    @Override public boolean handleClosePressed() {
        if (pageCallback != null) {
            pageCallback.handleClosePressed();
        }
        return false;
    }

    /**
     * Kept in a field for an adapter not built yet, and passed on at once if it exists.
     */
    @Override public void setDetailCallback(DetailPageCallback callback) {
        detailCallback = callback;
        if (pagerAdapter != null) {
            pagerAdapter.setDetailCallback(detailCallback);
        }
    }

    @Override public void onRefresh() {
        if (pageCallback != null) {
            pageCallback.onRefresh();
        }
    }

    @Override public void setSource(int source) {
        if (pageCallback != null) {
            pageCallback.setSource(source);
        }
    }

    /**
     * False when no page is set or it is not a DetailPageFragment.
     */
    @Override public boolean interceptClick() {
        return pageCallback instanceof DetailPageFragment && ((DetailPageFragment) pageCallback).interceptClick();
    }

    @Override public void onWriteCommentClick(String commentPosition) {
        if (pageCallback instanceof DetailPageFragment) {
            ((DetailPageFragment) pageCallback).onWriteCommentClick(commentPosition);
        }
    }

    @Override public void onViewCommentClick(String commentPosition) {
        if (pageCallback instanceof DetailPageFragment) {
            ((DetailPageFragment) pageCallback).onViewCommentClick(commentPosition);
        }
    }

    @Override public void onReportClick() {
        if (pageCallback instanceof DetailPageFragment) {
            ((DetailPageFragment) pageCallback).onReportClick();
        }
    }

    @Override public void onDislikeClick() {
        if (pageCallback instanceof DetailPageFragment) {
            ((DetailPageFragment) pageCallback).onDislikeClick();
        }
    }

    @Override public void onShareChannelClick(int shareType) {
        if (pageCallback instanceof DetailPageFragment) {
            ((DetailPageFragment) pageCallback).onShareChannelClick(shareType);
        }
    }

    @Override public ConnectivityMonitor getConnectivityMonitor() {
        return pageCallback != null ? pageCallback.getConnectivityMonitor() : null;
    }

    /**
     * Any touch-down hides the swipe hint; returning false lets the touch go on to other handlers.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            hideRelatedPage();
        }
        return false;
    }

    /**
     * Only neighbours inside 0 to count minus 1 are looked at, so at position 0 of 2 pages only
     * page 1 is; non-video neighbours are skipped.
     */
    private void preloadVideoNeighbors(int position) {
        if ((position - 1) >= 0) {
            Object fragment = pagerAdapter.instantiateItem(viewPager, position - 1);
            if (fragment instanceof VideoDetailFragment) {
                ((VideoDetailFragment) fragment).preloadVideo();
            }
        }
        if ((position + 1) < pagerAdapter.getCount()) {
            Object fragment = pagerAdapter.instantiateItem(viewPager, position + 1);
            if (fragment instanceof VideoDetailFragment) {
                ((VideoDetailFragment) fragment).preloadVideo();
            }

        }
    }

    @Subscribe
    public void onVideoFullScreenEvent(VideoFullScreenEvent event) {
        if (event.isFullScreen) {
            viewPager.setEnableScroll(false);
        } else {
            viewPager.setEnableScroll(true);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Counts one more visit while the counter is at most 3, so 0 becomes 1; at 4, or pinned at
        // 5, nothing is stored.
        if (viewCount <= 3) {
            viewCount += 1;
            DisplaySettings.getInstance().userSwipeTimes.set(viewCount);
        }
        EventBus.getDefault().unregister(this);
    }
}
