/*
 * Drives a RecyclerView feed made of header views, then CellRef cells, then an optional footer
 * "more" view. The adapter position of a cell is getHeaderCount() plus its index in cells.
 * getItemViewType picks a header type from the header's tag, -2 for the footer, or a cell type
 * through resolveViewType. onCreateViewHolder builds header or footer holders directly and asks
 * factories for cell holders. onBindViewHolder routes each holder by class to a bind helper, which
 * builds a statistics event and registers an impression. Page lifecycle calls switch impressions
 * and the background detail loader on and off. Edit mode runs through mEditMode, and the shared
 * scrollState reaches every card.
 */
package com.ss.android.application.article.feed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.config.Refreshable;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mine.LanguageDialogManager;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.ad.view.AdCardHolder;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.ArticleDetailExtras;
import com.ss.android.application.article.detail.newdetail.ArticleWebLoader;
import com.ss.android.application.article.feed.item.FeedViewFactory;
import com.ss.android.application.article.feed.item.WendaViewHolderFactory;
import com.ss.android.application.article.feed.card.AdFeedCard;
import com.ss.android.application.article.feed.card.BaseFeedCard;
import com.ss.android.application.article.feed.card.DoubleListFeedCard;
import com.ss.android.application.article.feed.card.ListPanelHolder;
import com.ss.android.application.article.feed.card.PanelViewHolder;
import com.ss.android.application.article.feed.card.TopicEntranceHolder;
import com.ss.android.application.article.feed.view.SearchTipView;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.state.ArticleStateHelper;
import com.ss.android.application.article.video.VideoPlayerController;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.async.loader.AsyncLoader;
import com.ss.android.framework.impression.ArticleImpressionTracker;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.impression.ImpressionController;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionRecyclerAdapter;
import com.ss.android.framework.page.PageLifecycle;
import com.ss.android.framework.page.PageVisibilityAware;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.detail.AnswerCache;
import com.ss.android.wenda.feedcard.BuzzQaViewHolder;
import com.ss.android.wenda.model.FeedBuzzQA;
import com.ss.android.wenda.utils.EventJsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The adapter registers itself with AppCore as a Refreshable for a single refresh. It receives
 * messages through its own eventHelper WeakHandler, and it follows page lifecycle callbacks to
 * pause and resume impressions.
 */
public class ArticleListAdapter extends ImpressionRecyclerAdapter implements RecyclerView.RecyclerListener,
        Refreshable, WeakHandler.IHandler, PageLifecycle {
    public boolean editable;

    /**
     * selectable, batchSelectable and selectionEnabled together gate edit-state binding in
     * bindCell, and any one of them being true is enough.
     */
    public boolean selectable;

    public boolean batchSelectable;
    public boolean selectionEnabled;

    /**
     * Interface for listening to the behaviors of the cells.
     */
    public interface CellActionListener {
        void onCellClick(CellRef cell, View anchor);

        void onCellStatClick(CellRef cell, View anchor, int position, EventParams eventParams);

        void showActionDialog(CellRef cell, View anchor, BaseDetailActionDialog.PagePosition position);

        void onCellSelected(CellRef cell, View anchor, boolean needRefresh);

        void onCellTagChanged(CellRef cell, View anchor, boolean isDel, String tag);

        void onCellSwipe(FeedItemCard itemCard, CellRef cell, View anchor, View contentLayout, boolean isDraging, boolean isShadow);

        boolean handleCellSwipe(ArticleItemViewHolder holder, CellRef cell, View anchor, View contentLayout, boolean isDraging, boolean isShadow);

        void onCellMenuClick(CellRef cell, View anchor);

        /**
         * Its result is merged into the statistics event that bindCell, bindAdCells and
         * bindWendaCell build for each impression. refreshPanel merges it only when the listener
         * is non-null.
         */
        ObservableEvent getEventHelper();

        /**
         * Read by bindEditState as the set of currently selected cells, matched against each bound
         * cell by cellId.
         */
        ArrayList<CellRef> getCellList();

        EventParams getEventParamHelper();

        /**
         * Consulted by canResume. A null listener counts as an active page.
         */
        boolean isPageActive();

        void bindAdView(View convertView, BaseAd baseAd, boolean showLabel, boolean mShowRationLabel,
                VideoPlayerController.CompleteListener mVideoComplete, View.OnClickListener adClickListener,
                View.OnClickListener adVideoListener,
                View.OnClickListener openActionListener);
    }

    /**
     * onViewDetachedFromWindow calls unbind. onViewRecycled calls recycle, unless the same holder
     * was the last one recycled.
     */
    public static interface RecyclableHolder {
        public void unbind();

        public void recycle();
    }

    /**
     * When scrolling stops, setScrollState calls applyPendingBind on every visible holder that
     * reports a pending bind.
     */
    public static interface DeferredBindHolder {
        public boolean isPendingBind();

        public void applyPendingBind();
    }

    public static interface Resumable {
        public void resume();
    }

    private Context mContext;
    public WeakHandler eventHelper;
    /**
     * Owned by the adapter. setCellList clears and refills it, so the caller's list object is not
     * kept. A cell's index here equals its adapter position minus getHeaderCount().
     */
    private final List<CellRef> cells;
    private final ConnectivityMonitor networkMonitor;
    private final CellActionListener mCellActionListener;
    private CategoryItem category;
    private EventParams mEventParamHelper;
    /**
     * Passed unchanged to FeedViewFactory.createItem for every item card.
     */
    private final int columnIndex;
    /**
     * Keys are assigned as 0, 1, 2… in insertion order, so a key always equals its index in the
     * array. headerTypes uses the same keys for each header's view type.
     */
    private SparseArray<View> headerViews;
    private SparseArray<View> footerViews;
    private SparseIntArray headerTypes;
    /**
     * While true and footers exist, getItemCount counts them, and the first footer view is shown
     * through view type -2.
     */
    private boolean hasMore = true; // we simply show a more view if there MAY have more to show
    public ArticleImpressionTracker mImpressionRegistry;
    private TimeFormatter appLayoutHelper;
    /**
     * Compared with the cell index in bindCell. The value -1 matches no cell, so no item is shown
     * as selected.
     */
    private int selectedPosition = -1;
    private View.OnClickListener clickListener;
    private ActionSender batchActionHelper;
    /**
     * The first cell whose cellType is -1, found by setCellList. getLastReadPosition and
     * getRefreshCount treat it as the last-read divider.
     */
    private CellRef headerCell;
    /**
     * The cell directly above the divider, set only when the divider sits at index 2 or later.
     * onHeaderClick makes it visible again.
     */
    private CellRef headerPrevCell;
    private LinearLayoutManager mLayoutManager;
    private String mCategoryId;
    /**
     * Only the first item card ever created gets the one-shot pre-draw listener that reports the
     * feed as shown.
     */
    private boolean firstPreDraw = true;
    private ArticleWebLoader detailHelper;
    private DisplaySettings appSettings;
    /**
     * Set to null in onDestroy, so every use checks for null first.
     */
    private AsyncLoader<String, Article, Void, Void, Boolean> detailLoader;
    protected View rootView;
    private AppCore appCore;
    private DisplaySettings appStatus;
    private LanguageDialogManager mMineManager;
    private boolean showGuide = true;
    /**
     * Filled from the feed language dialog style in refresh. The value 1 is one of the conditions
     * for showing the language dialog.
     */
    private int pageMode = 0;
    public int imageHeight;
    final int fullWidth;
    final int contentWidth;
    public int imageWidth;
    final int fullSpanHeight;
    private PageVisibilityAware pageHost;
    /**
     * Edit mode state: 0 off, 1 opening with animation, 2 open without animation, 3 closing with
     * animation, 4 closed without animation. setEditMode sets 1 or 3, and adjustEditMode moves 1
     * to 2 and 3 to 4, so later rebinds snap into place instead of animating again.
     */
    private int mEditMode;
    /**
     * Lets onViewRecycled skip a holder that is recycled twice in a row.
     */
    private RecyclerView.ViewHolder lastRecycledHolder;
    private LayoutInflater inflater;

    /**
     * Indicates the current scroll state.
     */
    private AtomicBoolean scrollState = new AtomicBoolean(false);

    // Drops the more view once all items fit into the visible area
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            try {
                if (mLayoutManager != null) {
                    Logger.i("ArticleListAdapter1", "onChanged() itemCount:" + getItemCount() + " mLayoutManager "
                            + mLayoutManager.findLastVisibleItemPosition() + " "
                            + mLayoutManager.findLastCompletelyVisibleItemPosition());
                }
                // Example: if the last completely visible position is 9, an item count of 10 or
                // more drops the footer through setHasMore(false).
                if (mLayoutManager != null && getItemCount() >= mLayoutManager.findLastCompletelyVisibleItemPosition() + 1) {
                    setHasMore(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Wires up the handler, loaders, helpers and tracker registration, then derives image and
     * layout sizes from the screen metrics.
     */
    public ArticleListAdapter(Context context, CellActionListener cellActionListener,
                              ConnectivityMonitor networkMonitor, View rootView,
                              PageVisibilityAware pageHost, int index, EventParams eventParamHelper, ArticleImpressionTracker impressionTracker) {
        this.mImpressionRegistry = impressionTracker;
        mContext = context;
        mEventParamHelper = eventParamHelper;
        eventHelper = new WeakHandler(this);
        appCore = AppCore.getInstance();
        appStatus = DisplaySettings.getInstance();
        this.columnIndex = index;
        this.rootView = rootView;
        this.pageHost = pageHost;
        mCellActionListener = cellActionListener;
        this.networkMonitor = networkMonitor;
        inflater = LayoutInflater.from(context);
        cells = new ArrayList<>();
        final Resources resources = mContext.getResources();
        // detailLoadCallback is declared further down, but instance field initializers run before
        // the constructor body, so it is already set here.
        detailLoader = new AsyncLoader<>(32, 1, detailLoadCallback);

        batchActionHelper = new ActionSender(context, appCore);
        // refresh() removes this adapter again after its first call, so the registration lasts for
        // one refresh only.
        this.appCore.addRefreshable(this);
        mMineManager = LanguageDialogManager.getInstance();

        // Setup image size
        int itemImageHeight = resources.getDimensionPixelSize(R.dimen.item_image_height);
        int itemImageWidth = resources.getDimensionPixelSize(R.dimen.item_image_width);
        int appFullWidth = resources.getDisplayMetrics().widthPixels;
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        // The image width is a third of the screen width, and the height keeps the
        // item_image_height to item_image_width ratio. Example: a 1080 px screen gives a width of
        // 360, and dimensions of 60 and 90 give a height of 60 * 360 / 90 = 240. The multiply
        // happens before the integer division.
        imageWidth = appFullWidth / 3;
        imageHeight = itemImageHeight * imageWidth / itemImageWidth;
        fullWidth = appFullWidth;
        // The screen width minus the left and right pager margins.
        contentWidth = appFullWidth - resources.getDimensionPixelOffset(R.dimen.feed_appad_pager_margin_left) - resources.getDimensionPixelOffset(R.dimen.feed_appad_pager_margin_right);
        if (category != null && "0".equals(category.category)) {
            fullSpanHeight = fullWidth;
        } else {
            // Twice the screen height, or twice the screen width when the height is not positive.
            // Example: a height of 1920 gives 3840.
            fullSpanHeight = (screenHeight > 0 ? screenHeight : appFullWidth) * 2;
        }
        appLayoutHelper = new TimeFormatter(context);
        if (mImpressionRegistry != null) {
            // Registers this adapter with the tracker that records impressions for its holders.
            mImpressionRegistry.register(this);
        }

        appSettings = DisplaySettings.getInstance();
        // Created up front only when transcoding is allowed. bindCell also creates it on demand
        // for native preload.
        if (appSettings.isTransCodeAllowed()) {
            detailHelper = new ArticleWebLoader(mContext, null, true, null);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof SimpleViewHolder && holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    /**
     * pos is an index into cells, not an adapter position. Article and Q&A cells get a further
     * split by layout. The divider type -1 maps to 8, and any unlisted cellType yields 0.
     */
    private int resolveViewType(int pos) {
        CellRef cellRef = cells.get(pos);
        int viewType = 0;
        switch (cellRef.cellType) {
            case -1:
                viewType = 8;
                break;
            case CellRef.TYPE_ARTICLE:
                viewType = getCardViewType(cellRef);
                break;
            case CellRef.TYPE_VIDEO_CELL:
                viewType = 11;
                break;
            case CellRef.TYPE_AD_CELL:
                viewType = 12;
                break;
            case CellRef.TYPE_FEED_LIST:
                viewType = 24;
                break;
            case CellRef.TYPE_FORUM:
                viewType = 26;
                break;
            case CellRef.TYPE_FANTASY:
                viewType = 25;
                break;
            case CellRef.TYPE_BUZZQA:
                viewType = getWendaViewType(cellRef);
                break;
            case CellRef.TYPE_REPOST:
                viewType = 9;
                break;
            case CellRef.TYPE_GROUP:
                viewType = 10;
                break;
        }
        return viewType;
    }

    /**
     * Create view holder for the post typed cells.
     *
     * @param parent   the parent
     * @param viewType the view type
     * @return the view holder
     */
    private RecyclerView.ViewHolder createCellHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;

        // Check wenda first.
        WendaViewHolderFactory.WendaViewHolder holder = WendaViewHolderFactory.create(parent, mContext, viewType,
                mCellActionListener, imageWidth, imageHeight);
        result = holder;
        // A null result from the Q&A factory means this view type is not a Q&A type, so the card
        // factories are tried next.
        if (result != null) {
            BuzzQaViewHolder buzzQaCell = holder.getCell();
            buzzQaCell.getItemView().setTag(buzzQaCell);
        } else {
            // Each card gets its own EventParams derived from the adapter's parameters, built with
            // AdFeedCard.class.
            BaseFeedCard card = FeedViewFactory.createCell(viewType, parent, mContext, this,
                    mCellActionListener, new EventParams(mEventParamHelper, AdFeedCard.class));

            if (card != null) {
                card.getItemView().setTag(card.getImpressionTracker());
                result = card.getViewHolder();

            } else {
                FeedItemCard itemCard = FeedViewFactory.createItem(parent, viewType, this, mContext, networkMonitor,
                        mCellActionListener, batchActionHelper, columnIndex, appLayoutHelper,
                        imageWidth, imageHeight, fullWidth, fullSpanHeight);

                final View view = itemCard.rootView;
                view.setTag(itemCard);

                // Cleared before the listener is added, so later item cards never register one.
                if (firstPreDraw) {
                    firstPreDraw = false;
                    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // pre draw, remove the listener
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            // notify the first view is ready
                            if (mContext instanceof BottomTabMainActivity) {
                                ((BottomTabMainActivity) mContext).onFeedListShown(mCategoryId);
                            }
                            // Returning true lets the pending frame draw.
                            return true;
                        }
                    });
                }
                result = itemCard.getHolder();
            }
        }
        return result;
    }

    /**
     * Whether any of the selection modes is enabled.
     *
     * @return true if selectable, batch selectable or selection enabled
     */
    public boolean ensureTracker() {
        return selectable || batchSelectable || selectionEnabled;
    }

    /**
     * position is the cell index (adapter position minus headers). The method binds the article,
     * then edit state, then the impression, then first-impression persistence, then background
     * detail loading or transcode preload.
     */
    private void bindCell(final ArticleItemViewHolder holder, final int position, final CellRef cellRef) {
        holder.bindArticle(cellRef, position);

        RecyclerView rv = getRecyclerView();
        if (rv != null) {
            // Stores the list's on-screen rectangle in the holder's touchRect on every bind.
            rv.getGlobalVisibleRect(holder.touchRect);
        }

        holder.rootView.setSelected(position == selectedPosition);

        // Update editable/selectable state
        if ((selectable || batchSelectable || selectionEnabled) && holder.deleteCheckLayout != null && mEditMode != 0) {
            bindEditState(holder, cellRef);
        }

        Article article = cellRef.article;
        String key = article.getItemKey();

        // Build the stats values
        StatisticEvents.ArticleEvent event = new StatisticEvents.ArticleEvent();
        event.combineEvent(mCellActionListener == null ? null : mCellActionListener.getEventHelper());
        event.combineEvent(article.toStatItem());
        event.combineEvent(AppLog.createEventRecord(mContext, "Article Stay"));
        event.combineJsonObject(cellRef.logExtra);
        event.mLogPb = article.mLogPb;
        event.mImprId = article.mImprId;
        event.mArticleClass = article.mArticleClass;
        event.mArticleSubClass = article.mArticleSubClass;
        event.mEnterFrom = mEventParamHelper.getTypedParam(String.class, "enter_from", 2);
        holder.setImpression(1, key, String.valueOf(article.mGroupId), "", "Item ID", article.mItemId,
                "Aggr Type", article.mAggrType, event);

        // The impression is resumed right away only while impressions are enabled and the page is
        // active. Otherwise it waits for onResume.
        if (canResume()) {
            resumeImpression(holder);
        }

        // Save the impression
        if (article.mImpressionTimestamp <= 0L) {
            article.setImpressionTimestamp(System.currentTimeMillis());
            ArticleDbHelper db = ArticleDbHelper.getInstance(mContext);
            if (db != null) {
                db.saveImpression(article);
            }
        } else if (Logger.isDebug()) {
            Logger.d("ArticleListAdapter", "has impression : gid = " +
                    article.mGroupId + ", title = " + article.mTitle + ", ts = " + article.mImpressionTimestamp);
        }

        // Load the article detail in the background
        if (article.needsRemoteLoad() && networkMonitor.isConnected() && detailLoader != null) {
            if (!article.hasTranscodeRules()) {
                detailLoader.load(article.getItemKey(), article, null, null);
            }
        }

        // Preload page detail
        if (!article.isPreloadedNativeTransCode() && article.hasTranscodeRules() &&
                appSettings.isNativeTransCodePreload()) {
            // The flag is set before loading, so each article is preloaded at most once, even if
            // the load fails.
            article.setPreloadedNativeTransCode(true);
            if (detailHelper == null) {
                detailHelper = new ArticleWebLoader(mContext, null, true, null);
            }
            detailHelper.loadArticle(article);
        }
    }

    /**
     * Modes 1 and 2 show the delete checkbox checked when the cell's id appears in the listener's
     * selected list. Modes 3 and 4 hide the panel. Cells with a null cellId in the selected list
     * never match.
     */
    private void bindEditState(final ArticleItemViewHolder holder, CellRef cellRef) {
        if (cellRef != null) {
            boolean isOpen = mEditMode == 1 || mEditMode == 2;
            holder.setDoubleClickDelay(isOpen);
            if (isOpen) {
                ArrayList<CellRef> cellList = mCellActionListener.getCellList();
                boolean isSelected = false;
                if (cellList != null) {
                    for (CellRef selectedCell : cellList) {
                        if (selectedCell.cellId != null && selectedCell.cellId.equals(cellRef.cellId)) {
                            isSelected = true;
                            break;
                        }
                    }
                }
                CheckBox delete_check = (CheckBox) holder.rootView.findViewById(R.id.delete_check);
                delete_check.setChecked(isSelected);
            }

            // While open, the holder whose item position equals cells.size() gets an extra spacer
            // view. Every other holder has its spacer removed, because recycled views may still
            // carry one from an earlier bind.
            if (isOpen && cells.size() == holder.getItemPosition()) {
                View favor_list_tmp_bottom = holder.rootView.findViewById(R.id.favor_list_tmp_bottom);
                // Looked up by id, so repeated binds of the same view add at most one spacer.
                if (favor_list_tmp_bottom == null) {
                    Logger.i("ArticleListAdapter", "setMyFavorLayout addTmpBottom " + (cells.size() - 1) + " " + holder.getItemPosition() + " " + cellRef.article.mTitle);
                    View tmpBottom = new View(mContext);
                    tmpBottom.setId(R.id.favor_list_tmp_bottom);
                    tmpBottom.setBackgroundColor(mContext.getResources().getColor(com.ss.android.media.R.color.ssxinmian3));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            mContext.getResources().getDimensionPixelOffset(R.dimen.my_favor_bottom_delete_height));
                    // The spacer sits below the divider view when there is one, otherwise below
                    // the contents wrapper.
                    params.addRule(RelativeLayout.BELOW, (holder.dividerView != null ? holder.dividerView.getId() : holder.contentsWrapper.getId()));
                    holder.rootView.addView(tmpBottom, params);
                }
            } else {
                View favor_list_tmp_bottom = holder.rootView.findViewById(R.id.favor_list_tmp_bottom);
                if (favor_list_tmp_bottom != null) {
                    // need to remove the tmp view
                    Logger.i("ArticleListAdapter", "setMyFavorLayout removeTmpBottom " + (cells.size() - 1) + " " + holder.getItemPosition() + " " + cellRef.article.mTitle);
                    holder.rootView.removeView(favor_list_tmp_bottom);
                }
            }

            boolean isAnim = (mEditMode == 3 || mEditMode == 4);

            // When opening, the check layout is made visible before it slides in. When closing, it
            // is deselected and slid out, and the animation end listener sets it to GONE.
            if (isOpen) {
                ViewUtils.setVisibility(holder.deleteCheckLayout, View.VISIBLE);
                animateEditPanel(holder, true);
            } else if (isAnim) {
                holder.deleteCheckLayout.setSelected(false);
                animateEditPanel(holder, false);
            }
        }
    }

    /**
     * Slides the contents right by feed_delete_layout_width while the check layout moves from
     * -width to 0, and reverses both when hiding. Modes 1 and 3 run for 300 ms, and modes 2 and 4
     * run for 0 ms.
     */
    private void animateEditPanel(final ArticleItemViewHolder holder, final boolean show) {
        int deleteOffset = 0;
        if (mEditMode == 1 || mEditMode == 3) {
            deleteOffset = 300;
        }
        int width = mContext.getResources().getDimensionPixelOffset(R.dimen.feed_delete_layout_width);
        ValueAnimator animator = show ? ObjectAnimator.ofFloat(holder.contentsWrapper, "translationX", 0, width)
                : ObjectAnimator.ofFloat(holder.contentsWrapper, "translationX", width, 0);
        ValueAnimator animatorTwo = show ? ObjectAnimator.ofFloat(holder.deleteCheckLayout, "translationX", -width, 0)
                : ObjectAnimator.ofFloat(holder.deleteCheckLayout, "translationX", 0, -width);

        animator.setDuration(deleteOffset);
        animatorTwo.setDuration(deleteOffset);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator, animatorTwo);
        set.start();

        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final visibility is applied only once the slide has finished, so a hidden
                // panel stays on screen during the slide-out.
                ViewUtils.setVisibility(holder.deleteCheckLayout, show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @SuppressWarnings("unused")
    public int getCellCount() {
        return cells.size();
    }

    @SuppressWarnings("unused")
    public Object getCell(int index) {
        return index >= 0 && index < cells.size() ? cells.get(index) : null;
    }

    /**
     * Pauses every tracked impression and marks the shared video player as not playing.
     */
    public void resetState() {
        pauseImpressions();
        VideoPlayerController2.getInstance().setPlaying(false);
    }

    /**
     * Sets the scroll state of the list
     *
     * @param scrolling States whether the list is scrolling.
     */
    public void setScrollState(boolean scrolling) {
        if (scrollState.get() != scrolling) {
            scrollState.set(scrolling);

            if (!scrolling) {
                // recyclerView is a reference kept by the base adapter, so both the reference and
                // its target are checked before use.
                RecyclerView rv = recyclerView != null ? recyclerView.get() : null;
                if (rv != null && recyclerView != null && recyclerView.get() != null && rv.getLayoutManager() instanceof LinearLayoutManager) {
                    // We iterate through all the visible items and do the deferred rendering
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();

                    int binStart = lm.findFirstVisibleItemPosition();
                    int binEnd = lm.findLastVisibleItemPosition();
                    // The bounds are adapter positions, so header and footer holders are included
                    // and skipped by the instanceof check.
                    for (int position = binStart; position <= binEnd; ++position) {
                        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
                        if (holder instanceof DeferredBindHolder) {
                            DeferredBindHolder pending = (DeferredBindHolder) holder;
                            if (pending.isPendingBind()) {
                                pending.applyPendingBind();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * On the first (header) item clicked.
     *
     * @param view the clicked view
     */
    public void onHeaderClick(View view) {
        appCore.getCategoryRefreshManager().refreshCategory(mCategoryId);
        headerPrevCell.hidden = false;
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Large-image Q&A cells split by layout_type into 23 or 21. Multi-image cells map to 22, and
     * no-image cells map to 20. Any other combination, or a missing feedBuzzQa, gives 0.
     */
    private int getWendaViewType(CellRef cell) {
        int viewType = 0;
        if (cell != null && cell.feedBuzzQa != null) {
            if (cell.feedBuzzQa.display_type == BuzzQaViewHolder.TYPE_LARGE_IMAGE) {
                if (cell.feedBuzzQa.layout_type == BuzzQaViewHolder.MODE_DEFAULT) {
                    viewType = 23;
                } else if (cell.feedBuzzQa.layout_type == BuzzQaViewHolder.MODE_ALT) {
                    viewType = 21;
                }
            } else if (cell.feedBuzzQa.display_type == BuzzQaViewHolder.TYPE_MULTI_IMAGE) {
                viewType = 22;
            } else if (cell.feedBuzzQa.display_type == BuzzQaViewHolder.TYPE_NO_IMAGE) {
                viewType = 20;
            }
        }
        return viewType;
    }

    /**
     * Turns the layout type from ArticleItemViewHolder.computeLayoutType into a view type.
     * Example: layout 4 becomes view type 1, and layout 15 becomes 27. Layout types with no case
     * here, such as 7, 9, 10 and 14, give 0.
     */
    private int getCardViewType(CellRef cell) {
        int viewType = 0;
        if (cell != null) {
            int type = ArticleItemViewHolder.computeLayoutType(cell, fullWidth, fullSpanHeight, networkMonitor);
            switch (type) {
                case 0:
                    viewType = 5;
                    break;
                case 1:
                    viewType = 4;
                    break;
                case 2:
                    viewType = 3;
                    break;
                case 3:
                    viewType = 2;
                    break;
                case 4:
                    viewType = 1;
                    break;
                case 5:
                    viewType = 6;
                    break;
                case 6:
                    viewType = 7;
                    break;
                case 8:
                    viewType = 14;
                    break;
                case 11:
                    viewType = 17;
                    break;
                case 12:
                    viewType = 18;
                    break;
                case 13:
                    viewType = 19;
                    break;
                case 15:
                    viewType = 27;
                    break;
                default:
                    break;
            }
        }
        return viewType;
    }

    /**
     * Rebinds everything. getTracker reads the category only when it first creates the tracker, so
     * later category changes do not reach an existing tracker.
     */
    public void setCategory(CategoryItem category) {
        this.category = category;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    /**
     * Only stored and returned here.
     */
    private boolean autoScroll = false;

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setBatchSelectable(boolean batchSelectable) {
        this.batchSelectable = batchSelectable;
    }

    /**
     * Updates the feed cell list.
     *
     * @param cells the updated cell list.
     */
    public void updateCells(final List<CellRef> cells) {

        if (recyclerView.get() != null && !recyclerView.get().isComputingLayout()) {
            setCellList(cells);
            notifyDataSetChanged();
        }
    }

    /**
     * Updates cells.
     *
     * @param cells   the cell list to set.
     * @param removed ignored.
     */
    public void updateCells(final List<CellRef> cells, final boolean removed) {
        updateCells(cells);
    }

    /**
     * A single refresh from AppCore. showGuide is true when the stored showFeedLanguageCard
     * setting is 0. With style 1 and a BottomTabMainActivity context, the language dialog is
     * shown. The adapter then always unregisters itself.
     */
    @Override
    public void refresh() {
        pageMode = appStatus.getFeedLanguageDialogStyle();
        showGuide = AppLocalSettingModel.getInstance().showFeedLanguageCard.get().intValue() == 0;
        if (showGuide && pageMode == 1 && mContext != null && mContext instanceof BottomTabMainActivity) {
            showGuide = false; //only show once, so set false
            mMineManager.show((Activity) mContext, null, mEventParamHelper);
        }

        appCore.removeRefreshable(this);
    }

    /**
     * Returns the adapter position, including the header offset, of the first cell with an equal
     * cellId, or -1 when none is found or the list is empty.
     */
    public int findPositionById(CellRef cellRef) {
        if (cells == null || cells.isEmpty()) {
            return -1;
        } else {
            for (int i = 0; i < cells.size(); i++) {
                if (cells.get(i).cellId.equals(cellRef.cellId)) {
                    return i + getHeaderCount();
                }
            }
        }

        return -1;
    }

    /**
     * Does not notify the adapter, so callers such as updateCells must notify afterwards. It also
     * finds the divider. Example: a divider at index 3 sets headerPrevCell to the cell at index 2.
     * With no divider, headerCell stays null.
     */
    public void setCellList(List<CellRef> data) {
        cells.clear();
        cells.addAll(data);
        headerCell = null;
        int pos = 0;
        for (pos = 0; pos < cells.size(); pos++) {
            CellRef cell = cells.get(pos);
            if (cell.cellType == -1) {
                headerCell = cell;
                break;
            }
        }
        // A divider at index 0 or 1 leaves headerPrevCell as it was.
        if (headerCell != null && pos > 1) {
            headerPrevCell = cells.get(pos - 1);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Detached holders drop their bindings through unbind, while recycling is handled
        // separately in onViewRecycled.
        if (holder instanceof RecyclableHolder) {
            ((RecyclableHolder) holder).unbind();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        int holderInt = holder.getLayoutPosition();
        // A holder recycled twice in a row is only logged the second time. Both the base handling
        // and recycle() are skipped for it.
        if (lastRecycledHolder != null && lastRecycledHolder.equals(holder)) {
            Logger.i("ArticleListAdapter", "onViewRecycled invoke: holders equal at pos " + holderInt);
        } else {
            lastRecycledHolder = holder;
            super.onViewRecycled(holder);
            if (holder instanceof RecyclableHolder) {
                ((RecyclableHolder) holder).recycle();
            }
        }
    }

    /**
     * The parameter shadows the field and is only used as a trigger, and the current mode is what
     * changes. Example: after setEditMode(true) sets 1, calling adjustEditMode(1) turns it into 2,
     * so later binds open without animation. Mode 3 likewise becomes 4.
     */
    public void adjustEditMode(int mEditMode) {
        if ((mEditMode == 1 || mEditMode == 2) && this.mEditMode != 0) {
            if (this.mEditMode == 1) {
                this.mEditMode = 2;
            }
            if (this.mEditMode == 3) {
                this.mEditMode = 4;
            }
        }
    }

    public void setEditMode(boolean visible) {
        // true selects animated opening (1), and false selects animated closing (3). Every visible
        // item is then rebound.
        mEditMode = visible ? 1 : 3;
        notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // impressionEnabled is inherited from the base adapter. It must be true before
        // resumeImpressions, because canResume checks it.
        impressionEnabled = true;
        if (detailLoader != null) {
            detailLoader.resume();
        }

        // Impressions are resumed only when there are cells to track.
        if (!cells.isEmpty()) {
            resumeImpressions();
        }

    }

    @Override
    public void onPause() {
        // Impressions are paused while still enabled, and only then disabled, so later canResume
        // checks return false.
        pauseImpressions();
        impressionEnabled = false;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Stops the background loader and releases it. bindCell and onResume skip a null loader.
     */
    @Override
    public void onDestroy() {
        if (detailLoader != null) {
            detailLoader.stop();
        }
        detailLoader = null;
    }

    /**
     * doInBackground checks whether the article's full detail can be obtained, and its Boolean
     * arrives as content in onLoaded. That value comes from a primitive boolean, so it is never
     * null when unboxed.
     */
    AsyncLoader.LoadCallback<String, Article, Void, Void, Boolean> detailLoadCallback =
            new AsyncLoader.LoadCallback<String, Article, Void, Void, Boolean>() {
                @Override
                public Boolean doInBackground(String key, Article request, Void params) {
                    return isDetailReady(request);
                }

                @Override
                public void onLoaded(String key, Article request, Void params, Void result, Boolean content) {
                    markContentLoaded(request, content.booleanValue());
                }
            };

    /**
     * Checks the local database first. When no full article is stored there, or its title is
     * empty, it fetches the detail through ArticleQueryThread and treats a non-empty title as
     * success. Any Throwable is logged and counted as not ready.
     */
    private boolean isDetailReady(Article request) {
        if (request == null) {
            return false;
        }
        try {
            ArticleDbHelper db = ArticleDbHelper.getInstance(mContext);
            ArticleDetailExtras article = db != null ? db.getFullArticle(request, false) : null;

            if (article == null || StringUtils.isEmpty(article.title)) {
                article = ArticleQueryThread.fetchArticleDetail(db, request.mGroupId, request.mItemId,
                        request.mAggrType, false, null, false);
                return article != null && !StringUtils.isEmpty(article.title);
            }

            return true;
        } catch (Throwable t) {
            Logger.w("ArticleListAdapter", "get article detail exception: " + t);
            return false;
        }
    }

    /**
     * Only ever sets the flag to true. A failed load leaves an earlier true value in place.
     */
    private void markContentLoaded(Article request, boolean result) {
        if (result && request != null) {
            request.mContentLoaded = true;
        }
    }

    @Override
    public boolean isImpressionActive(int type, Impression impression) {
        return impressionEnabled && canResume();
    }

    @Override
    public boolean canResume() {
        return impressionEnabled && (mCellActionListener == null || mCellActionListener.isPageActive());
    }

    @Override
    public ImpressionController getTracker() {
        if (tracker == null) {
            tracker = ImpressionManager.getInstance().getOrCreateRecorder(mContext, 1,
                    category == null ? null : category.category, mEventParamHelper);
            mEventParamHelper.categoryItem = category;
        }
        return tracker;
    }

    /**
     * The adapter position of the last-read divider (the first cell of type -1), or -1 without one.
     */
    public int getLastReadPosition() {
        int index = headerCell == null ? -1 : cells.indexOf(headerCell);
        // Example: with 2 header views and the divider at cell index 4, this returns 6.
        return index < 0 ? -1 : index + getHeaderCount();
    }

    /**
     * The number of cells above the last-read divider, that is, those the latest refresh brought.
     */
    public int getRefreshCount() {
        int index = headerCell == null ? -1 : cells.indexOf(headerCell);
        // Example: a divider at cell index 4 means 4 new cells. A missing divider, or one at index
        // 0, gives 0.
        return Math.max(index, 0);
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onStopListening() {
    }

    /**
     * Rebuilds the stats event for a video cell, then scans the visible holders for a list panel
     * whose current article is a video with the same videoData id. It rebinds only the first match
     * and stops there.
     */
    private void refreshPanel(CellRef cellRef) {
        ArticleStateHelper videoData = cellRef.videoData;
        if (ArticleStateHelper.isValid(videoData) && getRecyclerView() != null) {
            ArticleEvents.LogPbEvent statEvent = new ArticleEvents.LogPbEvent();
            if (mCellActionListener != null) {
                statEvent.combineEvent(mCellActionListener.getEventHelper());
            }
            statEvent.combineEvent(videoData.getEventParams());
            statEvent.combineJsonObject(cellRef.logExtra);
            if (cellRef.article != null) {
                statEvent.mLogPb = cellRef.article.mLogPb;
            }
            Logger.w("ArticleListAdapter", "refreshPanel");
            if (recyclerView != null && recyclerView.get() != null) {
                RecyclerView rv = recyclerView.get();
                if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                    int binStart = lm.findFirstVisibleItemPosition();
                    int binEnd = lm.findLastVisibleItemPosition();
                    for (int position = binStart; position <= binEnd; ++position) {
                        RecyclerView.ViewHolder holder = recyclerView.get().findViewHolderForAdapterPosition(position);
                        if (holder instanceof BaseFeedCard.CardViewHolder
                                && ((BaseFeedCard.CardViewHolder) holder).getCard() instanceof ListPanelHolder) {
                            // The card's impression tracker is assumed to be a PanelViewHolder,
                            // which keeps the currently shown cell and its position.
                            PanelViewHolder pending = (PanelViewHolder) ((ListPanelHolder) ((BaseFeedCard.CardViewHolder) holder)
                                    .getCard()).getImpressionTracker();
                            CellRef currentCellRef = pending.currentArticle;
                            if (currentCellRef != null && currentCellRef.isVideo()) {
                                ArticleStateHelper currentVideoData = currentCellRef.videoData;
                                if (ArticleStateHelper.isValid(videoData) && currentVideoData.id == videoData.id) {
                                    Logger.w("ArticleListAdapter", "refreshPanel, find cell");
                                    pending.bindPanel(currentCellRef, pending.position, statEvent, true);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Messages are ignored until the page's view exists. Only what == 10 carrying a video CellRef
     * leads to a panel refresh.
     */
    @Override
    public void handleMsg(Message msg) {
        if (pageHost != null && pageHost.isViewCreated()) {
            int type = msg.what;
            if (msg.obj instanceof CellRef) {
                CellRef cellRef = (CellRef) msg.obj;
                if (cellRef.isVideo() && type == 10) {
                    refreshPanel(cellRef);
                }
            }
        }
    }

    /**
     * The same view is never added twice. Type and show-when-empty are stored as tags on the view,
     * and the type is also mirrored into headerTypes under the same key. The new key is the
     * current size, which keeps keys contiguous from 0.
     */
    public void addHeaderView(View header, Integer type, Boolean showItemWhenEmpty) {
        if (headerViews == null) {
            headerViews = new SparseArray<>();
        }
        if (headerTypes == null) {
            headerTypes = new SparseIntArray();
        }
        if (headerViews.indexOfValue(header) < 0) {
            header.setTag(R.id.recycler_view_header_type, type);
            header.setTag(R.id.recycler_view_header_show_when_empty, showItemWhenEmpty);
            int index = headerViews.size();
            headerViews.put(index, header);
            headerTypes.put(index, type);
        }
    }

    /**
     * Deduplicated like headers. getItemCount counts every footer, but onCreateViewHolder only
     * ever wraps the first one.
     */
    public void addFooterView(View footer) {
        if (footerViews == null) {
            footerViews = new SparseArray<>();
        }
        if (footerViews.indexOfValue(footer) < 0) {
            int index = footerViews.size();
            footerViews.put(index, footer);
        }
    }

    /**
     * Add or remove the more view depending on the status of the list.
     *
     * @param hasMore Whether there are more data to be shown.
     */
    public void setHasMore(boolean hasMore) {
        // Notifies only on a change. When turning on, getItemCount() still excludes the footer, so
        // it equals the footer's new position. Example: 10 cells and 1 header give 11, and the
        // insert is at 11.
        if (!this.hasMore && hasMore) {
            notifyItemInserted(getItemCount());
        }
        // Turning off is notified while the footer is still counted. Example: 10 cells, 1 header
        // and 1 footer give 12, and position 11 is removed.
        if (this.hasMore && !hasMore) {
            notifyItemRemoved(getItemCount() - 1);
        }
        this.hasMore = hasMore;
    }

    /**
     * With cells, the count is cells plus every header plus the footers while hasMore is true.
     * Example: 10 cells, 2 headers and 1 footer give 13. With no cells, only headers tagged to
     * show when empty are counted, and no footer is shown.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        int size = cells.size();
        if (size > 0) {
            itemCount = size + getHeaderCount() + (hasMore && footerViews != null ? footerViews.size() : 0);
        } else if (headerViews != null) {
            for (int i = 0; i < headerViews.size(); i++) {
                View header = headerViews.get(i);
                Object showWhenEmptyTag = header.getTag(R.id.recycler_view_header_show_when_empty);
                if (showWhenEmptyTag instanceof Boolean) {
                    boolean showWhenEmpty = ((boolean) showWhenEmptyTag);
                    itemCount += showWhenEmpty ? 1 : 0;
                }
            }
        }
        return itemCount;
    }

    /**
     * Returns the adapter position of this exact cell, found with indexOf, or -1 for null, an
     * empty list or an absent cell.
     */
    int getAdapterPositionOf(CellRef target) {
        int index = -1;
        if (target != null && cells.size() > 0) {
            index = cells.indexOf(target);
            if (index < 0 || index >= cells.size()) {
                index = -1;
            } else {
                index += getHeaderCount();
            }
        }
        return index;
    }

    /**
     * Maps a header position to its index in headerViews, skipping headers hidden while empty.
     */
    private int headerIndexAt(int position) {
        // With cells present, every header is visible, so positions map one to one.
        if (!cells.isEmpty()) {
            return position;
        }
        int visible = 0;
        for (int i = 0; i < headerViews.size(); i++) {
            // Example: headers A(hide), B(show), C(show) with no cells give position 0 = index 1
            // and position 1 = index 2.
            if (Boolean.TRUE.equals(headerViews.get(i).getTag(R.id.recycler_view_header_show_when_empty))) {
                if (visible == position) {
                    return i;
                }
                visible++;
            }
        }
        return position;
    }

    /**
     * Header positions take the header's type tag. The position equal to the item count minus the
     * footer count takes -2. Every other position is resolved from its cell.
     */
    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        int type = 0;
        int footerCount = footerViews == null ? 0 : footerViews.size();
        if (headerCount > 0 && position < headerCount) {
            type = (int) headerViews.get(headerIndexAt(position)).getTag(R.id.recycler_view_header_type);
        } else if (hasMore && (footerCount + position) == getItemCount()) {
            type = -2;
        } else {
            // getViewTypeCount is a constant 13, so this check always passes.
            if (getViewTypeCount() > 1) {
                type = resolveViewType(position - headerCount);
            }
        }
        return type;
    }

    /**
     * Header types 101 to 105 are matched to the first header registered with that type. Type -2
     * wraps the first footer. Every other type goes to the cell factories.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (isHeaderViewType(viewType)) {
            // Because headerViews keys run from 0, the array index that indexOfValue returns is
            // also the key for headerViews.get.
            int index = headerTypes.indexOfValue(viewType);
            View headerView = headerViews.get(index);
            // Headers and the footer are forced to full width and wrap-content height before they
            // are wrapped in a holder.
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            switch ((int) headerView.getTag(R.id.recycler_view_header_type)) {
                case 101:
                    holder = new HeaderHolder101(headerView);
                    break;
                case 102:
                    holder = new HeaderHolder102(headerView);
                    break;
                case 103:
                    holder = new HeaderHolder103(headerView);
                    break;
                case 104:
                    holder = new HeaderHolder104(headerView);
                    break;
                case 105:
                    holder = new HeaderHolder105(headerView);
                    break;
                default:
                    holder = new SimpleViewHolder(headerView);

            }
        } else if (viewType == -2) {
            // Every footer holder shares this one view, given full width and wrap-content height.
            footerViews.get(0).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new SimpleViewHolder(footerViews.get(0));
        } else {
            holder = createCellHolder(parent, viewType);
        }
        return holder;
    }

    private boolean isHeaderViewType(int viewType) {
        return viewType == 101 ||
                viewType == 102 ||
                viewType == 103 ||
                viewType == 104 ||
                viewType == 105;
    }

    /**
     * The instanceof checks are independent, and header and footer SimpleViewHolders match none of
     * them, so they bind nothing. For cells, p is the cell index used by every helper.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WendaViewHolderFactory.WendaViewHolder) {
            int p = position - getHeaderCount();
            CellRef cell = cells.get(p);
            bindWendaCell(holder, cell);
        }
        if (holder instanceof FeedItemCard.FeedItemViewHolder) {
            int p = position - getHeaderCount();
            CellRef cell = cells.get(p);
            FeedItemCard card = ((FeedItemCard.FeedItemViewHolder) holder).getOwner();
            if (card instanceof ArticleItemViewHolder) {
                bindCell((ArticleItemViewHolder) card, p, cell);
            }
        }
        if (holder instanceof BaseFeedCard.CardViewHolder) {
            int p = position - getHeaderCount();
            CellRef cell = cells.get(p);
            BaseFeedCard card = ((BaseFeedCard.CardViewHolder) holder).getCard();
            // A feed-list card right after the divider has its inner cards paused, and one right
            // before the divider has them resumed. These cells are assumed to use
            // DoubleListFeedCard.
            if (p != 0 && cell.cellType == CellRef.TYPE_FEED_LIST
                    && cells.get(p - 1).cellType == -1) {
                ((DoubleListFeedCard) card).pauseCards();
            }
            if (cell.cellType == CellRef.TYPE_FEED_LIST && p < cells.size() - 1
                    && cells.get(p + 1).cellType == -1) {
                ((DoubleListFeedCard) card).resumeCards();
            }
            // The card receives the adapter's shared scrollState object, so it sees later scroll
            // changes.
            card.bindData(cell, p, scrollState);
            Impression impression = card.getImpressionTracker();
            if (impression instanceof AdCardHolder) {
                bindAdCells((AdCardHolder) impression, cell);
            }
            if (impression instanceof TopicEntranceHolder) {
                ((TopicEntranceHolder) impression).trackEnter(mEventParamHelper);
            }
        }
    }

    /**
     * Builds one impression state per sub-cell, keyed "1_" plus the item key, with its own stats
     * event. The whole group is registered under the first sub-cell's key. With no sub-cells,
     * nothing is registered, but resumption is still attempted.
     */
    private void bindAdCells(AdCardHolder adCardHolder, CellRef cell) {
        List<Impression.ImpressionState> states = new ArrayList<>();
        for(CellRef subCell : cell.subCells) {
            final Article adArticle = subCell.article;
            // Build the stats values
            StatisticEvents.ArticleEvent event = new StatisticEvents.ArticleEvent();
            event.combineEvent(mCellActionListener == null ? null : mCellActionListener.getEventHelper());
            event.combineEvent(adArticle.toStatItem());
            event.combineEvent(AppLog.createEventRecord(mContext, "Article Stay"));
            event.combineJsonObject(subCell.logExtra);
            event.mLogPb = adArticle.mLogPb;
            event.mImprId = adArticle.mImprId;
            event.mArticleClass = adArticle.mArticleClass;
            event.mArticleSubClass = adArticle.mArticleSubClass;
            event.mEnterFrom = mEventParamHelper.getTypedParam(String.class, "enter_from", 2);
            Impression.ImpressionState state = new Impression.ImpressionState();
            state.type = 1;
            state.key = state.type + "_" + adArticle.getItemKey();
            state.commentId =  String.valueOf(adArticle.mGroupId);
            state.trackerTag = "";
            state.statParams = event;
            states.add(state);
        }

        if (cell.subCells.size() > 0) {
            Article first = cell.subCells.get(0).article;
            adCardHolder.setGroupImpression(1, first.getItemKey(), String.valueOf(first.mGroupId), null, states);
        }
        if (canResume()) {
            resumeImpression(adCardHolder);
        }
    }

    /**
     * Binds the Q&A view, then registers an impression keyed by the cell id with item id and
     * aggregation type set to 0. It also prefetches the answer for the group. A cell without
     * feedBuzzQa binds nothing.
     */
    private void bindWendaCell(RecyclerView.ViewHolder holder, CellRef cell) {
        if (holder instanceof WendaViewHolderFactory.WendaViewHolder) {
            FeedBuzzQA qa = cell.feedBuzzQa;
            if (qa != null) {
                BuzzQaViewHolder buzzQaCell = ((WendaViewHolderFactory.WendaViewHolder) holder).getCell();
                buzzQaCell.bind(cell);

                // Build the stats values
                StatisticEvents.ArticleEvent event = new StatisticEvents.ArticleEvent();
                event.combineEvent(mCellActionListener == null ? null : mCellActionListener.getEventHelper());
                event.combineEvent(qa.toStatItem());
                event.combineEvent(AppLog.createEventRecord(mContext, "Article Stay"));
                // The log extra is read from the "v1" entry of the Q&A's log extra rather than
                // from cellRef.logExtra.
                event.combineJsonObject(EventJsonUtils.getValue(qa.wenda_log_extra, "v1"));
                event.mLogPb = qa.log_pb;
                event.mImprId = qa.impr_id;
                event.mArticleClass = qa.article_class;
                event.mEnterFrom = mEventParamHelper.getTypedParam(String.class, "enter_from", 2);
                buzzQaCell.setImpression(1, cell.cellId, String.valueOf(cell.feedBuzzQa.group_id), "", "Item ID", 0L,
                        "Aggr Type", 0, event);
                if (canResume()) {
                    resumeImpression(buzzQaCell);
                }

                AnswerCache.getInstance().prefetchAnswer(true, qa.group_id);
            }
        }
    }

    /**
     * A constant used only by getItemViewType to decide whether to resolve cell types.
     */
    private int getViewTypeCount() {
        return 13;
    }

    /**
     * Returns a cell index without the header offset, unlike getAdapterPositionOf and
     * findPositionById.
     */
    @SuppressWarnings("unused")
    public int indexOfCell(CellRef cell) {
        return cells == null ? -1 : cells.indexOf(cell);
    }

    /**
     * Index in headerViews of the first SearchTipView header, or -1 when there is none.
     */
    public int findVideoHeaderIndex() {
        if (headerViews != null) {
            for (int i = 0; i < headerViews.size(); i++) {
                View header = headerViews.get(i);
                if (header instanceof SearchTipView) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Index of the first header whose type tag is the Integer 101, or -1 when there is none.
     */
    public int findFeedHeaderIndex() {
        if (headerViews != null) {
            for (int i = 0; i < headerViews.size(); i++) {
                Object headerType = headerViews.get(i).getTag(R.id.recycler_view_header_type);
                if (Integer.class.isInstance(headerType) && ((int) headerType) == 101) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return The number of header views.
     */
    public int getHeaderCount() {
        return headerViews == null ? 0 : headerViews.size();
    }

    /**
     * Helper method that installs the span lookup for the RecyclerView's grid layout manager.
     *
     * @param view The recycler view to install the span lookup.
     */
    public void setupSpanLookup(RecyclerView view) {
        if (view.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) view.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // We make the span size of the following view holder types span the whole recycler view:
                    //    1. Header holders
                    //    2. Footer holders
                    boolean fullSpan =
                            position < getHeaderCount() || position == (getItemCount() - 1);
                    return fullSpan ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Simple view holder wrapper. Used to hold header and footer views.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Created by onCreateViewHolder for header type tag 101. The 102 to 105 classes below follow
     * the same pattern for their own tags.
     */
    public static class HeaderHolder101 extends SimpleViewHolder {
        public HeaderHolder101(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderHolder102 extends SimpleViewHolder {
        public HeaderHolder102(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderHolder103 extends SimpleViewHolder {
        public HeaderHolder103(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderHolder104 extends SimpleViewHolder {
        public HeaderHolder104(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderHolder105 extends SimpleViewHolder {
        public HeaderHolder105(View itemView) {
            super(itemView);
        }
    }
}
