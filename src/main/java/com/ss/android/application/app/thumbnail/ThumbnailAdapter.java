/*
 * Feeds a horizontal strip of video thumbnails from a list of CellRef, showing at most 30 and
 * appending a single more tile when the list is longer. Tapping a thumbnail reports its position
 * and cell to the item listener. Tapping the more tile logs through the action listener and opens
 * the liked or history screen for a result, picked by the app's thumbnail style. Both listeners
 * are set after construction and are used without null checks when clicked.
 */
package com.ss.android.application.app.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.history.HistoryActivity;
import com.ss.android.application.article.liked.LikedActivity;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    /**
     * View types: 1 for a thumbnail, 2 for the trailing more tile.
     */
    private final int videoType = 1;
    private final int moreType = 2;
    /**
     * Cap on thumbnails shown; the position equal to maxVisible is the more tile.
     */
    private final int maxVisible = 30;
    private final String logTag = "ThumbAdapter";
    private Context context;
    private List<CellRef> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ThumbnailItemListener itemListener;
    private ThumbnailActionListener moreListener;

    public void setItemListener(ThumbnailItemListener listener) {
        itemListener = listener;
    }

    public void setMoreListener(ThumbnailActionListener listener) {
        moreListener = listener;
    }

    public ThumbnailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        switch (viewType) {
            case videoType:
                view = inflater.inflate(R.layout.history_thumbnail_item_video_layout, parent, false);
                viewHolder = new VideoViewHolder(view);
                break;
            case moreType:
                view = inflater.inflate(R.layout.thumbnail_view_more, parent, false);
                viewHolder = new MoreViewHolder(view);
                break;
            default:
                // other types fall back to the video item
                view = inflater.inflate(R.layout.history_thumbnail_item_video_layout, parent, false);
                viewHolder = new VideoViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            // A cell with a null article gets neither an image nor a click listener from this
            // bind.
            CellRef cell = items.get(position);
            Article item = cell.article;
            if (item != null) {
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                videoHolder.bindArticle(item);
                videoHolder.bindClick(cell, position);
            }
        }

        if (holder instanceof MoreViewHolder) {
            MoreViewHolder videoHolder = (MoreViewHolder) holder;
            // The argument is always null, so this call does nothing; the tile's click handler is
            // bound next.
            videoHolder.bindArticle(null);
            videoHolder.bindMore(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(getClass().getSimpleName(), "position-------" + position);
        // Positions 0 to 29 are thumbnails and 30 upward is the more tile; since getItemCount is
        // capped at 31, only position 30 ever gets moreType.
        return (position > maxVisible - 1) ? moreType : videoType;
    }

    /**
     * Copies the references into the internal list, so later changes to the caller's list are not
     * seen. setItems does not notify the adapter, so the caller must.
     */
    public void setItems(List<CellRef> list) {
        items.clear();
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        // Example: 45 items give 31 positions, 30 thumbnails plus the more tile; exactly 30 items
        // give 30 positions and no more tile.
        return items.size() > maxVisible ? maxVisible + 1 : items.size();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        private SSImageView image;
        private TextView durationText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            image = (SSImageView) itemView.findViewById(R.id.history_image_info);
            durationText = (TextView) itemView.findViewById(R.id.video_cover_time_txt);
        }

        /**
         * Loads the article's large image resized to 93 by 60 dp, then labels it as a GIF or with
         * the video's formatted duration. A null article collapses the item instead.
         */
        protected void bindArticle(Article info) {
            if (info == null) {
                hideItem(itemView);
            } else {
                ImageLoader.loadImage(context, ImageUrls.fromImageInfo(info.mLargeImage), image,
                        0, null, (int) ViewUtils.dp2px(context, 93.0F),
                        (int) ViewUtils.dp2px(context, 60.0F), false);
                if (info.mVideo.isGif()) {
                    durationText.setText(
                            context.getResources().getString(com.ss.android.ad.R.string.story_type_gif));
                } else {
                    durationText.setText(ArticleItemViewHolder.formatDuration(info.mVideo.duration));
                }
            }
        }

        protected void bindClick(CellRef cell, int index) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position and cell captured when the holder was bound.
                    itemListener.onItemClicked(index, cell);
                }
            });
        }
    }

    private class MoreViewHolder extends RecyclerView.ViewHolder {
        public MoreViewHolder(View itemView) {
            super(itemView);
        }

        protected void bindArticle(Article info) {
        }

        protected void bindMore(int index) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Thumbnail style 1 opens likes; any other value opens history.
                    if (AppCore.getInstance().getThumbnailShowStyle() == 1) {
                        openLikes();
                    } else {
                        openHistory();
                    }
                }
            });
        }
    }

    /**
     * Logs the tap and reads the detail source by passing false, then starts the history screen
     * for a result under its own request code. When context is not an Activity, the log still
     * happens but nothing opens.
     */
    private void openHistory() {
        moreListener.logClick("click_history_more_icon");
        JSONObject detailSource = moreListener.getDetailSource(false);
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("enterby", "click_history_more_icon");
        if (detailSource != null) {
            intent.putExtra("detail_source", detailSource.toString());
        }

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 3289);
        }

    }

    /**
     * Mirrors openHistory for the liked screen, but reports a likes entry instead of logging a
     * click and uses a different request code.
     */
    private void openLikes() {
        moreListener.reportLikesEnter("click_likes_more_icon");
        JSONObject detailSource = moreListener.getDetailSource(false);
        Intent intent = new Intent(context, LikedActivity.class);
        intent.putExtra("enterby", "click_likes_more_icon");
        if (detailSource != null) {
            intent.putExtra("detail_source", detailSource.toString());
        }

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 3288);
        }
    }

    /**
     * Collapses the item to zero width with no side margins while it stays in the list; does
     * nothing when the view has no layout params yet.
     */
    private void hideItem(View itemView) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (lp != null) {
            lp.width = 0;
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            itemView.setLayoutParams(lp);
        }
    }
}
