/*
 * Shows several article pages as one continuous gallery list, with each page supplying its own
 * item list and its own DetailAdView. addPage appends a new page's items to the flat list, and
 * refreshItems rebuilds that list by joining every page's items in page order. Position helpers
 * walk the pages in the same order, subtracting each page's size, to map a flat position back to a
 * page or an item. addAdToPage binds a new ad view for a page and, once the ad is ready, stores it
 * on the page, appends an ad row to that page and rebuilds. Only image and ad rows are supported.
 */
package com.ss.android.application.article.detail.newdetail.adapter;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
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
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.DetailGalleryItem;
import com.ss.android.application.article.detail.SavePictureDialog;
import com.ss.android.application.article.detail.view.DiffListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiGroupAdapter extends DiffListAdapter<DetailGalleryItem, RecyclerView.ViewHolder> {

    private final Activity activity;
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;

    /**
     * The order of this list sets the order of rows in the flat list, and every lookup below
     * depends on the two agreeing.
     */
    List<GalleryDetailFragment2.GalleryPage> pages = new ArrayList<>();

    MultiGroupAdapter(Activity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * A page already present (by equals) is not added again; instead all rows are rebuilt from the
     * pages, which picks up changes to its items. A new page's rows are appended directly before
     * the diff is applied.
     */
    public void addPage(GalleryDetailFragment2.GalleryPage page) {
        if (pages.contains(page)) {
            refreshItems();
            return;
        }

        pages.add(page);
        if (page.items != null) {
            items.addAll(page.items);
        }
        applyDiff();
    }

    /**
     * Builds a new list and hands it to setItems rather than editing items in place. Pages with
     * null items contribute nothing.
     */
    public void refreshItems() {
        List<DetailGalleryItem> items = new ArrayList<>();
        for (GalleryDetailFragment2.GalleryPage page : pages) {
            if (page.items != null) {
                items.addAll(page.items);
            }
        }
        setItems(items);
    }

    /**
     * With pages of 5 and 3 items, position 6 skips the first page (6 - 5 = 1) and returns the
     * second. A position past the total returns null.
     */
    GalleryDetailFragment2.GalleryPage getPageAt(int visiblePosition) {
        GalleryDetailFragment2.GalleryPage found = null;
        Iterator<GalleryDetailFragment2.GalleryPage> iterator = pages.iterator();

        while (iterator.hasNext()) {
            GalleryDetailFragment2.GalleryPage next = iterator.next();
            if (next.items.size() > visiblePosition) {
                found = next;
                break;
            }
            visiblePosition -= next.items.size();
        }
        return found;
    }

    /**
     * Matches by reference (==), not equals, and returns the first such page or null.
     */
    public GalleryDetailFragment2.GalleryPage getPageByArticle(Article article) {
        GalleryDetailFragment2.GalleryPage found = null;
        Iterator<GalleryDetailFragment2.GalleryPage> iterator = pages.iterator();

        while (iterator.hasNext()) {
            GalleryDetailFragment2.GalleryPage next = iterator.next();
            if (next.article == article) {
                found = next;
                break;
            }
        }
        return found;
    }


    /**
     * Uses the same walk as getPageAt, so with pages of 5 and 3 items, position 6 returns the
     * second page's item at index 1. Returns null past the end.
     */
    DetailGalleryItem getItemAt(int position) {
        DetailGalleryItem item = null;

        for (GalleryDetailFragment2.GalleryPage page : pages) {
            if (page.items.size() > position) {
                item = page.items.get(position);
                break;
            }
            position -= page.items.size();
        }

        return item;
    }

    // Converts an image index over all pages into the index within its own page.
    int getLocalIndex(int imageIndex) {
        // Walks page.detail.imageDetailList, not page.items, so ad items do not shift the index.
        // Example: with pages of 4 and 6 large images, index 7 gives 7 - 4 = 3. Past the last
        // page, what remains after subtracting every page is returned.
        for (GalleryDetailFragment2.GalleryPage page : pages) {
            if (page.detail.imageDetailList.size() > imageIndex) {
                break;
            }
            imageIndex -= page.detail.imageDetailList.size();
        }

        return imageIndex;
    }

    /**
     * Type 2 (related) has no holder here, so such a row makes onCreateViewHolder throw.
     */
    @Override
    public int resolveViewType(DetailGalleryItem item, int position) {
        return item.itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case GalleryAdapter.TYPE_IMAGE:
                return new GroupItemHolder(activity,  inflater.inflate(R.layout.gallery_item_layout1, parent, false));
            case GalleryAdapter.TYPE_AD:
                return new GroupAdHolder(inflater.inflate(R.layout.gallery_ad_layout, parent, false));
            default:
                throw new IllegalArgumentException("unknown type: " + viewType);
        }
    }

    /**
     * An ad row is bound with the adView of the page whose items contain it. If several pages
     * contain it, each binds in turn and the last match decides what is shown.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, DetailGalleryItem item, int position) {
        if (holder instanceof GroupItemHolder) {
            bindGroupItem((GroupItemHolder) holder, item);
        } else if (holder instanceof GroupAdHolder) {
            for (GalleryDetailFragment2.GalleryPage page : pages) {
                if (page.items.contains(item)) {
                    bindGroupAd((GroupAdHolder) holder, item, page.adView);
                }
            }
        }
    }

    /**
     * item must be set before refreshView reads it. Long-press opens the save dialog for this
     * item's image.
     */
    private void bindGroupItem(GroupItemHolder holder, DetailGalleryItem item) {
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
     * autoPreload set by onAdUnavailable means the failure view is shown. adItem must be non-null
     * for ad rows.
     */
    private void bindGroupAd(GroupAdHolder holder, DetailGalleryItem item, DetailAdView adView) {
        if (item.adItem.autoPreload) {
            holder.showFailure();
        } else {
            holder.bind(item, adView);
        }
    }

    /**
     * Skipped when the page already has an ad view. On ready, autoPreload is cleared and the view
     * is stored on the page, so bindItem can find it.
     */
    void addAdToPage(GalleryDetailFragment2.GalleryPage page, VideoAd ad, ArticleEventReporter eventReporter) {
        if (page.adView == null) {
            DetailAdView adView = new DetailAdView(activity);
            adView.bindAd(ad, eventReporter, new DetailAdView.DetailAdCallback() {
                @Override
                public void onAdReady() {
                    Logger.d("TTNet", "onBindSuccess");
                    ad.autoPreload = false;

                    page.adView = adView;
                    // The ad row goes at the end of this page's own items, after its images.
                    // Because only page.items changed, the flat list is rebuilt through
                    // refreshItems.
                    page.items.add(DetailGalleryItem.fromAd(ad));
                    refreshItems();
                }

                @Override
                public void onAdUnavailable() {
                    ad.autoPreload = true;
                }
            });
        }
    }

    /**
     * Fires the ad reporting calls on the ad view of each page whose items contain this row.
     */
    public void sendAdInfo(DetailGalleryItem item) {
        for (GalleryDetailFragment2.GalleryPage page : pages) {
            if (page.items.contains(item)) {
                page.adView.sendAdInfoOnce();
                page.adView.trySendAdShowEvent();
            }
        }
    }


    /**
     * Shares this holder's visibility handling and cancellation of in-flight loads with
     * GalleryAdapter's image holder. A retry reruns refreshView, and a destroyed activity leaves
     * progress showing with no load started.
     */
    static class GroupItemHolder extends RecyclerView.ViewHolder {
        ImageViewTouch imageView;
        TextView retry;  // 重试按钮
        View progress;  // loading 进度条
        Activity activity;
        ItemImageCallback callback;
        DetailGalleryItem item;

        GroupItemHolder(Activity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            initViews(itemView, true);
        }

        private void initViews(View root, boolean fitScreen) {
            imageView = root.findViewById(R.id.imageview_touch);
            imageView.largeImageView = root.findViewById(R.id.full_gif_image);
            progress = root.findViewById(com.ss.android.lockscreen.R.id.progress);
            retry = root.findViewById(R.id.retry);
            if (fitScreen) {
                imageView.setFitToScreen(true);
            }
        }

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
                    callback = new ItemImageCallback(GroupItemHolder.this);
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
     * Results from other threads are posted as message 1 for success or 2 for failure to the main
     * looper. The cancelled flag is checked again on delivery, so a holder rebound in between is
     * left alone.
     */
    static class ItemImageCallback implements ImageLoader.ImageLoadCallback, WeakHandler.IHandler {
        final GroupItemHolder holder;
        final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
        boolean cancelled;

        ItemImageCallback(GroupItemHolder holder) {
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

        void updateViews(GroupItemHolder holder, boolean success) {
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
            updateViews(holder, msg.what == 1);
        }
    }

    // 广告 holder
    static class GroupAdHolder extends RecyclerView.ViewHolder {

        FrameLayout container;
        CircularProgressView progressBar;
        SSImageView failImage;

        GroupAdHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(com.google.android.gms.R.id.ad_container);
            progressBar = itemView.findViewById(R.id.progress_bar);
            failImage = itemView.findViewById(R.id.fail_image);
        }

        /**
         * Holders are recycled across pages, each of which has its own ad view. Any other
         * DetailAdView left in the container by an earlier bind is removed before this page's view
         * is attached. If this view is already attached in another holder's container, it stays
         * there.
         */
        void bind(DetailGalleryItem item, DetailAdView adView) {
            // Invalid ad.
            if (item == null || item.adItem == null || item.adItem.autoPreload || adView == null) {
                showFailure();
                return;
            }

            ViewUtils.setVisibility(failImage, View.GONE);
            ViewUtils.setVisibility(container, View.VISIBLE);
            // Walking from the last child down means removing one doesn't shift the indexes still
            // to be visited.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                View child = container.getChildAt(i);
                if (child instanceof DetailAdView && child != adView) {
                    container.removeViewAt(i);
                }
            }

            if (adView.getParent() == null) {  // only add to layout once
                Logger.d("TTNet", "add adView");
                container.addView(adView); // add to layout

                // update layout params
                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                // addView has given the child default layout params if it had none, so they can be
                // read and changed here.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adView.setLayoutParams(lp);

                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Unlike GalleryAdapter's ad holder, this one switches to the failure image without
         * checking whether the ad is on screen.
         */
        private void showFailure() {
            ViewUtils.setVisibility(failImage, View.VISIBLE);
            ViewUtils.setVisibility(container, View.GONE);
            ViewUtils.setVisibility(progressBar, View.GONE);
        }

    }
}
