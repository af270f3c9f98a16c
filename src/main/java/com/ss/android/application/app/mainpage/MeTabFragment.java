/*
 * Runs the Me tab of the bottom-tab main activity: a RecyclerView of menu rows built by
 * MeTabAdapter, a liked-or-history article list shown inside one expandable row, and the badge
 * counts on the tab and its rows. loadFeed tags each FeedRequest with a new feedPageId and runs it
 * on an ArticleQueryThread, and the result comes back through FeedHandler to onResult. onResult
 * ignores any result whose groupId no longer matches, then merges the items into the shared
 * articles list. The inner BadgeController is the lifecycle object the host activity drives. Its
 * refreshAllBadges reads stored counts, fetches notification and feedback counts, and sums the
 * unread ones into the tab badge through tabListener. onCreateView must run before onResume,
 * because onResume uses the adapter and userManager that onCreateView sets up.
 */
package com.ss.android.application.app.mainpage;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.bottomtab.holder.BottomTabHolder;
import com.ss.android.application.app.bottomtab.holder.ExpandThumbnailHolder;
import com.ss.android.application.app.bottomtab.holder.MeItemViewHolder;
import com.ss.android.application.app.thumbnail.ThumbnailItemListener;
import com.ss.android.application.app.events.RefreshTipEvent;
import com.ss.android.application.app.event2.FlagOnly;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.config.LocaleModel;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.feedback.FeedbackFetchTask;
import com.ss.android.application.app.feedback.FeedbackManager;
import com.ss.android.application.app.guide.UgcBubbleGuide;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mine.tpoints.TPointApi;
import com.ss.android.application.app.mine.tpoints.models.PointBalance;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.EventStartParamStore;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.feed.FeedResultListener;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.liked.LikedListUtils;
import com.ss.android.application.article.notification.NotificationCounts;
import com.ss.android.application.article.notification.epoxy.list.NotificationPresenter;
import com.ss.android.application.fantasy.FantasyHelper;
import com.ss.android.application.social.StatusListener;
import com.ss.android.application.ugc.CameraChecker;
import com.ss.android.application.ugc.guide.KeyValuePair;
import com.ss.android.application.ugc.guide.UgcGuideLoader;
import com.ss.android.application.ugc.guide.UgcGuideModel;
import com.ss.android.article.pagenewark.R;
import com.ss.android.capability.DeviceCapability;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.framework.tracker.FacebookTracker;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Serves as the click listener for the camera button and UGC bubble and as the thumbnail listener
 * for the expandable rows (item clicks and load-more). It is also the statistics source that
 * supplies event parameters, and the FeedResultListener that FeedHandler reports query results to.
 */
public class MeTabFragment extends MainTabPage implements View.OnClickListener, ThumbnailItemListener,
        StatisticsSource, FeedResultListener {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Stays at its layout default unless the device capability check and the showMeTabRecordVideo
     * setting both pass in onCreateView; only then does it get an icon, become visible and get
     * this fragment as its click listener.
     */
    private FloatingActionButton cameraButton;

    private View placeholderView;

    /**
     * Created with the fragment rather than the view, so it already exists when the host asks for
     * getTabAnimator and when onCreateView hands it to the adapter as the main page callback.
     */
    private final BadgeController badgeController = new BadgeController();


    /**
     * The three event parameter objects are built lazily on first use and then reused:
     * cameraSourceParam backs getSourceParam, mySourceParam backs createEventParam(true),
     * otherSourceParam backs createEventParam(false).
     */
    private ArticleEvents.VideoOverEventEmpty cameraSourceParam;
    private ArticleEvents.VideoOverEventEmpty otherSourceParam;
    private ArticleEvents.VideoPlayEventEmpty mySourceParam;

    /**
     * Read only once, in onCreateView, to set the placeholder's visibility; calling the setter
     * after the view exists changes nothing on screen until the view is created again.
     */
    private boolean placeholderVisible;

    public void setPlaceholderVisible(boolean visible) {
        this.placeholderVisible = visible;
    }

    /**
     * Stays null when the inflated layout has no ugc_video_bubble view; every bubble helper checks
     * for that before using it.
     */
    private UgcBubbleGuide bubbleGuide;


    private MeTabAdapter adapter;
    private SocialAccountManager userManager;

    /**
     * One list shared by reference: feedStore.articles is pointed at it and the adapter receives
     * it through setArticles, so the code refills it in place rather than replacing it.
     */
    protected List<CellRef> articles = new ArrayList<>();

    /**
     * The endTime of the last accepted feed response, sent as the cursor of the next request;
     * onResume and onHiddenChanged reset it to 0 so the next load starts from the beginning.
     */
    private long lastCursor = 0;
    /**
     * Set in loadFeed and cleared only when onResult accepts a successful response whose groupId
     * matches feedPageId; the adapter reads it through isLoadingFeed.
     */
    private boolean isLoading = false;
    /**
     * Copied from AppCore's thumbnail show style in onCreateView. 1 selects the liked list (query
     * type 9, list type 9), 2 the history list (query type 8), and any other value makes loadFeed
     * send no request.
     */
    private int feedType = 0;
    protected final FeedState feedStore = new FeedState();
    /**
     * Incremented for each loadFeed call; onResult accepts only a response whose groupId equals
     * the current value, so an older request still in flight is ignored once a newer one has been
     * issued.
     */
    protected int feedPageId;
    protected final FeedHandler feedCallback = new FeedHandler(this);

    /**
     * Ignores its arguments and re-reads isShowMyPosts on every status change. It is added to the
     * account manager in onCreateView and removed in onDestroyView, so it only touches an adapter
     * that exists.
     */
    private StatusListener socialListener = new StatusListener() {
        @Override
        public void onStatus(boolean loggedIn, int typeIndex) {
            adapter.toggleDashboard(SocialAccountManager.getInstance().isShowMyPosts());
        }
    };

    /**
     * Holds only the last listener passed to addLifecycleListener; onCreateView passes the
     * adapter's page lifecycle, which is then the object that receives the tab badge and
     * notification updates.
     */
    private MainPageListener tabListener;
    /**
     * Bound to the main looper so that updateFeedbackBadge and refreshBadgeCounts can hand their
     * view work to the UI thread wherever they are called from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.bottom_tab_me_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        cameraButton = (FloatingActionButton) rootView.findViewById(R.id.me_tab_camera);

        // The bubble guide is anchored to the camera button below, so it is only created when the
        // layout contains the bubble view.
        SSImageView bubble = (SSImageView) rootView.findViewById(R.id.ugc_video_bubble);
        if(bubble!= null){
            bubbleGuide = new UgcBubbleGuide(getActivity(), bubble);
        }


        // Both the device capability and the display setting must allow recording; otherwise the
        // camera button, and with it the bubble, stays hidden and showUgcBubbleIfNeeded later
        // hides the bubble.
        if (DeviceCapability.getInstance().isSupported() && DisplaySettings.getInstance().showMeTabRecordVideo.get()) {
            Drawable cameraDrawable = IconDrawables.buildIcon(
                    getActivity(),
                    com.ss.android.media.R.string.if_camera,
                    com.ss.android.media.R.color.black,
                    24);
            cameraButton.setImageDrawable(cameraDrawable);
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setOnClickListener(this);
            if(bubbleGuide != null){
                bubbleGuide.updateBubbleTop(cameraButton);
                bubbleGuide.setOnClickListener(this);
            }
        }

        // Read before the adapter is built because the adapter, loadFeed, onResult and
        // onItemClicked all branch on this value.
        feedType = AppCore.getInstance().getThumbnailShowStyle();

        placeholderView = rootView.findViewById(R.id.bottom_tab_placeholder);
        placeholderView.setVisibility(placeholderVisible ? View.VISIBLE : View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Put into the shared eventParamHelper before the adapter is built, so every event the
        // adapter reports with that helper carries category_name "me".
        eventParamHelper.putString("category_name", getCategoryName());

        adapter = new MeTabAdapter(getActivity(), eventParamHelper, this, feedType);
        adapter.setPageCallback(this);
        userManager = SocialAccountManager.getInstance();
        adapter.setMainPageCallback(badgeController);
        // The adapter gets a LogPbEvent that already has the source and "mine" view parameters
        // combined in.
        adapter.setStatisticEvent(createAdapterParam());
        recyclerView.setAdapter(adapter);
        // With no item animator, the frequent notifyItemChanged calls from badge and subtitle
        // updates redraw rows in place without change animations.
        recyclerView.setItemAnimator(null);
        // Goes through the overridden addLifecycleListener, so the adapter's page lifecycle
        // becomes tabListener, the target of the tab badge updates in refreshBadgeCounts.
        addLifecycleListener(adapter.getPageLifecycle());

        adapter.toggleDashboard(SocialAccountManager.getInstance().isShowMyPosts());

        // Paired with removeListener in onDestroyView; the listener dereferences adapter, so it
        // must not outlive the view.
        SocialAccountManager.getInstance().addListener(socialListener);

        // Must run after the camera button's visibility is decided, because the bubble is only
        // shown while that button is visible.
        showUgcBubbleIfNeeded();

        return rootView;
    }

    /**
     * Does nothing before onCreateView has built the adapter; otherwise passes both the point
     * display flag and the task flag from TPointPrefs to the invite row.
     */
    public void refreshTPoints() {
        if (adapter != null) {
            boolean tpointsEnabled = TPointPrefs.getInstance().isTpointShowEnabled();
            boolean inviteEnabled = TPointPrefs.getInstance().isEnableTask();
            adapter.toggleInvite(tpointsEnabled, inviteEnabled);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed first so the account singleton stops calling into an adapter whose views are
        // going away.
        SocialAccountManager.getInstance().removeListener(socialListener);
        // Loops up to the adapter's item count but asks for attached children by index;
        // ViewGroup.getChildAt returns null past the attached child count, so only currently
        // attached holders are rebound. Each attached holder is cast to BottomTabHolder.
        int count = recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                ((BottomTabHolder) recyclerView.getChildViewHolder(child)).bindData();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        FacebookTracker.getInstance().trackPage("Me Tab");
        // Must come before notifyDataSetChanged so the notice bar and invite row changes made here
        // are drawn in the same rebind.
        refreshLoginState();
        adapter.notifyDataSetChanged();
        // Posts a FlagOnly event with enabled set to false each time this tab resumes;
        // onHiddenChanged posts the same when the tab is shown again.
        FlagOnly flagOnly = new FlagOnly();
        flagOnly.enabled = false;
        EventBus.getDefault().post(flagOnly);

        // Runs later on the main handler. When neither the Facebook tracker is enabled nor a
        // language alert is due, the settings badge is cleared. Otherwise it shows "2" when both
        // are true and "1" when only one is; for example tracker enabled and no alert gives "1".
        ThreadPools.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                FacebookTracker facebookTracker = FacebookTracker.getInstance();
                boolean isFacebookLogin = facebookTracker.isEnabled();
                boolean shouldShowAlert = LocaleModel.getInstance().shouldShowLanguageAlert();

                if (!isFacebookLogin && !shouldShowAlert) {
                    updateFeedbackBadge(false, null);
                } else {
                    int status = isFacebookLogin && shouldShowAlert ? 2 : 1;
                    updateFeedbackBadge(true, "" + status);
                }
            }
        });
        // Clearing the list and cursor makes loadFeed send a first-page request: first is true,
        // the cursor is 0 and the repin time is 0 because the list is empty.
        articles.clear();
        lastCursor = 0;
        loadFeed(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again triggers the same full reload and FlagOnly post as onResume;
        // hiding the tab does nothing here.
        if (!hidden) {
            articles.clear();
            lastCursor = 0;
            loadFeed(true);
            FlagOnly flagOnly = new FlagOnly();
            flagOnly.enabled = false;
            EventBus.getDefault().post(flagOnly);
        }
    }


    private void updateTPointsCount() {
        // Errors and completion are ignored, so a failed balance fetch leaves the notice and
        // invite rows as they were.
        TPointApi.fetchAccountInfo(getActivity(), true, true).subscribe(new Subscriber<PointBalance>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(PointBalance pointBalance) {
                applyBalance(pointBalance);
            }

            // Writes into the adapter's static NOTICE_ITEM and INVITE_ITEM, so the values live on
            // those shared item objects rather than on this fragment. For a balance with count 5
            // the invite row reads "+5"; a null balance changes nothing.
            private void applyBalance(PointBalance pointBalance) {
                if (pointBalance != null) {
                    ((MeTabAdapter.NoticeItem) MeTabAdapter.NOTICE_ITEM).balance = pointBalance.formatAmount();
                    ((MeTabAdapter.NoticeItem) MeTabAdapter.NOTICE_ITEM).amount = String.valueOf(pointBalance.rank);
                    ((MeTabAdapter.NoticeItem) MeTabAdapter.NOTICE_ITEM).enabled = false;
                    MeTabAdapter.INVITE_ITEM.extraText = "+" + String.valueOf(pointBalance.count);
                    MeTabAdapter.INVITE_ITEM.enabled = false;
                    // Each of the two rows is refreshed by its current adapter position, looked up
                    // with indexOfItem.
                    adapter.notifyItemChanged(adapter.indexOfItem(MeTabAdapter.NOTICE_ITEM));
                    adapter.notifyItemChanged(adapter.indexOfItem(MeTabAdapter.INVITE_ITEM));
                }
            }
        });
    }

    @Override
    public int getTabPosition() {
        // The bottom bar index of this tab; refreshBadgeCounts passes it to updateChannel so the
        // badge lands on the Me tab.
        return 3;
    }


    public String getCategoryName() {
        return "me";
    }


    @Override
    public void addLifecycleListener(MainPageListener listener) {
        // Replaces rather than adds: only one listener is kept, and every badge update goes to
        // whichever was passed last.
        this.tabListener = listener;
    }

    @Override
    public BottomTabMainActivity.TabLifecycle getTabAnimator() {
        // The host activity drives BadgeController's onInit, onResume, onPause and onSelected
        // through this object, and those callbacks start every badge refresh.
        return badgeController;
    }

    @Override
    public void onClick(View view) {
        // A camera button tap reports the UGC entrance click with click_by "me_tab", opens the
        // camera, hides the bubble (recording that the tip was used) and posts a KeyValuePair for
        // the page's top-right target.
        if (view == cameraButton) {
            trackClick("Me", "me_tab");
            CameraChecker.getInstance().openCamera(getActivity(), eventParamHelper);
            hideUgcBubble();
            EventBus.getDefault().post(new KeyValuePair("Click Me Tab Camera", "target_main_page_top_right"));
        } else if (view == bubbleGuide.getImageView()) {
            hideUgcBubble();
            trackClick("MeTab Bubble", "ugc_me_tab_guide");
            ArticleEvents.UgcMeTabBubbleClick clickBubble = new ArticleEvents.UgcMeTabBubbleClick();
            clickBubble.viewSection = "MeTab Bubble";
            clickBubble.combineEvent(getSourceParam(), createEventParam(true));
            EventReporter.report(getContext(), clickBubble);
            AbsTaggedEvent clickV3 = clickBubble.toV3(null);
            EventReporter.report(getContext(), clickV3);

            EventBus.getDefault().post(new KeyValuePair("Click Me Tab Bubble", "target_main_page_top_right"));
            // guide to camera
            CameraChecker.getInstance().openCamera(getActivity(), eventParamHelper);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideUgcBubbleEvent(KeyValuePair event) {
        // Only a KeyValuePair whose value is "target_me_tab" hides the bubble. Delivery needs
        // EventBus registration, which BadgeController only holds between its onResume and
        // onPause.
        if ("target_me_tab".equals(event.value)) {
            hideUgcBubble();
        }
    }


    private void hideUgcBubble() {
        // didClickMeTips is recorded only when a visible bubble is hidden, so hiding an already
        // hidden bubble does not count as the user having seen the tip.
        if (bubbleGuide != null
                && bubbleGuide.isVisible()) {
            bubbleGuide.hideBubble();
            UgcGuideModel.getInstance().didClickMeTips.set(true);
        }
    }

    /**
     * Returns true when a show was requested and false when the bubble is missing or was hidden.
     * The show events are reported only if the guide's callback reports success, so a failed load
     * reports nothing.
     */
    private boolean showUgcBubbleIfNeeded() {
        if (bubbleGuide != null) {
            // The bubble points at the camera button, so it is shown only while that button is
            // visible and UgcGuideModel still allows the Me tips; in every other case an existing
            // bubble is hidden.
            if (cameraButton != null
                    && cameraButton.getVisibility() == View.VISIBLE
                    && UgcGuideModel.getInstance().shouldShowMeTips()) {

                bubbleGuide.show(new UgcGuideLoader.BubbleCallback() {
                    @Override
                    public void onFinished(boolean isSuccess) {
                        if (isSuccess) {
                            ArticleEvents.UgcMeTabBubbleShow bubbleShow = new ArticleEvents.UgcMeTabBubbleShow();
                            bubbleShow.viewSection = "MeTab Bubble";
                            bubbleShow.combineEvent(getSourceParam(), createEventParam(true));
                            AbsTaggedEvent eventV3 = bubbleShow.toV3(null);
                            EventReporter.report(getContext(), eventV3);
                            EventReporter.report(getContext(), bubbleShow);
                        }
                    }
                });
                return true;
            } else {
                bubbleGuide.hideBubble();
            }
        }
        return false;
    }

    /**
     * Uses userManager and adapter, which exist only after onCreateView. The notice bar, invite
     * row and point balance fetch appear only for a logged-in user with point display enabled;
     * otherwise the notice bar is hidden.
     */
    public void refreshLoginState() {
        if (userManager.isLoggedIn() && TPointPrefs.getInstance().isTpointShowEnabled()) {
            adapter.showNoticeBar();
            adapter.toggleInvite(true, TPointPrefs.getInstance().isEnableTask());
            updateTPointsCount();
        } else {
            adapter.hideNoticeBar();
        }
    }

    @Override
    public void onResult(boolean success, FeedRequest request) {
        // Drops null, failed and stale results; a result counts as stale when its groupId is not
        // the latest feedPageId. None of these clears isLoading.
        if (request != null && request.groupId == feedPageId && success) {
            int originSize = articles.size();
            isLoading = false;
            Log.d("BottomTabMeFragment", request.toString());

            // The response items are merged against the current list, dropped entries are filtered
            // out, and the result is appended to articles.
            List<CellRef> filtered = LikedListUtils.removeDropped(ArticleListUtils.merge(articles, request.articleList));
            articles.addAll(filtered);

            int newSize = articles.size();
            // The list, cursor and adapter are updated when the size changed or either size is 0.
            // For example 10 items before and 14 after updates; 10 before and 10 after changes
            // nothing, not even lastCursor.
            if (newSize != originSize || originSize == 0 || newSize == 0) {
                feedStore.articles = articles;
                lastCursor = request.endTime;

                ExpandThumbnailHolder holder;
                // The liked row hosts the list when feedType is 1 and the history row otherwise.
                // findViewHolderForAdapterPosition returns null when that row is not laid out, and
                // in that case setArticles is skipped.
                if (feedType == 1) {
                    holder = (ExpandThumbnailHolder) recyclerView.findViewHolderForAdapterPosition(adapter.indexOfItem(MeTabAdapter.LIKED_ITEM));
                } else {
                    holder = (ExpandThumbnailHolder) recyclerView.findViewHolderForAdapterPosition(adapter.indexOfItem(MeTabAdapter.HISTORY_ITEM));
                }

                if (holder != null) {
                    adapter.setArticles(articles);
                }
                // Runs whenever the list changed, even when the expandable row is off screen, so
                // the row title can reflect the new list.
                adapter.refreshExpandTitle();
            }
        }
    }


    // navigate to detail
    @Override
    public void onItemClicked(int pos, CellRef article) {
        // Built inside the observer below, which captures it through the final copy made before
        // the subscription.
        final Intent detailIntent;
        // The list type is 9 for the liked list (feedType 1) and 8 otherwise; it goes both to the
        // click report and into the detail intent.
        int listType = 8;
        if (feedType == 1) {
            listType = 9;
        }

        Article newsArticle = article.article;
        trackArticleShow(article, newsArticle);
        // feedStore carries the clicked position and the current list into reportArticleClick, so
        // it must be filled before that call.
        feedStore.pageCount = pos;
        feedStore.articles = articles;
        AppCore.getInstance().reportArticleClick(feedStore, listType, null);

        // The click is tracked and reported before this check, so an entry without an article is
        // counted but opens nothing.
        if (newsArticle == null) {
            return;
        }
        // Video detail types open the video detail screen, all others the regular detail screen;
        // both intents get the same extras.
        if (ArticleListUtils.isVideoType(article.article.mDetailType)) {
            detailIntent = DetailNavigator.getInstance().newVideoDetailIntent(getContext());
        } else {
            detailIntent = DetailNavigator.getInstance().newDetailIntent(getContext());
        }
        detailIntent.putExtra("group_id", newsArticle.mGroupId);
        detailIntent.putExtra("item_id", newsArticle.mItemId);
        detailIntent.putExtra("aggr_type", newsArticle.mAggrType);
        detailIntent.putExtra("detail_type", newsArticle.mDetailType);
        detailIntent.putExtra("tag", "news");
        detailIntent.putExtra("list_type", listType);
        detailIntent.putExtra("view_comments", true);
        detailIntent.putExtra("log_extra", article.logExtra);

        final Intent finalDetailIntent = detailIntent;
        // The intent is started only after the source parameter observable emits on the main
        // thread; onError and onCompleted do nothing, so if it ends without emitting, no detail
        // screen opens.
        getSourceParam().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {

                                                                    @Override
                                                                    public void onNext(JSONObject jsonObject) {
                                                                        if (jsonObject != null) {
                                                                            finalDetailIntent.putExtra("detail_source", jsonObject.toString());
                                                                        }

                                                                        // enter_from is put into the shared eventParamHelper
                                                                        // only for a nonzero feedType in a release build:
                                                                        // "likes_page_list" for 1, "history_page_list"
                                                                        // otherwise. The value stays in the helper for later
                                                                        // events.
                                                                        if (feedType != 0 && AppLog.isReleaseBuild()) {
                                                                            eventParamHelper.putString("enter_from", feedType == 1 ? "likes_page_list" : "history_page_list");
                                                                        }
                                                                        // The article's log_pb is added to a copy of the
                                                                        // event params, and those params are attached to the
                                                                        // intent's extras.
                                                                        if (article.article != null) {
                                                                            EventParams eventParams = new EventParams(eventParamHelper, MeTabFragment.class);
                                                                            eventParams.putString("log_pb", article.article.mLogPb);
                                                                            finalDetailIntent.putExtras(eventParams.attachToBundle(null));
                                                                        }
                                                                        // Request code 110 marks a return from a detail
                                                                        // screen; onActivityResult skips that code entirely.
                                                                        startActivityForResult(finalDetailIntent, 110);
                                                                    }

                                                                    @Override
                                                                    public void onCompleted() {
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                    }
                                                                }
        );
    }

    @Override
    public void loadMore() {
        // Loading more passes false, while the refresh paths in onResume and onHiddenChanged pass
        // true; the flag is forwarded as FeedRequest's isLoadMore argument.
        loadFeed(false);
    }

    @Override
    public boolean isLoadingFeed() {
        return isLoading;
    }

    /**
     * Skips the update when a non-null text equals the current subtitle; a null text always
     * updates and is stored as "". The row is then refreshed at the position indexOfItem gives.
     */
    private void setItemText(MeTabAdapter.MeItem item, String text) {
        if (item != null && (text == null || !text.equals(item.subtitle))) {
            item.subtitle = TextUtils.isEmpty(text) ? "" : text;
            adapter.notifyItemChanged(adapter.indexOfItem(item));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Built once with source and source tab "Me"; every later call returns the same instance, so
     * anything combined into it stays for later reports.
     */
    @Override
    public ObservableEvent getSourceParam() {
        if (cameraSourceParam == null) {
            cameraSourceParam = new ArticleEvents.VideoOverEventEmpty();
            cameraSourceParam.mSource = "Me";
            cameraSourceParam.mSourceTab = "Me";
        }
        return cameraSourceParam;
    }

    @Override
    public ObservableEvent createEventParam(boolean mine) {
        CombinableEvent event;
        if (mine) {
            if (mySourceParam == null) {
                mySourceParam = new ArticleEvents.VideoPlayEventEmpty();
                mySourceParam.mView = "Me";
                mySourceParam.mViewTab = "Me";
            }
            event = mySourceParam;
        } else {
            if (otherSourceParam == null) {
                otherSourceParam = new ArticleEvents.VideoOverEventEmpty();
                otherSourceParam.mSource = "Me";
                otherSourceParam.mSourceTab = "Me";
            }
            event = otherSourceParam;
        }
        return event;
    }


    @Override
    public void onCommentAdded(CommentItem commentItem) {
        // no need for MeTabFragment

    }

    /**
     * Nothing to do for this tab when the list is refreshed.
     */
    @Override
    public void onListRefresh() {
    }


    /**
     * Combines the source parameter with the "mine" event parameter into one LogPbEvent that the
     * adapter uses for its reports.
     */
    private ObservableEvent createAdapterParam() {
        ArticleEvents.LogPbEvent logPbEvent = new ArticleEvents.LogPbEvent();
        logPbEvent.combineEvent(getSourceParam(), createEventParam(true));
        return logPbEvent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeRefresh(BadgeRefreshEvent badgeRefreshEvent) {
        // An externally requested refresh is always forced, so the notification and feedback
        // fetches bypass their time limit.
        badgeController.refreshAllBadges(badgeRefreshEvent.refreshFeedback, badgeRefreshEvent.refreshNotification, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedbackBadgeClear(FeedbackBadgeClearEvent refreshEvent) {
        // Posted as a FeedbackBadgeClearEvent; clears the feedback row text and count and moves
        // the stored last seen feedback id forward.
        badgeController.clearFeedbackBadge();
    }


    /**
     * Reports the first event without click_by, then puts click_by into the shared
     * eventParamHelper for the V3 form. The value stays in the helper, so later events built from
     * it carry it too.
     */
    private void trackClick(String viewSection, String clickBy) {
        ArticleEvents.UgcEntranceClick event = new ArticleEvents.UgcEntranceClick();
        event.viewSection = viewSection;
        event.combineEvent(getSourceParam(), createEventParam(true));
        EventReporter.report(getContext(), event);

        eventParamHelper.putString("click_by", clickBy);
        EventReporter.report(getContext(), event.toV3(eventParamHelper));
    }

    /**
     * The badge work is posted to the main looper. A tab tip event goes out only when show is true
     * and text is non-empty. The settings row subtitle is always set to text, which is null when
     * the badge is cleared, and an attached holder also gets its badge updated at once.
     */
    private void updateFeedbackBadge(final boolean show, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (show && !TextUtils.isEmpty(text)) {
                    EventBus.getDefault().post(new RefreshTipEvent(3, true, text));
                }
                if (recyclerView != null) {
                    MeTabAdapter.SETTINGS_ITEM.subtitle = text;
                    MeItemViewHolder holder = (MeItemViewHolder) recyclerView.findViewHolderForAdapterPosition(adapter.indexOfItem(MeTabAdapter.SETTINGS_ITEM));
                    if (holder != null) {
                        holder.setBadge(text);
                    }
                }
            }
        });
    }


    public void loadFeed(boolean isLoadMore) {
        // Captured before any change: first is true only when nothing has been loaded yet, and the
        // cursor is the last accepted endTime.
        boolean first = articles.isEmpty();
        long latestCursor = lastCursor;

        // The id is bumped and isLoading set before the type check, so even a call that sends
        // nothing still makes any earlier in-flight response stale.
        ++feedPageId;
        isLoading = true;
        int curType;
        if (feedType == 1) {
            curType = 9;
        } else if (feedType == 2) {
            curType = 8;
        } else {
            return;
        }
        // The repin time of the last loaded entry goes with the request; it stays 0 when the list
        // is empty or its last entry is null.
        long userRepinTime = 0;
        if (!articles.isEmpty()) {
            CellRef articleRef = articles.get(articles.size() - 1);
            if ((articleRef != null)) {
                userRepinTime = articleRef.getUserRepinTime();
            }
        }
        FeedRequest request = new FeedRequest(curType, feedPageId, false, 0, latestCursor, 16, first, isLoadMore, userRepinTime);
        // The query runs on its own thread and reports back through feedCallback, which leads to
        // onResult.
        new ArticleQueryThread(getContext(), feedCallback, request).start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from detail screens (110) and results without data are ignored here apart from
        // the super call.
        if (requestCode != 110 && data != null) {
            if (requestCode == 3288) {
                // 3288 returns a list of undigged ids. Those entries, and dropped ones, are
                // removed from the liked list, and the same list object is cleared and refilled so
                // feedStore.articles still points at it.
                long[] undiggedIds = data.getExtras().getLongArray("ext_undig_id_list");
                List<CellRef> merged = LikedListUtils.removeByIdsOrDropped(undiggedIds, articles);
                articles.clear();
                articles.addAll(merged);
                ExpandThumbnailHolder holder = (ExpandThumbnailHolder) recyclerView.findViewHolderForAdapterPosition(adapter.indexOfItem(MeTabAdapter.LIKED_ITEM));
                if (holder != null) {
                    adapter.setArticles(articles);
                }

            }
            // 3289 does the same for the history list using the ext_unfavor_id_list ids,
            // refreshing the history row's list only if that row is laid out.
            if (requestCode == 3289) {
                long[] unfavoredIds = data.getExtras().getLongArray("ext_unfavor_id_list");
                List<CellRef> merged = LikedListUtils.removeByIdsOrDropped(unfavoredIds, articles);
                articles.clear();
                articles.addAll(merged);
                ExpandThumbnailHolder holder = (ExpandThumbnailHolder) recyclerView.findViewHolderForAdapterPosition(adapter.indexOfItem(MeTabAdapter.HISTORY_ITEM));
                if (holder != null) {
                    adapter.setArticles(articles);
                }
            }
            // Runs for any other request code with data, so the expandable row title is refreshed
            // even when neither list changed.
            adapter.refreshExpandTitle();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void trackArticleShow(CellRef article, Article thread) {
        ObservableEvent sourceParam = getSourceParam();
        // Nothing is registered or reported without an entry, an article or a source parameter.
        if (article == null || thread == null || sourceParam == null) {
            return;
        }

        // 注册一个Event
        EventStartParamStore.EventStartParam startParam = new EventStartParamStore.EventStartParam(thread.mGroupId);
        // A start parameter keyed by the article's group id is registered before the click events
        // are reported.
        EventStartParamStore.register(startParam);

        // V1
        ArticleEvents.ArticleClickNotification clickNotification = new ArticleEvents.ArticleClickNotification();
        // The first-form click event combines the source parameter with the article's stat item
        // and the entry's logExtra JSON.
        clickNotification.combineEvent(sourceParam, thread.toStatItem());
        clickNotification.combineJsonObject(article.logExtra);
        EventReporter.report(getContext(), clickNotification);

        // V3
        EventParams eventParams = new EventParams(eventParamHelper, getClass());
        // The V3 form is built from fresh event params filled with the article's item info, so it
        // does not change the shared helper.
        EventParams2.setItemInfo(eventParams, article.article);
        EventReporter.report(getContext(), clickNotification.toV3(eventParams));
    }

    /**
     * Carries no data; posting it on EventBus reaches onFeedbackBadgeClear while the fragment is
     * registered.
     */
    public static class FeedbackBadgeClearEvent {

    }

    /**
     * Posting it reaches onBadgeRefresh, which forwards both flags to refreshAllBadges as its
     * fetch and show arguments, with force set.
     */
    public static class BadgeRefreshEvent {
        final boolean refreshFeedback;
        final boolean refreshNotification;

        public BadgeRefreshEvent(boolean refreshFeedback, boolean refreshNotification) {
            this.refreshFeedback = refreshFeedback;
            this.refreshNotification = refreshNotification;
        }
    }

    /**
     * Adds two flags that travel with the request through FeedbackFetchTask and back in the
     * handler message, so handleMsg knows whether to show the feedback count and whether to
     * recompute the tab badge.
     */
    public static class FeedbackRequest extends com.ss.android.application.app.feedback.FeedbackRequest {
        public boolean refreshBadges = false;
        public boolean updateFeedbackCount = false;

        public FeedbackRequest(String appName, long groupId, long fromId, int timeOut, long itemId, int loadType) {
            super(appName, groupId, fromId, timeOut, itemId, loadType);
        }
    }

    /**
     * Owns badge counts for the Me tab. It is also the tab lifecycle returned by getTabAnimator
     * and the callback for feedback fetch messages.
     */
    public class BadgeController implements BottomTabMainActivity.TabLifecycle, WeakHandler.IHandler {

        /**
         * savedCount, likedCount and feedbackCount are cached inputs for refreshBadgeCounts: the
         * first two come from AppCore's badge info and feedbackCount from handleMsg.
         */
        private int savedCount;
        private int feedbackCount;
        private int likedCount;

        /**
         * The last notification update count string. refreshBadgeCounts treats an empty value as
         * no notification badge, and clearNotificationBadge resets it to empty.
         */
        private String updateCount = "";

        /**
         * Passed to FeedbackFetchTask so the fetched feedback comes back as a message to
         * handleMsg.
         */
        private WeakHandler handler = new WeakHandler(BadgeController.this);

        public final String TAG = BadgeController.class.getSimpleName();

        @Override
        public void onInit(boolean isFirstOpen, boolean isOpenedFromPush, boolean matchNotice) {
            // Not forced, so the notification and feedback fetches run only if their update
            // interval has passed.
            refreshAllBadges(true, true, false);
        }

        @Override
        public void onResume() {
            refreshAllBadges(true, true, false);
            // Registers the fragment only once; EventBus rejects registering the same subscriber
            // twice, and onPause undoes this.
            if (!EventBus.getDefault().isRegistered(MeTabFragment.this)) {
                EventBus.getDefault().register(MeTabFragment.this);
            }
        }

        @Override
        public void onPause() {
            EventBus.getDefault().unregister(MeTabFragment.this);
        }

        @Override
        public void onSelected() {
            // Point rows are refreshed and redrawn only when point display is enabled and the
            // adapter exists.
            if (TPointPrefs.getInstance().isTpointShowEnabled()) {
                if (adapter != null) {
                    refreshTPoints();
                    adapter.notifyDataSetChanged();
                }
            }

            // Moves each source shown as unread (1) to read (2). This runnable and the one
            // refreshAllBadges posts go through the same handler, and this one is queued first, so
            // the forced recount sees the read states.
            ThreadPools.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // mark the shown badges as read
                    if (AppLocalSettingModel.getInstance().meTabBadgeForSavedStatus.get() == 1) {
                        // Statuses move only from 1 to 2 here; refreshBadgeCounts sets 1 when a
                        // source contributes to the badge and leaves out a source at 2.
                        AppLocalSettingModel.getInstance().meTabBadgeForSavedStatus.set(2);
                    }
                    if (AppLocalSettingModel.getInstance().meTabBadgeForLikedStatus.get() == 1) {
                        AppLocalSettingModel.getInstance().meTabBadgeForLikedStatus.set(2);
                    }
                    if (AppLocalSettingModel.getInstance().meTabBadgeForNotificationedStatus.get() == 1) {
                        AppLocalSettingModel.getInstance().meTabBadgeForNotificationedStatus.set(2);
                    }

                    if (AppLocalSettingModel.getInstance().meTabBadgeForFeedbackedStatus.get() == 1) {
                        AppLocalSettingModel.getInstance().meTabBadgeForFeedbackedStatus.set(2);
                    }
                    if (AppLocalSettingModel.getInstance().meTabBadgeForFantasyStatus.get() == 1) {
                        AppLocalSettingModel.getInstance().meTabBadgeForFantasyStatus.set(2);
                    }
                }
            });
            // Forced, so both network fetches run on every selection regardless of their
            // intervals.
            refreshAllBadges(true, true, true);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void handleMsg(Message msg) {
            // Only message 10 carrying this fragment's FeedbackRequest subclass is handled, and
            // only when lastTime is positive.
            if (msg.what == 10 && msg.obj instanceof FeedbackRequest) {
                FeedbackRequest request = (FeedbackRequest) msg.obj;
                if (request.lastTime > 0) {
                    feedbackCount = 0;
                    // The count is rebuilt from scratch by counting items whose status is 1; items
                    // with statuses 1, 0 and 1 give 2, and no items give 0.
                    if (request.items != null && request.items.size() > 0) {
                        int size = request.items.size();
                        for (int i = 0; i < size; i++) {
                            if (request.items.get(i).status == 1) {
                                feedbackCount++;
                            }
                        }
                    }

                    if (request.updateFeedbackCount) {
                        showFeedbackBadgeCount(feedbackCount);
                    }
                    if (request.refreshBadges) {
                        refreshBadgeCounts();
                    }
                }
            }
        }

        /**
         * Recomputes the tab badge on the main handler from cached counts and persisted read
         * states, then hands the result to tabListener on the main looper.
         */
        void refreshBadgeCounts() {
            ThreadPools.getMainHandler().post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      AppLocalSettingModel model = AppLocalSettingModel.getInstance();
                                                      // A status of 2 means the user already saw that
                                                      // source's badge on this tab, so it is left out of
                                                      // the total below.
                                                      boolean isSavedRead = model.meTabBadgeForSavedStatus.get() == 2;
                                                      boolean isLikedRead = model.meTabBadgeForLikedStatus.get() == 2;
                                                      boolean isNotificationRead = model.meTabBadgeForNotificationedStatus.get() == 2;
                                                      boolean isFeedbackRead = model.meTabBadgeForFeedbackedStatus.get() == 2;
                                                      boolean isFantasyRead = model.meTabBadgeForFantasyStatus.get() == 2;

                                                      // Each unread source with something to show adds
                                                      // one, so the badge counts sources, not items. For
                                                      // example 3 saved items unread and 2 liked items
                                                      // already read give a total of 1.
                                                      int tpointsCount = 0;

                                                      if (savedCount > 0 && !isSavedRead) {
                                                          tpointsCount = 1;
                                                          AppLocalSettingModel.getInstance().meTabBadgeForSavedStatus.set(1);
                                                      }

                                                      if (likedCount > 0 && !isLikedRead) {
                                                          tpointsCount++;
                                                          AppLocalSettingModel.getInstance().meTabBadgeForLikedStatus.set(1);
                                                      }

                                                      if (feedbackCount > 0 && !isFeedbackRead) {
                                                          tpointsCount++;
                                                          AppLocalSettingModel.getInstance().meTabBadgeForFeedbackedStatus.set(1);
                                                      }

                                                      // Fantasy contributes whenever FantasyHelper reports
                                                      // ready and its status is not read; no count is
                                                      // involved.
                                                      if (FantasyHelper.isReady() && !isFantasyRead) {
                                                          tpointsCount++;
                                                          AppLocalSettingModel.getInstance().meTabBadgeForFantasyStatus.set(1);
                                                      }

                                                      boolean isNotificationUpdate = false;
                                                      // Compares against the last persisted notification
                                                      // counts. refreshNotificationBadge queues this
                                                      // recount before it saves new counts, so a changed
                                                      // update count still shows as an update here.
                                                      NotificationCounts notificationCounts = AppLocalSettingModel.getInstance().getLastNotificationCount();
                                                      if ((notificationCounts != null)) {
                                                          boolean isUpdate = !StringUtils.equal(notificationCounts.mUpdateCount, updateCount);
                                                          isNotificationUpdate = isUpdate;
                                                      }
                                                      // Notifications add one only when an update count is
                                                      // held and the badge is either unread or the count
                                                      // differs from the stored one.
                                                      if (!StringUtils.isEmpty(updateCount) && (!isNotificationRead || isNotificationUpdate)) {
                                                          tpointsCount++;
                                                          AppLocalSettingModel.getInstance().meTabBadgeForNotificationedStatus.set(1);
                                                      }

                                                      final int finalCount = tpointsCount;

                                                      // A total of 0 sends false and "0", which hides the
                                                      // tab badge; a total of 2 sends true and "2".
                                                      mainHandler.post(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              if (tabListener != null) {
                                                                  tabListener.updateChannel(getTabPosition(),
                                                                          finalCount > 0, String.valueOf(finalCount));
                                                              }
                                                          }
                                                      });
                                                  }

                                              }

            );
        }

        void showNotificationBadge(NotificationCounts notificationCounts) {
            if (tabListener != null) {
                tabListener.onNotification(notificationCounts);
            }
        }

        /**
         * All four refreshes run in one posted runnable in a fixed order. Both the saved and liked
         * refreshes also call refreshBadgeCounts when showFetch is true, so one call can queue
         * several recounts.
         */
        public void refreshAllBadges(final boolean showFetch, final boolean showCount, final boolean force) {
            ThreadPools.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshNotificationBadge(showFetch, showCount, force);
                    refreshCameraBadge(showFetch, showCount);
                    refreshFeedbackBadge(showFetch, showCount);
                    refreshFeedbackRequest(showFetch, showCount, force);
                }
            });
        }

        private void refreshFeedbackRequest(boolean fetch, boolean show, boolean force) {
            // Runs when forced, or when at least the badge update interval, scaled by 1000 to
            // milliseconds, has passed; with an interval of 600 that is 600000 ms since the last
            // run.
            if (force || System.currentTimeMillis() - AppCore.getInstance().feedbackBadgeInfo.lastTime >= AppCore.getInstance().getBadgeUpdateInterval() * 1000L) {
                // The time is saved before the fetch starts, so a failed fetch still waits a full
                // interval before the next unforced try.
                AppCore.getInstance().feedbackBadgeInfo.lastTime = System.currentTimeMillis();
                AppCore.getInstance().feedbackBadgeInfo.save(getContext());
                FeedbackManager feedbackManager = FeedbackManager.getInstance(BaseApplication.getInstance());

                long finalLastId;
                // With no positive stored id, the latest known feedback id is fetched from
                // FeedbackManager and saved as the starting point before use.
                if (AppCore.getInstance().feedbackBadgeInfo.getValue() <= 0) {
                    finalLastId = feedbackManager.getLatestId(true);
                    AppCore.getInstance().feedbackBadgeInfo.setValue(getContext(), finalLastId);
                } else {
                    finalLastId = AppCore.getInstance().feedbackBadgeInfo.getValue();
                }
                FeedbackRequest feedbackRequest = new FeedbackRequest("article-pagenewark-android", 0, finalLastId, 50, 0, 2);
                feedbackRequest.updateFeedbackCount = show;
                feedbackRequest.refreshBadges = fetch;
                // The task reports back through handler, so the count update happens in handleMsg
                // and not here.
                new FeedbackFetchTask(handler, BaseApplication.getInstance(), feedbackRequest).execute();
            }
        }

        private void refreshFeedbackBadge(boolean refreshBadgeCount, final boolean show) {
            // The liked count is cached first so that both the recount and the posted row update
            // use the current value.
            likedCount = AppCore.getInstance().likedBadgeInfo.getCount();
            if (refreshBadgeCount) {
                refreshBadgeCounts();
            }
            // Without a view no row text is updated, but the cached count and the recount still
            // take effect.
            if (getView() != null) {
                getView().post(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (show) {
                                           showTpointsCount(likedCount);
                                       }
                                   }
                               }

                );
            }

        }

        private void refreshCameraBadge(boolean refreshBadgeCount, final boolean show) {
            // The saved count from AppCore drives the saved row's text through showFeedbackCount
            // and one unit of the tab badge.
            savedCount = AppCore.getInstance().savedBadgeInfo.getCount();
            if (refreshBadgeCount) {
                refreshBadgeCounts();
            }
            if (getView() != null) {
                getView().post(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (show) {
                                           showFeedbackCount(savedCount);
                                       }
                                   }
                               }

                );
            }

        }

        private void refreshNotificationBadge(final boolean runFetch, final boolean showCount, final boolean force) {
            long curTime = System.currentTimeMillis();
            // Limited by the same interval rule as the feedback fetch, using the notification
            // badge info's last time.
            if (force || curTime - AppCore.getInstance().notificationBadgeInfo.lastTime >= AppCore.getInstance().getBadgeUpdateInterval() * 1000L) {
                // The time is recorded and saved before fetching, so a failed fetch still waits a
                // full interval before the next unforced try.
                AppCore.getInstance().notificationBadgeInfo.lastTime = curTime;
                AppCore.getInstance().notificationBadgeInfo.save(getContext());

                // onError only logs. A successful result is handled on the main thread because of
                // the observeOn below.
                Observer<NotificationCounts> observer = new Observer<NotificationCounts>() {
                    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
                    @Override
                    public void onNext(NotificationCounts notificationCounts) {
                        onBadgeLoaded(notificationCounts);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "", e);
                    }


                    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
                    private void onBadgeLoaded(final NotificationCounts notificationCounts) {
                        // Cached before the recount is queued, because refreshBadgeCounts decides
                        // the notification unit from this field.
                        updateCount = notificationCounts.mUpdateCount;
                        if (showCount) {
                            showUpdateCount(notificationCounts.mUpdateCount);
                        }
                        // Only a fetch-style refresh recomputes the tab badge and forwards the
                        // counts to the tab listener; a display-only refresh just updates the
                        // notifications row.
                        if (runFetch) {
                            refreshBadgeCounts();
                            showNotificationBadge(notificationCounts);
                        }

                        // New counts are saved only when counts are already stored and the update
                        // count or point amount differs; if nothing is stored yet, nothing is
                        // saved here.
                        ThreadPools.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppLocalSettingModel model = AppLocalSettingModel.getInstance();
                                NotificationCounts thisNotificationCounts = model.getLastNotificationCount();
                                if (thisNotificationCounts != null) {
                                    boolean updateCountChanged = !StringUtils.equal(thisNotificationCounts.mUpdateCount, notificationCounts.mUpdateCount);
                                    boolean changed = updateCountChanged || !StringUtils.equal(thisNotificationCounts.tpoinitAmount, notificationCounts.tpoinitAmount);
                                    if (changed) {
                                        model.setLastNotificationCount(notificationCounts);
                                    }
                                }
                            }
                        });
                    }
                };

                // The fetch itself runs on the IO scheduler set inside fetchNotificationBadge.
                fetchNotificationBadge()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            }
        }

        /**
         * Clears the notifications row and the cached update count, then recounts so the tab badge
         * drops the notification unit.
         */
        void clearNotificationBadge() {
            setItemText(MeTabAdapter.NOTIFICATIONS_ITEM, "");
            updateCount = "";
            refreshBadgeCounts();
        }

        /**
         * Stores the latest feedback id as the last seen one, so the next fetch counts only
         * feedback newer than it, then zeroes the count and recounts.
         */
        void clearFeedbackBadge() {
            setItemText(MeTabAdapter.FEEDBACK_ITEM, "");
            AppCore.getInstance().feedbackBadgeInfo.setValue(getContext(), FeedbackManager.getInstance(getContext()).getLatestId(true));
            feedbackCount = 0;
            refreshBadgeCounts();
        }

        /**
         * Resets the stored saved badge count and clears the saved row's text; the tab badge picks
         * this up on the next recount.
         */
        void clearTpointsBadge() {
            AppCore.getInstance().savedBadgeInfo.reset(getContext());
            setItemText(MeTabAdapter.SAVED_ITEM, "");
        }

        /**
         * Resets the stored liked badge count and clears the liked row's text.
         */
        void clearFantasyBadge() {
            AppCore.getInstance().likedBadgeInfo.reset(getContext());
            setItemText(MeTabAdapter.LIKED_ITEM, "");
        }

        /**
         * Formats a count for the saved row: 0 or less gives "", 42 gives "42", and 150 gives
         * "99+". Nothing is set before the RecyclerView exists.
         */
        private void showFeedbackCount(int count) {
            if (recyclerView != null) {
                String value;
                if (count > 0) {
                    if (count > 99) {
                        value = "99+";
                    } else {
                        value = String.valueOf(count);
                    }
                } else {
                    value = "";
                }
                setItemText(MeTabAdapter.SAVED_ITEM, value);
            }
        }

        /**
         * Same formatting as showFeedbackCount, written to the liked row.
         */
        private void showTpointsCount(int count) {
            if (recyclerView != null) {
                String value;
                if (count > 0) {
                    if (count > 99) {
                        value = "99+";
                    } else {
                        value = String.valueOf(count);
                    }
                } else {
                    value = "";
                }
                setItemText(MeTabAdapter.LIKED_ITEM, value);
            }
        }

        /**
         * Same formatting again, written to the feedback row from the count handleMsg computed.
         */
        private void showFeedbackBadgeCount(int count) {
            if (recyclerView != null) {
                String value;
                if (count > 0) {
                    if (count > 99) {
                        value = "99+";
                    } else {
                        value = String.valueOf(count);
                    }
                } else {
                    value = "";
                }
                setItemText(MeTabAdapter.FEEDBACK_ITEM, value);
            }
        }

        @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
        private void showUpdateCount(String updateCount) {
            if (updateCount != null && (recyclerView != null)) {
                setItemText(MeTabAdapter.NOTIFICATIONS_ITEM, updateCount);
                if (TextUtils.isEmpty(updateCount)) {
                    updateCount = "";
                }
                this.updateCount = updateCount;
            }
        }


        /**
         * Emits at most one NotificationCounts and then completes, on the IO scheduler.
         */
        private Observable<NotificationCounts> fetchNotificationBadge() {
            return Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    emitNotificationCounts((Subscriber) subscriber);
                }

                public void emitNotificationCounts(Subscriber<? super NotificationCounts> subscriber) {
                    String response = null;
                    try {
                        // A failed request is swallowed, leaving response null; Gson returns null
                        // for a null string, so nothing is emitted and the stream just completes.
                        response = ArticleApiClient.getInstance()
                                .getNotificationCount(NotificationPresenter.buildFilters());
                    } catch (Exception ignore) {
                    }
                    ApiResponse<NotificationCounts> resp = GsonProvider.getGson().fromJson(response,
                            new TypeToken<ApiResponse<NotificationCounts>>() {
                            }.getType());

                    // Counts are emitted only for a response whose message is "success" and whose
                    // data is present.
                    if (resp != null
                            && "success".equals(resp.message) && resp.getData() != null) {
                        subscriber.onNext(resp.getData());
                    }

                    // Completion is always signalled after the emit attempt, so an unusable
                    // response ends without reaching the observer's onError.
                    subscriber.onCompleted();
                }
            }).subscribeOn(ThreadPools.getIoScheduler());
        }

        /**
         * Exposes the cached notification update count, which is empty when none is held.
         */
        String getUpdateCount() {
            return updateCount;
        }
    }

}
