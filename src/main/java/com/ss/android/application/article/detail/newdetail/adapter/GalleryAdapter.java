/*
 * Drives a single gallery RecyclerView over DetailGalleryItem rows, using the item list and
 * applyDiff inherited from DiffListAdapter. Each row's itemType picks one of three holders: a
 * zoomable image page, an ad page or a two-column grid of related articles. Image holders start a
 * load through ImageLoader with a cancellable callback that moves results onto the main thread
 * before toggling the image, progress and retry views. initAdView builds one shared DetailAdView,
 * and when that ad reports ready it inserts an ad row into the list. Binding keeps weak references
 * to the last bound ad view and related list, which refreshAd and getRelatedRecyclerView read.
 */
package com.ss.android.application.article.detail.newdetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.app.image.ImageViewTouch;
import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.application.article.ad.inhouse.VideoAd;
import com.ss.android.application.article.ad.view.DetailAdView;
import com.ss.android.application.article.detail.DetailGalleryItem;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.SavePictureDialog;
import com.ss.android.application.article.detail.view.DiffListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends DiffListAdapter<DetailGalleryItem, RecyclerView.ViewHolder> {
    /**
     * The view-type values match DetailGalleryItem.itemType, which resolveViewType passes through
     * unchanged, and MultiGroupAdapter reuses them.
     */
    static final int TYPE_IMAGE = 0;
    static final int TYPE_AD = 1;
    static final int TYPE_RELATED = 2;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    private final RelatedClickListener relatedClickListener;
    private final RecyclerView.OnScrollListener scrollListener;
    /**
     * One ad view is shared by every ad holder. It is null until initAdView runs, so ad holders
     * created earlier keep a null view and always show failure.
     */
    private DetailAdView adView;

    /**
     * Each weak reference points at whatever the most recent bind of that holder type produced, so
     * it doesn't keep a scrolled-away view alive.
     */
    private WeakReference<RecyclerView> relatedRecyclerRef;
    private WeakReference<DetailAdView> adViewRef;

    /**
     * Returns null instead of throwing when the position is outside 0..getItemCount()-1 or when
     * there is no list yet.
     */
    DetailGalleryItem getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    interface RelatedClickListener {
        void onRelatedItemClicked(RelatedItem item, int position);
    }

    GalleryAdapter(Activity activity, View.OnClickListener clickListener,
                   RelatedClickListener relatedClickListener, RecyclerView.OnScrollListener scrollListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.relatedClickListener = relatedClickListener;
        this.scrollListener = scrollListener;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Any type other than 0, 1 or 2 makes onCreateViewHolder throw IllegalArgumentException.
     */
    @Override
    public int resolveViewType(DetailGalleryItem item, int position) {
        return item.itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_IMAGE:
                return new GalleryItemHolder(activity,  inflater.inflate(R.layout.gallery_item_layout1, parent, false));
            case TYPE_AD:
                return new GalleryAdHolder(inflater.inflate(R.layout.gallery_ad_layout, parent, false), adView);
            case TYPE_RELATED:
                return new RelatedHolder(inflater.inflate(R.layout.gallery_related_layout, parent, false), relatedClickListener, scrollListener);
            default:
                throw new IllegalArgumentException("unknown type: " + viewType);
        }
    }

    /**
     * Dispatch is on the holder's class rather than the item type. A holder matching none of the
     * three classes is left unbound.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, DetailGalleryItem item, int position) {
        if (holder instanceof GalleryItemHolder) {
            bindGalleryItem((GalleryItemHolder) holder, item);
        } else if (holder instanceof GalleryAdHolder) {
            bindGalleryAd((GalleryAdHolder) holder, item);
        } else if (holder instanceof RelatedHolder) {
            bindRelated((RelatedHolder)holder, item);
        }
    }

    /**
     * item must be set before refreshView, because refreshView reads it to decide whether to load.
     * showImage resets the visibilities first, and refreshView then shows progress while the load
     * runs. Long-press opens the save dialog for this item's image.
     */
    private void bindGalleryItem(GalleryItemHolder holder, DetailGalleryItem item) {
        holder.item = item;
        holder.showImage();
        holder.refreshView();
        holder.imageView.setMyOnClickListener(clickListener);
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item == null) {
                    return false;
                }
                SavePictureDialog savePictureDialog = new SavePictureDialog(activity, item.image);
                savePictureDialog.show();
                return true;
            }
        });
    }

    /**
     * autoPreload is true after onAdUnavailable, so the failure view is shown instead of attaching
     * the ad. item.adItem is read without a null check here, so ad rows must carry one.
     */
    private void bindGalleryAd(GalleryAdHolder holder, DetailGalleryItem item) {
        if (item.adItem.autoPreload) {
            holder.showFailure();
        } else {
            holder.bind(item);
        }
        adViewRef = new WeakReference<>(holder.adView);
    }

    private void bindRelated(RelatedHolder holder, DetailGalleryItem item) {
        holder.bindRelatedList(item.relatedItems);
        relatedRecyclerRef = new WeakReference<>(holder.recyclerView);
    }

    /**
     * Does nothing once adView exists, so only the first ad passed in is ever bound. onAdReady
     * clears autoPreload so bindGalleryAd takes the attach path. onAdUnavailable sets it so
     * binding shows failure.
     */
    void initAdView(ArticleEventReporter eventReporter, VideoAd ad) {
        if (adView == null) {
            adView = new DetailAdView(activity);
            adView.bindAd(ad, eventReporter, new DetailAdView.DetailAdCallback() {
                @Override
                public void onAdReady() {
                    Logger.d("TTNet", "onBindSuccess");
                    ad.autoPreload = false;

                    // With [image, image, related] the ad goes in at index 2, giving [image,
                    // image, ad, related]. With [image, image] it is appended. items must be
                    // non-empty here.
                    if (items.get(items.size() - 1).isImageType()) {
                        items.add(DetailGalleryItem.fromAd(ad));
                    } else {
                        items.add(items.size() - 1, DetailGalleryItem.fromAd(ad));
                    }
                    applyDiff();
                }

                @Override
                public void onAdUnavailable() {
                    ad.autoPreload = true;
                }
            });
        }
    }

    /**
     * Returns null unless a related holder has been bound, its list has not been collected, and
     * the last row is still the related row. The last-row check reads items, so the list must be
     * non-empty.
     */
    public RecyclerView getRelatedRecyclerView() {
        if (relatedRecyclerRef == null || relatedRecyclerRef.get() == null
            || !items.get(items.size() - 1).isRelatedType()) {
            return null;
        }
        return relatedRecyclerRef.get();
    }


    /**
     * Keeps a reference to the current callback so that rebinding or retrying can cancel a load
     * still in flight.
     */
    static class GalleryItemHolder extends RecyclerView.ViewHolder {
        ImageViewTouch imageView;
        TextView retry;  // 重试按钮
        View progress;  // loading 进度条
        Activity activity;
        GalleryImageCallback callback;
        DetailGalleryItem item;

        GalleryItemHolder(Activity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            initViews(itemView, true);
        }

        /**
         * The constructor always passes true, so every image starts in fit-to-screen mode.
         */
        private void initViews(View root, boolean fitScreen) {
            imageView = root.findViewById(R.id.imageview_touch);
            imageView.largeImageView = root.findViewById(R.id.full_gif_image);
            // The progress view id is taken from a different R class than the other views in this
            // layout.
            progress = root.findViewById(com.ss.android.lockscreen.R.id.progress);
            retry = root.findViewById(R.id.retry);
            if (fitScreen) {
                imageView.setFitToScreen(true);
            }
        }

        /**
         * Cancelling the old callback keeps a load started for a previous item from changing the
         * views of this recycled holder. The drawable is cleared so the old picture doesn't show
         * while loading. Retry simply runs this method again. Without a URI, both progress and
         * retry are hidden and the image view keeps its visibility. If the activity is destroyed,
         * progress stays visible and no load starts.
         */
        public void refreshView() {
            if (callback != null) {
                callback.cancel();
                callback = null;
            }
            imageView.setImageDrawable(null);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                }
            });

            if (item != null && item.image.mUri != null) {
                ViewUtils.setVisibility(retry, View.GONE);
                ViewUtils.setVisibility(progress, View.VISIBLE);

                if (!AppUtils.isDestroyed((Object) activity)) {
                    callback = new GalleryImageCallback(GalleryItemHolder.this);
                    ImageLoader.load(activity, ImageUrls.fromImageInfo(item.image), imageView, callback);
                }
            } else {
                ViewUtils.setVisibility(progress, View.GONE);
                ViewUtils.setVisibility(retry, View.GONE);
            }
        }

        public void showImage() {
            retry.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loader may report on any thread. On the main looper the views update at once; otherwise
     * message 1 (success) or 2 (failure) is posted to a main-looper WeakHandler. cancelled is
     * checked both when the result arrives and when the message is handled, because cancel can
     * happen between posting and delivery.
     */
    static class GalleryImageCallback implements ImageLoader.ImageLoadCallback, WeakHandler.IHandler {
        final GalleryItemHolder holder;
        final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
        boolean cancelled;

        GalleryImageCallback(GalleryItemHolder holder) {
            this.holder = holder;
        }

        void cancel() {
            cancelled = true;
        }

        @Override
        public void onSuccess(int width, int height) {
            if (cancelled) {
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                updateViews(holder, true);
            } else {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onFailed() {
            if (cancelled) {
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                updateViews(holder, false);
            } else {
                handler.sendEmptyMessage(2);
            }
        }

        /**
         * Progress is hidden in both cases. Success shows the image and hides retry, while failure
         * hides the image and shows retry.
         */
        void updateViews(GalleryItemHolder holder, boolean success) {
            if (holder != null) {
                ViewUtils.setVisibility(holder.progress, View.GONE);
                if (success) {
                    ViewUtils.setVisibility(holder.imageView, View.VISIBLE);
                    ViewUtils.setVisibility(holder.retry, View.GONE);
                } else {
                    ViewUtils.setVisibility(holder.imageView, View.GONE);
                    ViewUtils.setVisibility(holder.retry, View.VISIBLE);
                }
            }
        }

        @Override
        public void handleMsg(Message msg) {
            if (cancelled) {
                return;
            }
            // Only what == 1 counts as success, so any other message value is treated as a
            // failure.
            updateViews(holder, msg.what == 1);
        }
    }

    // 广告 holder
    static class GalleryAdHolder extends RecyclerView.ViewHolder {

        FrameLayout container;
        CircularProgressView progressBar;
        SSImageView failImage;
        DetailAdView adView;

        /**
         * adView is the adapter's shared instance at creation time and may be null.
         */
        GalleryAdHolder(View itemView, DetailAdView adView) {
            super(itemView);
            container = itemView.findViewById(com.google.android.gms.R.id.ad_container);
            progressBar = itemView.findViewById(R.id.progress_bar);
            failImage = itemView.findViewById(R.id.fail_image);
            this.adView = adView;
        }

        void bind(DetailGalleryItem item) {
            // Invalid ad.
            if (item == null || item.adItem == null || item.adItem.autoPreload || adView == null) {
                showFailure();
                return;
            }

            // The shared view can have only one parent. Once it sits in some holder's container,
            // later binds in other holders leave it there and don't touch their progress bar.
            if (adView.getParent() == null) {  // only add to layout once
                Logger.d("TTNet", "add adView");
                container.addView(adView); // add to layout

                // update layout params
                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                // Reading the params after addView relies on the container having assigned default
                // layout params to a child that had none. Width then fills the container, and
                // height follows the ad's content.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adView.setLayoutParams(lp);

                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * While the ad view is on screen, this call changes nothing, so a visible ad is not
         * swapped for the failure image.
         */
        private void showFailure() {
            if (!isOnScreen()) {
                ViewUtils.setVisibility(failImage, View.VISIBLE);
                ViewUtils.setVisibility(container, View.GONE);
                ViewUtils.setVisibility(progressBar, View.GONE);
            }
        }

        private boolean isOnScreen() {
            final int[] location = new int[2];

            adView.getLocationOnScreen(location);
            Logger.d("TTNet", "location-->" + location[0] + ", " + location[1]);
            // Any positive x or y counts as on screen, while a location of 0,0 counts as off
            // screen.
            return location[0] > 0 || location[1] > 0;
        }

    }


    /**
     * Lays out the related items as a vertical grid with two columns, and attaches the scroll
     * listener passed to the outer adapter to this inner list.
     */
    static class RelatedHolder extends RecyclerView.ViewHolder {

        final RecyclerView recyclerView;
        final RelatedItemAdapter adapter;

        RelatedHolder(View itemView, RelatedClickListener listener, RecyclerView.OnScrollListener scrollListener) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);

            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 2);
            layoutManager.setSpanCount(2);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new RelatedItemAdapter(itemView.getContext(), listener);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
        }

        public void bindRelatedList(List<RelatedItem> items) {
            adapter.setItems(items);
        }

        /**
         * Has a single view type, so every row becomes a RelatedItemHolder.
         */
        static class RelatedItemAdapter extends DiffListAdapter<RelatedItem, RecyclerView.ViewHolder> {
            Context context;
            final RelatedClickListener listener;

            RelatedItemAdapter(Context context, RelatedClickListener listener) {
                super();
                this.context = context;
                this.listener = listener;
            }

            public RelatedItemHolder createRelatedHolder(ViewGroup parent, int viewType) {
                View emailHead = LayoutInflater.from(context)
                        .inflate(R.layout.gallery_related_item, parent, false);
                return new RelatedItemHolder(emailHead, listener);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createRelatedHolder(parent, viewType);
            }

            protected void bindRelatedItem(RelatedItemHolder itemHolder, RelatedItem item, int position) {
                itemHolder.bind(item, position);
            }

            @Override
            protected void bindItem(RecyclerView.ViewHolder holder, RelatedItem relatedItem, int position) {
                bindRelatedItem(((RelatedItemHolder) holder), relatedItem, position);
            }
        }

        static class RelatedItemHolder extends RecyclerView.ViewHolder {

            final SSImageView cover;
            final TextView title;
            final RelatedClickListener listener;
            /**
             * These hold 1dp and 12dp converted to pixels and truncated by the int cast. At a
             * density of 2.0 they are 2 and 24 pixels.
             */
            final int smallPadding;
            final int largePadding;
            RelatedItem item;
            int position;
            /**
             * Reads item and position when the click happens, so it reports whatever the latest
             * bind set.
             */
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && item != null) {
                        listener.onRelatedItemClicked(item, position);
                    }
                }
            };

            RelatedItemHolder(View itemView, RelatedClickListener listener) {
                super(itemView);
                cover = itemView.findViewById(R.id.related_cover_image);
                title = itemView.findViewById(R.id.related_title_text);
                DisplayMetrics metrics = itemView.getResources().getDisplayMetrics();
                smallPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
                largePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
                this.listener = listener;
                itemView.setOnClickListener(clickListener);
            }

            public void bind(RelatedItem item, int position) {
                this.item = item;
                this.position = position;

                title.setText(item.article.mTitle);
                ImageLoader.loadImage(itemView.getContext(), item.article.mMiddleImage, cover);

                // In the two-span grid, even positions fall in the left column. Position 3 is in
                // the right column, so it gets 1dp of left padding, no right padding and no title
                // left padding. Left items get 1dp right padding and a 12dp title inset.
                if (position % 2 == 0) { // left item
                    itemView.setPadding(0, itemView.getPaddingTop(), smallPadding, itemView.getPaddingBottom());
                    title.setPadding(largePadding, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
                } else {
                    itemView.setPadding(smallPadding, itemView.getPaddingTop(), 0, itemView.getPaddingBottom());
                    title.setPadding(0, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
                }
            }
        }
    }

    /**
     * Does nothing if no ad holder has been bound or its view has been collected. Otherwise it
     * fires both ad reporting calls on the last bound ad view.
     */
    public void refreshAd() {
        if (adViewRef == null || adViewRef.get() == null) {
            return;
        }

        adViewRef.get().sendAdInfoOnce();
        adViewRef.get().trySendAdShowEvent();
    }

    /**
     * Counts only image rows and skips ad and related rows, so [image, image, ad, related] gives
     * 2. The loop runs over a copy of the list.
     */
    public int countVisibleItems() {
        int numImage = 0;
        if (items != null) {
            for (DetailGalleryItem item : new ArrayList<>(items)) {
                if (item.isImageType()) {
                    numImage++;
                }
            }
        }
        return numImage;
    }
}
