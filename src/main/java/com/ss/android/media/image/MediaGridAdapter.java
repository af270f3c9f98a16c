/*
 * Backs a grid of media items. setData replaces the list and clears the marks, and
 * setSelectedPosition toggles marks kept as positions in a set. getView builds or reuses a Cell to
 * show each item's thumbnail, video length, dimming and mark. Because marks are positions, they
 * only mean something for the list last passed to setData. Thumbnails come through Glide or are
 * decoded while binding, depending on loadAsync.
 */
package com.ss.android.media.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The chooser's grid: a square thumbnail per item, the video length in a corner, and a mark on
 * the selected items. Items that cannot be used are dimmed.
 */
public class MediaGridAdapter extends BaseAdapter {
    private final Context context;
    private final MediaChooserConfig config;
    private final List<AlbumHelper.MediaInfo> items = new ArrayList<>();
    /**
     * Holds indexes into items, not the items themselves, so a mark follows the position and not
     * the media.
     */
    private final Set<Integer> selected = new HashSet<>();
    private boolean multiSelectEnabled = true;
    private boolean loadAsync = true;

    public MediaGridAdapter(Context context, MediaChooserConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setMultiSelectEnabled(boolean enabled) {
        this.multiSelectEnabled = enabled;
    }

    /**
     * Whether thumbnails load in the background (true) or while the cell is bound (false).
     */
    public void setLoadAsync(boolean loadAsync) {
        this.loadAsync = loadAsync;
    }

    public void setData(List<AlbumHelper.MediaInfo> data) {
        items.clear();
        // Cleared together with items because stored positions would otherwise point at entries of
        // the new list; null data leaves the grid empty.
        selected.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the item; without multi-select it replaces the earlier mark. Clicking a marked item
     * again in multi-select mode unmarks it.
     */
    public void setSelectedPosition(int position) {
        // The set is cleared and then refilled, so exactly one position stays marked, and clicking
        // the same position again keeps it marked.
        if (!multiSelectEnabled) {
            selected.clear();
            selected.add(position);
        } else if (!selected.remove(position)) {
            // No config, or a max of 0 or less, means there is no limit. With max 3 and three
            // marks, a fourth new position is ignored, but the grid is still redrawn.
            int max = config != null ? config.getMaxCount() : 0;
            if (max <= 0 || selected.size() < max) {
                selected.add(position);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AlbumHelper.MediaInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell;
        if (convertView == null) {
            cell = new Cell(context);
            // Only new cells get a height: a quarter of the parent's width, e.g. 1080 px wide
            // gives 270 px. Before the parent is measured (width 0) the height falls back to
            // WRAP_CONTENT, and a recycled cell keeps whatever height it first got.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
            cell.root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            // The Cell is stored as the tag so a recycled view can find its child views again
            // without looking them up.
            cell.root.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }
        AlbumHelper.MediaInfo info = items.get(position);
        String path = info.getShowImagePath();
        if (loadAsync) {
            // A null path is passed to Glide as a null model rather than skipped.
            Glide.with(context).load(path != null ? Uri.fromFile(new File(path)) : null).into(cell.image);
        } else {
            // Runs on the binding thread. It tries a video frame first, and when that yields null
            // (for example for a still image) it decodes the whole file.
            Bitmap thumb = path != null ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND) : null;
            if (thumb == null && path != null) {
                thumb = BitmapFactory.decodeFile(path);
            }
            cell.image.setImageBitmap(thumb);
        }
        if (info instanceof AlbumHelper.VideoInfo) {
            // Duration is in ms and is truncated to whole seconds, e.g. 125400 ms becomes 125 s
            // and shows as "2:05". Minutes are not split into hours, so 3725 s shows as "62:05".
            long seconds = ((AlbumHelper.VideoInfo) info).getDuration() / 1000;
            cell.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            cell.duration.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled cell may still show the length of a video it
            // displayed before.
            cell.duration.setVisibility(View.GONE);
        }
        // Set in both cases so a recycled cell does not keep the dimming of its previous item.
        cell.root.setAlpha(info.isValid() ? 1f : 0.4f);
        cell.mark.setVisibility(selected.contains(position) ? View.VISIBLE : View.GONE);
        return cell.root;
    }

    /**
     * Holds one cell's views, stacked in the order they are added: image, then the full-size mark,
     * then the duration text, so the length stays readable over the mark.
     */
    private static class Cell {
        final FrameLayout root;
        final ImageView image;
        final TextView duration;
        final View mark;

        Cell(Context context) {
            root = new FrameLayout(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mark = new View(context);
            mark.setBackgroundColor(0x66000000);
            root.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            duration = new TextView(context);
            duration.setTextColor(Color.WHITE);
            duration.setShadowLayer(2f, 0f, 0f, Color.BLACK);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            // These margins are raw pixels, not density-scaled.
            lp.setMargins(8, 8, 8, 8);
            root.addView(duration, lp);
        }
    }
}
