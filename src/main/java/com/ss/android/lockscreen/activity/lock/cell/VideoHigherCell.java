/*
 * Shows a ScreenCell in the taller video layout. createView inflates it and caches the children,
 * and bindView needs those fields, so it must run afterwards. Tapping the cell calls the
 * CellListener and then sends "lockscreen_picture" through the event listener held by
 * LockScreenManager. Tapping a dislike view sends "lockscreen_dislike", then a dislike action via
 * LockActionSender, then onDislikeClick. The play icon still follows cell.isVideo rather than
 * being fixed by this layout.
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
public class VideoHigherCell implements CellRenderer<ScreenCell> {

    /**
     * Null before createView; reportDislike skips its event in that state.
     */
    private View root;
    /**
     * Handles taps, is reset to alpha and scale 1 on each bind, and is given to onDislikeClick.
     */
    private View cellRoot;

    /**
     * Both dislike views are wired to the same listener, so either runs the full dislike sequence.
     */
    private View dislike;
    private View dislikeOverlay;
    private TextView title;

    private View playIcon;

    private ImageView imageWallpaper;

    public View mask;

    /**
     * Captured in createView; without it openCell sends no action.
     */
    public Context context;

    /**
     * Read inside each click handler, so setting it after bindView still takes effect. Every call
     * site checks it for null.
     */
    private CellListener listener;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup, Context context) {
        this.root = inflater.inflate(R.layout.lockscreen_cell_video_higher, viewGroup, false);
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
            String titleText = cell.title;
            title.setText(titleText);
            //上报
            cellRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCellClick(view, cell);
                    }

                    // Fetched per click, so an event listener registered after binding still
                    // receives the event.
                    LockScreenApi.EventListener eventListener = LockScreenManager.getInstance().getEventListener();

                    if (eventListener != null) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("action", "click_abstract_to_detail");
                            data.put("group_id", String.valueOf(cell.groupId));
                            data.put("item_id", String.valueOf(cell.itemId));

                            // little_video takes priority over isVideo. Otherwise isVideo true
                            // reports video and false reports article.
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
            // Restores full opacity and scale, so any earlier change to this view does not carry
            // into the new bind.
            cellRoot.setAlpha(1);
            cellRoot.setScaleX(1);
            cellRoot.setScaleY(1);
            // The event is reported first, then the action is sent, then the CellListener receives
            // cellRoot instead of the tapped view.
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

            // With no URL or no loader, the image view is not cleared and may still show an
            // earlier cell's picture.
            if (!StringUtils2.isEmpty(cell.imageUrl)) {
                LockScreenApi.ImageLoader imageLoader = LockScreenManager.getInstance().getImageLoader();
                if (imageLoader != null) {
                    imageLoader.loadImage(imageWallpaper.getContext(), imageWallpaper, cell.imageUrl);
                }
            }
            // Video status decides the icon even in this video layout. GONE removes it from layout
            // space.
            ViewUtils.setVisibility(playIcon, cell.isVideo ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the createView context; it is a no-op for a null cell or before createView.
     */
    private void openCell(ScreenCell cell) {
        if (cell != null && context != null) {
            LockActionSender.sendDislikeAction(context, cell);
        }
    }

    /**
     * Ids are converted to strings, e.g. 5 becomes "5". group_type is video or article, and no
     * little_video value is produced here.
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
