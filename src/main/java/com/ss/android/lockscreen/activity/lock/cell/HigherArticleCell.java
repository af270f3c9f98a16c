/*
 * Binds a ScreenCell into the taller article layout. createView caches the child views that
 * bindView then uses, so the calls must come in that order. A cell tap calls the CellListener,
 * then sends "lockscreen_picture" to the event listener held by LockScreenManager. Either dislike
 * view reports "lockscreen_dislike", sends a dislike action through LockActionSender and then
 * calls onDislikeClick. The CellListener is read at click time, so setListener may be called at
 * any point.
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
public class HigherArticleCell implements CellRenderer<ScreenCell> {

    /**
     * Returned by getView; reportDislike sends no event while this is still null.
     */
    private View root;
    /**
     * Receives taps, is restored to alpha and scale 1 on every bind, and is passed to
     * onDislikeClick.
     */
    private View cellRoot;

    /**
     * Both dislike views share one click listener, so either tap runs the same sequence.
     */
    private View dislike;
    private View dislikeOverlay;
    private TextView title;

    private View playIcon;

    private ImageView imageWallpaper;

    public View mask;

    /**
     * Set in createView; openCell does nothing while it is null.
     */
    public Context context;

    /**
     * Optional; each callback is guarded, so events are still reported when no listener is set.
     */
    private CellListener listener;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup, Context context) {
        this.root = inflater.inflate(R.layout.lockscreen_cell_article_higher, viewGroup, false);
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

                    // Looked up per tap, so an event listener set up after binding is still used.
                    LockScreenApi.EventListener eventListener = LockScreenManager.getInstance().getEventListener();

                    if (eventListener != null) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("action", "click_abstract_to_detail");
                            data.put("group_id", String.valueOf(cell.groupId));
                            data.put("item_id", String.valueOf(cell.itemId));

                            // A LittleVideo cell reports little_video even when isVideo is true.
                            // Other types map isVideo true to video and false to article.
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
            // Clears any leftover opacity or scale on this view so a reused view appears normally.
            cellRoot.setAlpha(1);
            cellRoot.setScaleX(1);
            cellRoot.setScaleY(1);
            // The event is reported before the action is sent, and the CellListener is called last
            // with cellRoot.
            View.OnClickListener dislikeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportDislike(cell);
                    openCell(cell);
                    if (listener != null){
                        listener.onDislikeClick(cellRoot ,cell);
                    }
                }
            };
            dislike.setOnClickListener(dislikeClickListener);
            dislikeOverlay.setOnClickListener(dislikeClickListener);

            // The image loads only when the URL is non-empty and a loader is registered. Otherwise
            // the old image stays.
            if (!StringUtils2.isEmpty(cell.imageUrl)) {
                LockScreenApi.ImageLoader imageLoader = LockScreenManager.getInstance().getImageLoader();
                if (imageLoader != null) {
                    imageLoader.loadImage(imageWallpaper.getContext(), imageWallpaper, cell.imageUrl);
                }
            }
            // GONE, so a hidden icon takes no layout space.
            ViewUtils.setVisibility(playIcon, cell.isVideo ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sends the dislike action with the createView context. It is skipped for a null cell or when
     * no context has been set.
     */
    private void openCell(ScreenCell cell) {
        if (cell != null && context != null) {
            LockActionSender.sendDislikeAction(context, cell);
        }
    }

    /**
     * group_id and item_id go out as strings, for example 7 becomes "7". group_type here is only
     * video or article.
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
