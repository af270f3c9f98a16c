/*
 * Shows a vertical list of sources with follow buttons. The category id argument selects the mode:
 * with no valid id the list holds the user's subscribed sources, otherwise it is a paged list for
 * that category. Loads go through a SubscribeRepository whose callback fills the adapter. The
 * fragment is also the repository's SubscribeView, so follow changes return through
 * onFollowChanged, which updates the matching row or its data. In subscribed mode an optional
 * footer opens the category list activity, whose result decides whether to close the host activity
 * or reload. Events sent through sendEvent get the host activity's statistic parameters merged in
 * when it provides them.
 */
package com.ss.android.application.article.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.mainpage.MainPageCallbacks;
import com.ss.android.application.app.nativeprofile.follow.FollowRequester;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.feed.FeedView;
import com.ss.android.application.article.feed.ScrollDirectionListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class SubscribeSourceFragment extends PageFragment implements FeedView, SubscribeRepository.SubscribeView {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;

    private SourceAdapter adapter;
    private SubscribeRepository repository;
    private Context context;
    private long categoryId;
    private CategoryItem category;
    private boolean noCategory;
    private SubscribeRepository.LoadCallback loadCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing id reads as 0 through Bundle.getLong, which also selects subscribed mode;
            // with no arguments at all, noCategory stays false.
            categoryId = bundle.getLong("flag_subscription_category_id");
            // without a category id, the fragment shows all the subscribed sources.
            noCategory = categoryId <= 0;
        }
        // These event parameters are passed to the repository as its statistics, which reads
        // follow_position back when it builds follow and unfollow events.
        eventParamHelper.putString("follow_position",
            "follow_page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View root =
            inflater.inflate(R.layout.subscribe_source_list_fragment, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        progressBar = root.findViewById(R.id.progressbar);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        Bundle extras = getArguments();
        if (extras != null) {
            category = new CategoryItem(extras.getString("category"),
                getString(com.ss.android.ad.R.string.subscribe_follow));
        }
        adapter = new SourceAdapter(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Creating the repository registers it with SubscribeManager; onDestroy unregisters it.
        repository = new SubscribeRepository(context, eventParamHelper, this);
        loadCallback = new SubscribeRepository.LoadCallback() {
            @Override
            public void onSuccess(List<SubscribeSource> items) {
                // setItems copies the given list, so later changes to the repository's shared list
                // only reach the adapter on the next callback.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        };
        // Subscribed mode loads once from local subscriptions; category mode requests its first
        // page here and later pages from the scroll listener.
        if (noCategory) {
            loadInitial();
        } else {
            repository.loadMore(categoryId, loadCallback);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires once scrolling stops with the last item visible. Example: with 20 items
                // and last visible position 19, 19 + 1 == 20 triggers a request. Only category
                // mode pages, and the repository ignores the call once the server has reported no
                // more pages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {

                    if (categoryId > 0) {
                        repository.loadMore(categoryId, loadCallback);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setOnTouchListener(new ScrollDirectionListener(ViewConfiguration.get
            (getContext()).getScaledTouchSlop()));
    }

    /**
     * Does nothing in category mode, so callers can use it without checking the mode first.
     */
    public void loadInitial() {
        if (noCategory) {
            repository.refresh(loadCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (repository != null) {
            repository.unregister();
        }
    }

    @Override
    public void showLoading() {
        if (progressBar != null) {
            ViewUtils.setVisibility(progressBar, View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            ViewUtils.setVisibility(progressBar, View.GONE);
        }
    }

    @Override
    public void onFollowChanged(long sourceId) {
        // First searches the attached child views, so a visible button can be redrawn and
        // re-enabled. Then it falls back to the adapter data. If the id is not listed at all, it
        // reloads the subscribed sources, which does nothing in category mode. Both updates read
        // the state from SubscribeManager instead of from the caller.
        boolean handled = false;
        // handle the event on the visible child item.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // A child that is not bound, or is being removed, reports NO_POSITION (-1), and
            // getItem returns null for it. The footer's position also returns null in subscribed
            // mode.
            int position = recyclerView.getChildAdapterPosition(child);
            SubscribeSource source = adapter.getItem(position);
            if (source != null && source.getSourceId() == sourceId) {
                TextView followBtn = child.findViewById(R.id.follow_btn);
                // Only source rows contain a follow button.
                if (followBtn != null) {
                    followBtn.setEnabled(true);
                    boolean hasSubscribed = SubscribeManager.getInstance().isSubscribed(sourceId);
                    bindFollowButton(followBtn, hasSubscribed);
                    source.setHasSubscribed(hasSubscribed ? 1 : 0);
                    handled = true;
                    break;
                }
            }
        }

        if (!handled) {
            // the found item is already scrolled out of the currently visible child views,
            // so only its data is updated.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                SubscribeSource item = adapter.getItem(i);
                if (item != null && sourceId == item.getSourceId()) {
                    item.setHasSubscribed(SubscribeManager.getInstance().isSubscribed(sourceId) ? 1 : 0);
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            loadInitial();
        }
    }

    @Override
    public void onLoadingChanged(boolean isInProgress) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void loadMore() {

    }

    @Override
    public void showContent() {

    }

    @Override
    public CategoryItem getCurrentCategory() {
        // Returns CategoryItem.EMPTY when no arguments were supplied.
        return category != null ? category : CategoryItem.EMPTY;
    }

    public static class FindMoreViewHolder extends RecyclerView.ViewHolder {

        public View container;

        public FindMoreViewHolder(Context context, View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.find_more_sources);
        }
    }

    public static class SourceViewHolder extends RecyclerView.ViewHolder {


        public SSImageView icon;
        public TextView titleText;
        public TextView descText;
        public TextView followButton;
        public boolean followed = false;
        public View divider;

        public SourceViewHolder(Context context, View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.facebook.ads.R.id.icon);
            titleText = itemView.findViewById(R.id.title_txt);
            descText = itemView.findViewById(R.id.desc_txt);
            followButton = itemView.findViewById(R.id.follow_btn);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public class SourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public List<SubscribeSource> items = new ArrayList<>();
        public LayoutInflater inflater;
        private Context context;

        public SourceAdapter(Context context) {

            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Copies the list but does not notify, so the caller must call notifyDataSetChanged
         * itself.
         */
        public void setItems(List<SubscribeSource> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public SubscribeSource getItem(int position) {
            // Returns null for negative positions and, in subscribed mode, for the position just
            // past the items, where the footer sits.
            if (position < 0 || items == null || noCategory && position == items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 2 is the find-more footer, placed one past the last source in subscribed mode
            // unless hideExploreFollowEntry is set; every other position is type 1, a source row.
            // Example: 5 subscribed sources with the setting off give 6 items, and position 5 is
            // the footer.
            if (noCategory && !DisplaySettings.getInstance().hideExploreFollowEntry
                .get() && position == items.size()) {
                return 2;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            } else {
                // Must agree with getItemViewType: the extra slot exists exactly when position
                // items.size() is given the footer type.
                if (noCategory && !DisplaySettings.getInstance().hideExploreFollowEntry
                    .get()) {
                    return items.size() + 1;
                } else {
                    return items.size();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 1 is given the footer layout.
            if (viewType == 1) {
                return new SourceViewHolder(context,
                    inflater.inflate(R.layout.subscribe_source_list_item, parent, false));
            } else {
                return new FindMoreViewHolder(context,
                    inflater.inflate(R.layout.subscribe_source_list_footer_layout, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SourceViewHolder) {
                final SourceViewHolder sourceHolder = (SourceViewHolder) holder;
                final SubscribeSource source = items.get(position);
                sourceHolder.titleText.setText(source.getSourceName());
                if (TextUtils.isEmpty(source.getDescription())) {
                    ViewUtils.setVisibility(sourceHolder.descText, View.GONE);
                } else {
                    ViewUtils.setVisibility(sourceHolder.descText, View.VISIBLE);
                    sourceHolder.descText.setText(source.getDescription());
                }
                ImageLoader.loadImage(SubscribeSourceFragment.this,
                    source.getIconUrl(), sourceHolder.icon, 4, 0, R.drawable.ic_pgc_empty);
                // The bound state comes from the item's hasSubscribed flag. refresh sets it to 1
                // and onFollowChanged keeps it in step with SubscribeManager. A recycled holder is
                // always re-enabled, because its earlier row may have been left disabled.
                bindFollowButton(sourceHolder.followButton, source.getHasSubscribed() == 1);
                sourceHolder.followButton.setEnabled(true);
                sourceHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // hasFollowed is the requested new state, true when the source is not
                        // subscribed yet. The label flips at once, but the button stays disabled
                        // until the repository's result leads to onFollowChanged, which re-enables
                        // it.
                        view.setEnabled(false);
                        boolean hasFollowed = source.getHasSubscribed() == 0;
                        bindFollowButton(sourceHolder.followButton, hasFollowed);

                        repository.setFollowed(hasFollowed, source);
                    }
                });
                // A row tap opens the source's profile; the 300 ms debounce drops repeated taps.
                sourceHolder.itemView.setOnClickListener(new DebouncedClickListener(300L) {
                    @Override
                    public void onSingleClick(View v) {
                        followSourceWithLog(source);
                    }
                });
            } else if (holder instanceof FindMoreViewHolder) {
                FindMoreViewHolder footerHolder = (FindMoreViewHolder) holder;
                footerHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Either closes the host activity or opens the category list, depending on
                        // whether subscriptions are enabled.
                        openSubscribeCategories();
                    }
                });
            }
        }
    }

    /**
     * Followed: selected, "following" text, channel text colour, no icon and no padding. Not
     * followed: "follow" text, white text, and the add icon with 8dp padding.
     */
    private void bindFollowButton(TextView followButton, boolean hasFollowed) {
        followButton.setSelected(hasFollowed);
        followButton.setText(hasFollowed ? com.ss.android.ad.R.string.subscribe_following
            : com.ss.android.ad.R.string.subscribe_follow);
        followButton.setTextColor(
            ContextCompat.getColor(context, hasFollowed ? R.color.channels_text_color
                : com.ss.android.uilib.R.color.white));
        followButton.setCompoundDrawablesWithIntrinsicBounds(IconDrawables
            .buildStyledIcon(getContext(), hasFollowed ? 0 : R.style.FontIcon_Add), null, null, null);
        followButton.setCompoundDrawablePadding(hasFollowed ? 0 : (int) ViewUtils.dp2px(context, 8));
    }

    /**
     * The profile opens only when the category event's observable emits, on the main thread;
     * errors are ignored. The click event below is sent right away, whether or not the profile
     * ever opens.
     */
    private void followSourceWithLog(final SubscribeSource source) {
        createCategoryEvent(false).getObservable().observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                openProfile((JSONObject) o);
            }

            public void openProfile(JSONObject logPbJson) {
                // Stored in the shared event parameters before the launch, so the profile screen
                // receives it together with follow_position.
                eventParamHelper.putString("log_extra_v1", FollowRequester.buildEventJson(null, "0", 0, 0
                        , null));
                FollowRequester.reportArticleEvent(eventParamHelper, null, "0", 0, 0, null);
                ProfileLauncher.getInstance()
                    .openProfileAlt(context, source.getSourceId(), source.getIconUrl(),
                        source.getSourceName(), "subscribe_tab_following_detail_list",
                        "subscribe_page", eventParamHelper);
            }
        });
        ArticleEvents.SubscribeSourceClick event = new ArticleEvents.SubscribeSourceClick();
        event.mSubscribeSourceId = String.valueOf(source.getSourceId());
        sendEvent(event, null);
    }

    public void openSubscribeCategories() {
        // With subscriptions disabled, the host activity is closed with a slide-out animation
        // instead. Otherwise a page-enter event is sent and the category list starts with request
        // code 123, which onActivityResult matches.
        if (!SubscribeManager.getInstance().isEnabled()) {
            getActivity().finish();
            getActivity().overridePendingTransition(AbsActivity.enterFromLeftAnim, AbsActivity.exitToRightAnim);
        } else {
            Map<String, Object> extraParams = new HashMap<>();
            extraParams.put("View", "Subscribed Source Page");
            sendEvent(new ArticleEvents.SubscribePageEnter(), extraParams);
            Intent intent = new Intent(getActivity(),
                SubscribeCategoryListActivity.class);
            startActivityForResult(intent, 123);
        }
    }

    @Override
    public void sendEvent(BaseEvent eventParam, Map<String, Object> extraParams) {
        // Merges the host's source and category statistics first, then any extra parameters,
        // before reporting.
        eventParam.combineEvent(createStatisticEvent());
        eventParam.combineMap(extraParams);
        EventReporter.report(context, eventParam);
    }

    /**
     * Starts from an empty event and merges the host activity's statistic event only when the
     * activity implements MainPageCallbacks; containSource is passed on to the host.
     */
    private ObservableEvent createCategoryEvent(boolean containSource) {
        FragmentActivity activity = getActivity();
        ArticleEvents.VideoPlayEventEmpty videoPlayEvent = new ArticleEvents.VideoPlayEventEmpty();
        if (activity instanceof MainPageCallbacks) {
            MainPageCallbacks callbacks = (MainPageCallbacks) activity;
            videoPlayEvent.combineEvent(callbacks.getStatisticEvent(containSource));
        }
        return videoPlayEvent;
    }

    public ObservableEvent createStatisticEvent() {
        FragmentActivity activity = getActivity();
        ArticleEvents.LogPbEvent logPbEvent = new ArticleEvents.LogPbEvent();
        if (activity instanceof MainPageCallbacks) {
            MainPageCallbacks callbacks = (MainPageCallbacks) activity;
            // Includes the category event built with containSource set to true.
            logPbEvent.combineEvent(callbacks.getSourceParam(), createCategoryEvent(true));
        }
        return logPbEvent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            // A change counts only for RESULT_OK with data whose has_subscribe_changed extra is
            // true. In that case, or if subscriptions were disabled meanwhile, the host activity
            // finishes. Otherwise, in subscribed mode with pending changes in SubscribeManager,
            // the list is reloaded.
            final boolean hasSubscriptionChanged =
                (resultCode == Activity.RESULT_OK && data != null) &&
                    data.getBooleanExtra("has_subscribe_changed", false);
            if (hasSubscriptionChanged || !SubscribeManager.getInstance().isEnabled()) {
                getActivity().finish();
                getActivity().overridePendingTransition(AbsActivity.enterFromLeftAnim, AbsActivity.noneExitAnimAlt);
            } else {
                if (SubscribeManager.getInstance().hasPendingChanges()) {
                    if (categoryId <= 0) {
                        loadInitial();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
