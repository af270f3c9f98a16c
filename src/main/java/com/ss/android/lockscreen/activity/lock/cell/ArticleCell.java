/*
 * Renders one ScreenCell into the article layout, for the lock screen judging by the package,
 * event names and layout. createView inflates the layout and caches its children in fields, and
 * bindView relies on those fields, so it must be called after createView. Tapping the cell
 * notifies the CellListener and sends a "lockscreen_picture" event. Tapping either dislike view
 * sends a "lockscreen_dislike" event, sends a dislike action and then notifies the CellListener.
 */
package com.ss.android.lockscreen.activity.lock.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.action.LockActionSender;
import com.ss.android.lockscreen.activity.lock.cell.base.CellRenderer;
import com.ss.android.lockscreen.activity.lock.listener.CellListener;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.utils.StringUtils2;
import com.ss.android.lockscreen.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cell首图
 */
public class ArticleCell implements CellRenderer<ScreenCell> {

    /**
     * Null until createView runs; while it is null, reportDislike sends no event.
     */
    private View root;
    /**
     * Takes cell taps, is reset to full opacity and scale on each bind, and is the view handed to
     * onDislikeClick.
     */
    private View cellRoot;

    /**
     * Both dislike views get one shared listener, so either starts the whole dislike sequence.
     */
    private View dislike;
    private View dislikeOverlay;
    private TextView title;

    private View playIcon;

    private ImageView imageWallpaper;

    public View mask;

    public Context context;

    /**
     * Read when a click happens rather than when the view is bound, so setListener may come before
     * or after bindView.
     */
    private CellListener listener;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup, Context context) {
        this.root = inflater.inflate(R.layout.lockscreen_cell_article, viewGroup, false);
        this.cellRoot = this.root.findViewById(R.id.cell_root);
        this.imageWallpaper = root.findViewById(R.id.img_wallpaper_standard);
        this.title = root.findViewById(R.id.title);
        this.playIcon = root.findViewById(R.id.play_icon);
        this.dislike = root.findViewById(R.id.dislike);
        this.dislikeOverlay = root.findViewById(R.id.dislike_overlay);
        this.mask = root.findViewById(R.id.mask);
        this.context = context;
        return root;
    }

    @Override
    public void bindView(final ScreenCell cell, int position) {
        if (cell != null) {
            title.setText(cell.title);
            //上报
            cellRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCellClick(view, cell);
                    }

                    // Fetched on each click, so an event listener registered after binding still
                    // gets the event.
                    LockScreenApi.EventListener eventListener = LockScreenManager.getInstance().getEventListener();

                    if (eventListener != null) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("action", "click_abstract_to_detail");
                            data.put("group_id", String.valueOf(cell.groupId));
                            data.put("item_id", String.valueOf(cell.itemId));

                            // LittleVideo wins over isVideo and gives little_video; any other type
                            // gives video when isVideo is true, else article.
                            if (cell.type == ScreenCell.Type.LittleVideo) {
                                data.put("group_type", "little_video");
                            } else {
                                data.put("group_type", cell.isVideo ? "video" : "article");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        eventListener.onEvent("lockscreen_picture", data);
                    }
                }
            });
            // Undoes any earlier change to this view's opacity or scale, so a rebound view shows
            // at full size.
            cellRoot.setAlpha(1);
            cellRoot.setScaleX(1);
            cellRoot.setScaleY(1);
            // Reports first, then sends the action, then calls the CellListener with cellRoot
            // rather than the tapped view.
            View.OnClickListener dislikeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportDislike(cell);
                    openCell(cell);
                    if (listener != null) {
                        listener.onDislikeClick(cellRoot, cell);
                    }
                }
            };
            dislike.setOnClickListener(dislikeClickListener);
            dislikeOverlay.setOnClickListener(dislikeClickListener);

            // With an empty URL or no loader, the image view keeps its old content, which may be a
            // previous bind's image.
            if (!StringUtils2.isEmpty(cell.imageUrl)) {
                LockScreenApi.ImageLoader imageLoader = LockScreenManager.getInstance().getImageLoader();
                if (imageLoader != null) {
                    imageLoader.loadImage(imageWallpaper.getContext(), imageWallpaper, cell.imageUrl);
                }
            }
            ViewUtils.setVisibility(playIcon, cell.isVideo ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the context from createView and does nothing for a null cell or before createView.
     */
    private void openCell(ScreenCell cell) {
        if (cell != null && context != null) {
            LockActionSender.sendDislikeAction(context, cell);
        }
    }

    /**
     * Ids are sent as strings, so a numeric id 42 becomes "42". group_type is only video or
     * article here, with no little_video case.
     */
    private void reportDislike(ScreenCell cell) {
        if (cell != null) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("itemId", cell.itemId);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (root != null) {
                LockScreenApi.EventListener eventListener = LockScreenManager.getInstance().getEventListener();

                if (eventListener != null) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("group_id", String.valueOf(cell.groupId));
                        data.put("item_id", String.valueOf(cell.itemId));
                        data.put("group_type", cell.isVideo ? "video" : "article");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    eventListener.onEvent("lockscreen_dislike", data);
                }
            }
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void setListener(CellListener cellListener) {
        this.listener = cellListener;
    }
}
