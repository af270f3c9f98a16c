/*
 * Builds its rows anew on each show. First buildItems fills the share and action lists from the
 * display mode. Then show lays out a vertical sheet with one horizontal RecyclerView per non-empty
 * list and a cancel line, and docks the window at the bottom at full width. Both adapters share
 * itemListener, which forwards taps to the caller's listener with this dialog. setArticle and
 * updateRepinState keep the favourite item's selected flag in step with the article, before or
 * after show.
 */
package com.ss.android.application.article.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.ActionDialogListener;
import com.ss.android.application.article.detail.DetailMoreAdapter;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet of article actions: a row of share channels and a row of article actions
 * (favourite, hide, report, copy link ...), as the display mode asks. A tap goes to the listener
 * with the item, the tapped view and this dialog; the listener dismisses the dialog.
 */
public class BaseDetailActionDialog extends Dialog {
    /**
     * May be null; taps on items then do nothing, while cancel still dismisses.
     */
    private final ActionDialogListener listener;
    private final PagePosition pagePosition;
    private final DisplayMode displayMode;
    /**
     * Null until setArticle; a null article shows the favourite item as not selected.
     */
    private Article article;
    private final List<ActionItem> shareItems = new ArrayList<>();
    private final List<ActionItem> actionItems = new ArrayList<>();
    /**
     * Created by show and null before it, so until then updateRepinState only changes the items.
     */
    private DetailMoreAdapter shareAdapter;
    private DetailMoreAdapter actionAdapter;

    /**
     * The adapters report a tap without a dialog; this adds it.
     */
    private final ActionDialogListener itemListener = new ActionDialogListener() {
        @Override
        public void onAction(ActionItem action, View anchor, BaseDetailActionDialog dialog) {
            if (listener != null) {
                listener.onAction(action, anchor, BaseDetailActionDialog.this);
            }
        }
    };

    /**
     * A null display mode shows both the share channels and the article actions.
     */
    public BaseDetailActionDialog(Context context, ActionDialogListener listener, PagePosition pagePosition, DisplayMode displayMode) {
        super(context);
        this.listener = listener;
        this.pagePosition = pagePosition;
        this.displayMode = displayMode == null ? DisplayMode.SHARE_AND_ACTIONS_ARTICLE : displayMode;
        // requestWindowFeature must come before the content is set, and that happens only in show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    public void setArticle(Article article) {
        this.article = article;
        // Applied at once, so setting the article after show also updates the visible favourite
        // cell.
        updateRepinState();
    }

    public PagePosition getPagePosition() {
        return pagePosition;
    }

    /**
     * Shows the favourite action as the article's repin state now is.
     */
    public void updateRepinState() {
        boolean repinned = article != null && article.mUserRepin;
        for (ActionItem item : actionItems) {
            // Items made with the empty constructor may have no shareItem; they get type -1 here
            // instead of being dereferenced.
            int type = item.shareItem == null ? -1 : item.shareItem.getType();
            // Both favourite types count as the favourite item, although buildItems itself only
            // adds ADD_TO_FAVORITE.
            if (type == ShareItem.ADD_TO_FAVORITE || type == ShareItem.ADD_TO_FAVORITE_410) {
                item.selected = repinned;
            }
        }
        if (actionAdapter != null) {
            // The adapter is given the same list again and fully refreshed, so a changed selected
            // flag reaches the screen.
            actionAdapter.setItems(actionItems);
            actionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void show() {
        // Rebuilt on every show, so a dialog shown again reflects the current share channels,
        // debug flag and repin state.
        buildItems();
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 12 dp converted to pixels for the device's density; it is used for the top padding and
        // around the cancel text.
        int padding = (int) ViewUtils.dp2px(context, 12);
        root.setPadding(0, padding, 0, 0);
        // An empty list gets no row at all. For example, QUESTION_DECLINED has no share row and
        // JUST_SHARE_ARTICLE has no action row.
        if (!shareItems.isEmpty()) {
            shareAdapter = new DetailMoreAdapter(context, itemListener, shareItems);
            root.addView(buildRow(context, shareAdapter));
        }
        if (!actionItems.isEmpty()) {
            // Each show makes new adapters, and the fields now point at these instead of the
            // previous show's ones.
            actionAdapter = new DetailMoreAdapter(context, itemListener, actionItems);
            root.addView(buildRow(context, actionAdapter));
        }
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // The transparent background replaces the dialog's default window background, so only
            // the white sheet shows, docked at the bottom across the full width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Called last, so the window opens with its content and layout already in place.
        super.show();
    }

    private View buildRow(Context context, DetailMoreAdapter adapter) {
        RecyclerView row = new RecyclerView(context);
        row.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        row.setAdapter(adapter);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void buildItems() {
        shareItems.clear();
        actionItems.clear();
        // Three modes get share channels: the provider's non-null items, followed by a final More
        // item.
        boolean shares = displayMode == DisplayMode.JUST_SHARE_ARTICLE || displayMode == DisplayMode.SHARE_AND_ACTIONS_ARTICLE
                || displayMode == DisplayMode.SHARE_USER_PROFILE;
        if (shares) {
            for (ShareItem item : ShareProvider.getInstance().getShareItems()) {
                if (item != null) {
                    shareItems.add(new ActionItem(item));
                }
            }
            shareItems.add(new ActionItem(ShareItem.of(ShareItem.MORE)));
        }
        // JUST_SHARE_ARTICLE falls to default and gets no actions.
        switch (displayMode) {
            case SHARE_AND_ACTIONS_ARTICLE:
                addActions(ShareItem.ADD_TO_FAVORITE, ShareItem.HIDE, ShareItem.REPORT, ShareItem.COPY_LINK);
                // The debug info item appears only in this mode and only while
                // BaseApplication.debugFlag is set.
                if (BaseApplication.debugFlag) {
                    addActions(ShareItem.DEBUG_INFO);
                }
                break;
            case JUST_ACTIONS_ARTICLE:
                addActions(ShareItem.ADD_TO_FAVORITE, ShareItem.REPORT, ShareItem.COPY_LINK);
                break;
            case SHARE_USER_PROFILE:
                addActions(ShareItem.COPY_LINK);
                break;
            case QUESTION_DECLINED:
                addActions(ShareItem.DELETE, ShareItem.EDIT_ORDER);
                break;
            default:
                break;
        }
        // Marks the newly made favourite item from the article before the rows are drawn.
        updateRepinState();
    }

    private void addActions(int... types) {
        for (int type : types) {
            // A type for which ShareItem.of returns null is skipped, so a mode may show fewer
            // actions than it lists.
            ShareItem item = ShareItem.of(type);
            if (item != null) {
                actionItems.add(new ActionItem(item));
            }
        }
    }

    /**
     * One cell of the dialog. viewType 0 is an icon with a label, 1 and 2 are animated icons.
     */
    public static class ActionItem {
        /**
         * Null only for items made with the empty constructor; its type decides whether
         * updateRepinState treats the cell as the favourite one.
         */
        public ShareItem shareItem;
        public int viewType;
        public int iconRes;
        public int backgroundRes;
        public int textRes;
        public String text;
        public int textColorRes;
        /**
         * Set by updateRepinState on the favourite cell from the article's repin state.
         */
        public boolean selected;
        public int animationIcon;
        public int animationSelectedIcon;

        public ActionItem() {
        }

        /**
         * Icon, background and title of the share item; a system channel with a chosen app is
         * named after the app.
         */
        public ActionItem(ShareItem shareItem) {
            this.shareItem = shareItem;
            this.iconRes = shareItem.getStyleRes();
            this.backgroundRes = shareItem.getBackgroundRes();
            this.textRes = shareItem.getTitleRes();
            // text stays null unless the label has text; textRes is set either way.
            ShareItem.ShareItemLabel label = shareItem.getLabel();
            if (label != null && !TextUtils.isEmpty(label.label)) {
                this.text = label.label;
            }
        }
    }

    /**
     * Where the dialog was opened from; paraName is the name the statistics use.
     */
    public enum PagePosition {
        DETAIL_PAGE_BOTTOM_TOOLBAR("detail_page_bottom_toolbar"),
        DETAIL_PAGE_NATANT_BUTTON("detail_page_natant_button"),
        DETAIL_PAGE_NATANT_VIEW("detail_page_natant_view"),
        DETAIL_PAGE_TITLEBAR("detail_page_titlebar"),
        DETAIL_PAGE_TOOLBAR_BUTTON("detail_page_toolbar_button"),
        DETAIL_PAGE_VIDEO_END_BUTTON_VIEW("detail_page_video_end_button_view"),
        VIDEO_END_VIEW("video_end_view"),
        GIF_LIST_PAGE_MORE_MENU("gif_list_page_more_menu"),
        IMMERSIVE_VIDEO_LIST("immersive_video_list"),
        FULL_SCREEN_INFO_VIEW("full_screen_info_view"),
        LIST_PAGE_VIDEO_END_BUTTON_VIEW("list_page_video_end_button_view"),
        MY_POSTS_PAGE_MORE_MENU("my_posts_page_more_menu"),
        VIDEO_LIST_PAGE_MORE_MENU("video_list_page_more_menu"),
        INVITATION_PAGE("invitation_page"),
        HOMEPAGE("homepage"),
        SYSTEM_SHARE_DIALOG("system_share_dialog"),
        VIDEO_LIST_ITEM_BLAST("video_list_item_blast"),
        VIDEO_FULLSCREEN_TOOLBAR_BUTTON("video_fullscreen_toolbar_button"),
        DETAIL_IMAGE("detail_image"),
        DETAIL_IMAGE_IMMERSIVE("detail_image_immersive"),
        DETAIL_IMAGE_IMMERSIVE_BUTTON("detail_image_immersive_button"),
        TOP_VIEW_BUTTON("top_view_button"),
        FANTASY_SHARE("fantasy_share");

        /**
         * Each enum constant exists once per process, so logExtra is shared by every dialog opened
         * from the same position and keeps its value until something replaces it.
         */
        public final String paraName;
        /**
         * Extra log fields of the share in progress from this position.
         */
        public org.json.JSONObject logExtra;

        PagePosition(String paraName) {
            this.paraName = paraName;
        }
    }

    /**
     * Which rows the dialog shows.
     */
    public enum DisplayMode {
        /**
         * JUST_SHARE_ARTICLE shows the share row only. SHARE_AND_ACTIONS_ARTICLE shows it with
         * favourite, hide, report and copy link. JUST_ACTIONS_ARTICLE shows favourite, report and
         * copy link. SHARE_USER_PROFILE shows the share row with copy link. QUESTION_DECLINED
         * shows delete and edit order.
         */
        JUST_SHARE_ARTICLE,
        SHARE_AND_ACTIONS_ARTICLE,
        JUST_ACTIONS_ARTICLE,
        SHARE_USER_PROFILE,
        QUESTION_DECLINED
    }
}
