/*
 * Shows a vertical list of subscribe categories in which each row is a header, a category name or
 * a four-column grid of sources, and lets the user follow sources, open profiles, categories or
 * search. onActivityCreated builds the CategoryAdapter and asks SubscribePresenter to load the
 * list; the load callback fills the adapter and may show the start-reading button. When the
 * presenter reports a source id through onSourceId, the fragment finds that source in the grid
 * rows, syncs its follow flag with SubscribeManager and refreshes one cell through the per-row
 * SourceAdapter kept by CategoryAdapter. Click handlers report statistics built from the hosting
 * activity when it implements MainPageCallbacks. shrunkTitleIds is shared by every SourceAdapter,
 * so a title once measured as too wide keeps the smaller size when its cell is bound again.
 */
package com.ss.android.application.article.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mainpage.FollowTabFragment;
import com.ss.android.application.app.mainpage.MainPageCallbacks;
import com.ss.android.application.app.nativeprofile.follow.FollowRequester;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.application.app.search.SearchActivity;
import com.ss.android.application.article.feed.ScrollDirectionListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.tracker.FacebookTracker;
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

import rx.Subscriber;

/**
 * Fragment that is used to render the subscribe list after the subscribe manager has loaded the list.
 */
public class SubscribeListFragment extends PageFragment implements SubscribePresenter.SubscribeView {

    /**
     * Set to the host activity in onActivityCreated and used for the presenter, adapters, event
     * reporting and profile launches; it is null before that callback runs.
     */
    private Context context;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Besides the rows, this adapter keeps the SourceAdapter of each bound grid row, which
     * onSourceId needs to refresh a single source cell.
     */
    private CategoryAdapter categoryAdapter;

    private SubscribePresenter presenter;
    private SubscribePresenter.SubscribeListCallback dataCallback;
    private TextView startReadingView;

    /**
     * Read from the "from_intent" argument. It makes the start-reading button appear after loading
     * even without pending changes, and it makes that button relaunch the bottom-tab screen
     * instead of returning a result.
     */
    private boolean fromIntent = false;

    // Some source titles are longer and they overflow outside of the text view boundaries.
    // To fix this we keep track of their IDs and shrink the font.
    private ArrayList<Long> shrunkTitleIds = new ArrayList<Long>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // eventParamHelper comes from PageFragment. It is tagged here, before onActivityCreated
        // hands it to the presenter, so events built from it carry the follow position.
        eventParamHelper.putObject("follow_position", "follow_page");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribe_category_list_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_categories);
        startReadingView = (TextView) view.findViewById(R.id.subscribe_list_start_reading);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views exist by now from onCreateView, so everything that needs both the activity and the
        // views is set up from this point.
        context = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            fromIntent = bundle.getBoolean("from_intent", false);
        }

        // The adapter and layout manager are attached before the load starts, so the callback
        // always has an adapter to fill.
        categoryAdapter = new CategoryAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryAdapter);

        // The fragment passes itself as the presenter's view, which lets the presenter call back
        // into onSourceId, setEmptyState and sendStatistic.
        presenter = new SubscribePresenter(context, eventParamHelper, this);
        dataCallback = new SubscribePresenter.SubscribeListCallback() {
            @Override
            public void onLoaded(List<SubscribePresenter.SubscribeItem> subscribeItems) {
                // setCategories copies the items into the adapter's own list, and a full refresh
                // follows because the whole list is replaced.
                categoryAdapter.setCategories(subscribeItems);
                categoryAdapter.notifyDataSetChanged();

                // The button is shown only when the user has subscribed sources and either changes
                // are pending or the screen was opened from an intent; in every other case its
                // visibility is left as it is.
                if (SubscribeManager.getInstance().hasSubscribedSources()) {
                    if (SubscribeManager.getInstance().hasPendingChanges() || fromIntent) {
                        setEmptyState(true);
                    }
                }
            }

            @Override
            public void onError(Throwable th) {
                // Load errors are only printed, so the list keeps its previous content, which is
                // empty on the first load.
                th.printStackTrace();
            }
        };

        presenter.loadSubscribeList(dataCallback);

        // The listener receives the system touch slop in pixels as its threshold for telling
        // scroll direction.
        recyclerView.setOnTouchListener(new ScrollDirectionListener(ViewConfiguration.get(getContext()).getScaledTouchSlop()));


        startReadingView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    onStartReadingClick();
                                                }
                                            }
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        FacebookTracker.getInstance().trackPage("Follow Explore Page");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if the fragment is destroyed before onActivityCreated ran.
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    /**
     * Called with a source id whose follow state may have changed. Example: id 42 is the sixth
     * source of a grid row, the manager reports it as subscribed and its local flag is 0; the flag
     * becomes 1, item 5 of that row's SourceAdapter is refreshed, and the search stops. If the
     * flags already agree, the inner loop breaks without a change and the search goes on through
     * later grid rows.
     */
    @Override
    public void onSourceId(long sourceId) {
        List<SubscribePresenter.SubscribeItem> categories = categoryAdapter.getCategories();
        if (categories == null) {
            return;
        }

        // The index lives outside the inner loop, so after the break it still points at the
        // matched source for notifyItemChanged.
        int index = -1;
        boolean changed = false;

        for (SubscribePresenter.SubscribeItem categoryItem : categories) {
            // Only type 3 rows hold sources; onCreateViewHolder gives them the grid holder.
            if (categoryItem.type != 3) {
                continue;
            }
            if (categoryItem.sources == null || categoryItem.sources.isEmpty()) {
                continue;
            }

            for (index = 0; index < categoryItem.sources.size(); index++) {
                SubscribeSource source = categoryItem.sources.get(index);
                if (source.getSourceId() == sourceId) {
                    boolean following = SubscribeManager.getInstance().isSubscribed(sourceId);
                    int follow = source.getHasSubscribed();
                    // Sync the local follow flag with the manager's state when they disagree.
                    if ( (following && follow == 0) || (!following && follow == 1)) {
                        // Because the flags disagree, flipping 0 to 1 or 1 to 0 sets the local
                        // flag to the manager's state.
                        source.setHasSubscribed(follow == 0 ? 1 : 0);
                        changed = true;
                    }
                    break;
                }
            }

            if (changed) {
                // The adapter is missing if this row has never been bound. The data is still
                // updated, and the new flag shows once the row is bound, because binding builds a
                // fresh SourceAdapter from item.sources.
                SourceAdapter adapter = categoryAdapter.getSourceAdapter(categoryItem);
                if (adapter != null) {
                    adapter.notifyItemChanged(index);
                }
                break;
            }
        }
    }

    @Override
    public void setEmptyState(boolean showEmpty) {

        if (showEmpty) {
            // Only the bottom margin is chosen here: 60dp when the list is embedded in a
            // FollowTabFragment and 10dp otherwise.
            boolean embedded = getParentFragment() != null
                    && getParentFragment() instanceof FollowTabFragment;

            ViewUtils.setMargins(startReadingView, -3, -3, -3,
                    (int) ViewUtils.dp2px(getContext(), embedded ? 60 : 10));
        }

        // GONE is used when hiding so that the button takes no space in the layout.
        ViewUtils.setVisibility(startReadingView, showEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * When embedded in the follow tab, this switches that tab to its feed. Otherwise it either
     * relaunches the bottom-tab screen on the Subscribe tab, when opened from an intent, or
     * finishes with a result for the calling activity.
     */
    private void onStartReadingClick() {

        if (getParentFragment() instanceof FollowTabFragment) {
            ((FollowTabFragment) getParentFragment()).showFollowFeed();
            setEmptyState(false);

        } else {
            if (fromIntent) {
                // CLEAR_TOP with SINGLE_TOP reuses an existing bottom-tab activity. CLEAR_TASK,
                // available from Honeycomb on, also empties the task before this activity finishes
                // itself.
                Intent intent = AppCore.getInstance().newBottomTabIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intent.putExtra("open_tab_name", "Subscribe");
                startActivity(intent);
                getActivity().finish();

            } else {
                Intent intent = new Intent();
                // The caller receives RESULT_OK together with has_subscribe_changed=true.
                intent.putExtra("has_subscribe_changed", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }
        }
    }

    public void openSearch() {
        // The page event's observable delivers its log_pb JSON on the main thread. Search opens
        // only from onNext, so if the observable fails, the error is dropped and no search screen
        // starts.
        createPageEvent(false).getObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the observable emits a JSONObject or null; a null
                        // log_pb just leaves out the search_source extra.
                        JSONObject logPb = (JSONObject) o;
                        ArticleEvents.SearchBarClick event = new ArticleEvents.SearchBarClick();
                        // The click event merges the activity's source parameters with a page
                        // event that includes log_pb.
                        event.combineEvent(createSourceParamEvent(), createPageEvent(true));
                        EventReporter.report(getContext(), event);

                        Intent intent = new Intent();
                        if (logPb != null) {
                            intent.putExtra("search_source", logPb.toString());
                        }
                        intent.putExtra("search_tab_source", "Subscribe");
                        intent.setClass(getContext(), SearchActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private void openCategory(SubscribePresenter.SubscribeItem item) {
        Intent intent = new Intent(getContext(), SubscribeSourceListActivity.class);
        // The category screen receives the row title and group id, and the enter event is then
        // reported with that same group id.
        intent.putExtra("category_name", item.title);
        intent.putExtra("category_id", item.groupId);
        getContext().startActivity(intent);

        ArticleEvents.SubscribeCategoryEnter subscribeCategoryEnterEvent = new ArticleEvents.SubscribeCategoryEnter();
        subscribeCategoryEnterEvent.mSubscribeSourceCategory = item.groupId;
        sendStatistic(subscribeCategoryEnterEvent, null);
    }

    @Override
    public void sendStatistic(BaseEvent baseEvent, Map<String, Object> extra) {

        // The subscribe event is merged first and the caller's extra map second. Reporting uses
        // the activity stored in context, so it is meant to run after onActivityCreated.
        baseEvent.combineEvent(createSubscribeEvent());
        baseEvent.combineMap(extra);
        EventReporter.report(context, baseEvent);
    }
	
	/**
	 * Without a MainPageCallbacks host the returned event stays empty. Otherwise it takes the
	 * activity's statistic event, with or without log_pb as asked.
	 */
	private ObservableEvent createPageEvent(boolean includeLogPb) {
        FragmentActivity activity = getActivity();
        ArticleEvents.VideoPlayEventEmpty event = new ArticleEvents.VideoPlayEventEmpty();
        if (activity instanceof MainPageCallbacks) {
            MainPageCallbacks callbacks = (MainPageCallbacks) activity;
            event.combineEvent(callbacks.getStatisticEvent(includeLogPb));
        }

        return event;
    }

    private ObservableEvent createSourceParamEvent() {
        FragmentActivity activity = getActivity();
        ArticleEvents.VideoPlayEventEmpty event = new ArticleEvents.VideoPlayEventEmpty();
        if (activity instanceof MainPageCallbacks) {
            MainPageCallbacks callbacks = (MainPageCallbacks) activity;
            event.combineEvent(callbacks.getSourceParam());
        }

        return event;
    }
	
    /**
     * Combines the host's source parameters with a page event that includes log_pb; sendStatistic
     * merges this into every statistic the fragment sends.
     */
    private ObservableEvent createSubscribeEvent() {
        FragmentActivity activity = getActivity();
        ArticleEvents.LogPbEvent logPbEvent = new ArticleEvents.LogPbEvent();
        if (activity instanceof MainPageCallbacks) {
            MainPageCallbacks callbacks = (MainPageCallbacks) activity;
            logPbEvent.combineEvent(callbacks.getSourceParam(), createPageEvent(true));
        }
        return logPbEvent;
    }
	
    private void openSourceProfile(final SubscribeSource source) {
        // The profile opens asynchronously once the page event emits, while the click statistic
        // below is sent at once, so the statistic normally goes out before the profile opens.
        createPageEvent(false).getObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object jsonObject) {
                        JSONObject logPb = (JSONObject) jsonObject;
                        // log_extra_v1 is stored in the shared helper before the helper is passed
                        // to reportArticleEvent and openProfileAlt.
                        eventParamHelper.putObject("log_extra_v1", FollowRequester.buildEventJson(null, "0", 0L, 0L, null));
                        FollowRequester.reportArticleEvent(eventParamHelper, null, "0", 0L, 0L, null);
                        ProfileLauncher.getInstance().openProfileAlt(context, source.getSourceId(),
                                source.getIconUrl(), source.getSourceName(), "subscribe_tab_first_time", "subscribe_page", eventParamHelper);

                    }
                });

        ArticleEvents.SubscribeSourceClick subscribeSourceClickEvent = new ArticleEvents.SubscribeSourceClick();
        subscribeSourceClickEvent.mSubscribeSourceId = String.valueOf(source.getSourceId());
        sendStatistic(subscribeSourceClickEvent, null);

    }

    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<SubscribePresenter.SubscribeItem> categories;
        /**
         * Maps each bound grid row to the SourceAdapter that currently shows it; each bind
         * replaces the previous entry for that row.
         */
        private HashMap<SubscribePresenter.SubscribeItem, SourceAdapter> sourceAdapters;

        public LayoutInflater inflater;
        private Context context;

        public CategoryAdapter(Context context) {
            this.categories = new ArrayList<SubscribePresenter.SubscribeItem>();
            this.sourceAdapters = new HashMap<SubscribePresenter.SubscribeItem, SourceAdapter>();
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Copies the list into the adapter's own list instead of keeping the caller's reference;
         * the caller must still notify the adapter.
         */
        public void setCategories(List<SubscribePresenter.SubscribeItem> list) {
            this.categories.clear();
            this.categories.addAll(list);
        }

        public List<SubscribePresenter.SubscribeItem> getCategories() {
            return categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types come from item.type: 1 is a header, 2 is a category name, and any other
            // value gets a source grid.
            if (viewType == 1) {
                return new HeaderViewHolder(this.context, inflater.inflate(R.layout.subscribe_category_list_header, parent, false));
            } else if (viewType == 2) {
                return new CategoryNameViewHolder(this.context, inflater.inflate(R.layout.subscribe_category_list_name, parent, false));
            } else {
                return new SourceGridViewHolder(this.context, inflater.inflate(R.layout.subscribe_source_list_grid, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return categories.get(position).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SubscribePresenter.SubscribeItem item = this.categories.get(position);

            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.titleView.setText(item.title);

                // INVISIBLE rather than GONE keeps the header layout the same whether or not "view
                // more" is offered.
                if (item.hasMore) {
                    ViewUtils.setVisibility(headerViewHolder.viewMoreView, View.VISIBLE);
                    headerViewHolder.viewMoreView.setOnClickListener(new DebouncedClickListener(300) {
                        @Override
                        public void onSingleClick(View v) {
                            openCategory(item);
                        }
                    });

                } else {
                    ViewUtils.setVisibility(headerViewHolder.viewMoreView, View.INVISIBLE);
                }

            } else if (holder instanceof CategoryNameViewHolder) {
                final CategoryNameViewHolder categoryNameViewHolder = (CategoryNameViewHolder) holder;
                categoryNameViewHolder.categoryName.setText(item.title);
                categoryNameViewHolder.itemView.setOnClickListener(new DebouncedClickListener(300) {
                    @Override
                    public void onSingleClick(View v) {
                        openCategory(item);
                    }
                });

            } else if (holder instanceof SourceGridViewHolder) {
                SourceGridViewHolder sourceGridViewHolder = (SourceGridViewHolder) holder;
                ArrayList<SubscribeSource> sources = item.sources;

                // A new SourceAdapter is created on every bind and registered in the map, so
                // onSourceId always reaches the adapter showing this row.
                SourceAdapter sourceAdapter = new SourceAdapter(SubscribeListFragment.this.getContext());
                sourceAdapters.put(item, sourceAdapter);
                sourceGridViewHolder.sourceGrid.setAdapter(sourceAdapter);
                sourceAdapter.setSources(sources);
                sourceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return (categories == null) ? 0 : categories.size();
        }

        public SourceAdapter getSourceAdapter(SubscribePresenter.SubscribeItem categoryItem) {
            return this.sourceAdapters.get(categoryItem);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView viewMoreView;

        public HeaderViewHolder(Context context, View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.header_category_name);
            viewMoreView = (TextView) view.findViewById(R.id.header_category_view_more);
        }
    }

    private class CategoryNameViewHolder extends RecyclerView.ViewHolder {

        public TextView categoryName;

        public CategoryNameViewHolder(Context context, View view) {
            super(view);

            categoryName = (TextView) view.findViewById(R.id.category_name);
        }
    }

    private class SourceGridViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView sourceGrid;

        public SourceGridViewHolder(Context context, View view) {
            super(view);

            sourceGrid = (RecyclerView) view.findViewById(R.id.subscribe_source_grid);
            // Four vertical columns; fixed size lets the grid skip re-measuring itself when its
            // items change.
            sourceGrid.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
            sourceGrid.setHasFixedSize(true);

            sourceGrid.addItemDecoration(new RecyclerView.ItemDecoration() {

                private int smallSpacing = (int) ViewUtils.dp2px(SubscribeListFragment.this.getContext(), 2);
                private int largeSpacing = (int) ViewUtils.dp2px(SubscribeListFragment.this.getContext(), 5);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                    // Example with 4 columns, 5dp large and 2dp small spacing: position 0 gets
                    // left 5, right 2, top 0; position 3 gets left 0, right 5; position 4 gets
                    // left 5 and top 2. Only the first row has no top gap.
                    GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

                    int spanCount = layoutManager.getSpanCount();

                    int itemCount = layoutManager.getItemCount();
                    int the_childIndex = parent.getChildAdapterPosition(view);

                    if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {

                        //spacing between columns
                        outRect.left = 0;
                        if ((the_childIndex % spanCount) == 0) {
                            outRect.left = largeSpacing;
                        }

                        outRect.right = smallSpacing;
                        if (((the_childIndex + 1) % spanCount) == 0) {
                            outRect.right = largeSpacing;
                        }

                        //top space between rows
                        outRect.top = 0;
                        if (the_childIndex >= spanCount) {
                            outRect.top = smallSpacing;
                        }
                    }
                }
            });
        }
    }

    public class SourceAdapter extends RecyclerView.Adapter {

        public List<SubscribeSource> sources;

        private Context context;
        public LayoutInflater inflater;

        public SourceAdapter(Context context) {

            this.sources = new ArrayList<SubscribeSource>();
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Replaces the contents in place; the caller calls notifyDataSetChanged afterwards.
         */
        public void setSources(List<SubscribeSource> list) {
            this.sources.clear();
            this.sources.addAll(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSourceViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSourceItem((SourceItemViewHolder) holder, position);
        }

        public SourceItemViewHolder createSourceViewHolder(ViewGroup parent, int viewType) {
            return new SourceItemViewHolder(context, inflater.inflate(R.layout.subscribe_source_list_grid_item, parent, false));
        }

        public void bindSourceItem(final SourceItemViewHolder holder, int position) {
            final SubscribeSource source = sources.get(position);

            holder.title.setText(source.getSourceName());
            // The size is reset to 12 on each bind because holders are recycled. It drops to 10
            // for any source already measured as overflowing.
            holder.title.setTextSize(12);
            // The id is stored as a string tag so the layout listener can parse back which source
            // it measured.
            holder.title.setTag(Long.toString(source.getSourceId()));

            if (shrunkTitleIds.contains(source.getSourceId())) {
                holder.title.setTextSize(10);
            }

            // The measurement is deferred to the next layout pass, since the view has no width
            // before it is laid out.
            shrinkTitleIfOverflow(holder.title);

            ImageLoader.loadImage(getActivity(), source.getIconUrl(), holder.icon, 
                    4, 0, R.drawable.ic_pgc_empty);

            // A flag of 1 means followed, and it drives the icon, the background and whether the
            // flag accepts taps.
            boolean followed = source.getHasSubscribed() == 1;
            holder.followFlag.setImageDrawable(IconDrawables.buildStyledIcon(getContext(), followed ? R.style.FontIcon_IconToFollow : R.style.FontIcon_IconFollow));
            holder.followFlag.setBackgroundResource(followed ? R.drawable.subscribe_source_flag_following : R.drawable.subscribe_source_flag_unfollow);
            holder.followFlag.setClickable(!followed);

            // This captures the state at bind time, so a tap checks the state the cell was drawn
            // with.
            final boolean wasFollowed = followed;

            holder.followFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following updates the cell and the local flag before asking the presenter,
                    // so rebinding shows the source as followed right away.
                    if (!wasFollowed) {
                        holder.followFlag.setImageDrawable(IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_IconToFollow));
                        holder.followFlag.setBackgroundResource(R.drawable.subscribe_source_flag_following);
                        holder.followFlag.setClickable(false);

                        source.setHasSubscribed(1);
                        presenter.changeSubscription(23, source);
                    } else {
                        // Delegate on click event -> openSourceProfile().
                        holder.container.performClick();
                    }

                }
            });

            // Tapping anywhere on the cell, or on the flag of a followed source, opens the
            // profile.
            holder.container.setOnClickListener(new DebouncedClickListener(300) {
                @Override
                public void onSingleClick(View v) {
                    openSourceProfile(source);
                }
            });
        }

        @Override
        public int getItemCount() {
            return (sources == null) ? 0 : sources.size();
        }

        /**
         * Adds a one-shot layout listener that removes itself first, so it measures only once.
         * Example: a 180px-wide view with 210px of text gets 10sp, and its source id is recorded
         * for later binds.
         */
        private void shrinkTitleIfOverflow(final TextView view) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    double widthAvailable = view.getWidth();
                    TextPaint textPaint = view.getPaint();
                    double widthRequired = textPaint.measureText(view.getText().toString());

                    if (widthRequired > widthAvailable) {
                        view.setTextSize(10);
                        // The tag is read when layout happens, so the id is the one bound at that
                        // moment.
                        shrunkTitleIds.add(Long.parseLong((String) view.getTag()));
                    }
                }
            });
        }
    }

    /**
     * Holds the clickable cell container, icon, follow flag and title of one source in the grid.
     */
    private class SourceItemViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public SSImageView icon;
        public ImageView followFlag;
        public TextView title;

        public SourceItemViewHolder(Context context, View view) {
            super(view);
            container = view.findViewById(R.id.source_list_item);

            icon = (SSImageView) view.findViewById(R.id.subscribe_source_icon);
            followFlag = (ImageView) view.findViewById(R.id.subscribe_source_follow_status);
            title = (TextView) view.findViewById(R.id.subscribe_source_title);
        }
    }
}
