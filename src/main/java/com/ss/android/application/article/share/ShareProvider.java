package com.ss.android.application.article.share;

import android.graphics.drawable.Drawable;

import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share channels offered to the user, in order. The order is the one saved in ShareSettings,
 * else the default one; a channel the user picks moves to the front and the new order is saved.
 */
public class ShareProvider {
    /**
     * The default order of the share channels.
     */
    private static final List<Integer> DEFAULT_TYPES = Arrays.asList(ShareItem.FACEBOOK,
            ShareItem.WHATSAPP, ShareItem.FACEBOOK_MESSENGER, ShareItem.TWITTER, ShareItem.LINE,
            ShareItem.MESSENGER, ShareItem.MAIL);

    private static final ShareProvider instance = new ShareProvider();

    public static ShareProvider getInstance() {
        return instance;
    }

    /**
     * A new list each call, so callers may change it.
     */
    public synchronized List<ShareItem> getShareItems() {
        List<ShareItem> saved = ShareSettings.getInstance().getShareItems();
        if (saved != null && !saved.isEmpty()) {
            return new ArrayList<>(saved);
        }
        List<ShareItem> items = new ArrayList<>();
        for (Integer type : DEFAULT_TYPES) {
            items.add(ShareItem.of(type));
        }
        return items;
    }

    /**
     * The shared item of a type; null for a type that has none.
     */
    public ShareItem getShareItem(int type) {
        return ShareItem.of(type);
    }

    /**
     * Puts the item at position in the channel list and saves the list.
     */
    public synchronized void updateShareItem(ShareItem item, int position) {
        if (item == null) {
            return;
        }
        List<ShareItem> items = getShareItems();
        items.remove(item);
        items.add(Math.max(0, Math.min(position, items.size())), item);
        ShareSettings.getInstance().saveShareItems(items);
    }

    /**
     * A share channel the user picked comes first from now on; other actions change nothing.
     */
    public void onItemSelected(ShareItem item) {
        if (item != null && item.getType() >= ShareItem.FACEBOOK && item.getType() <= ShareItem.SYSTEM_EXPOSE) {
            updateShareItem(item, 0);
        }
    }

    /**
     * Shows the item's icon on its background, with paddingDp of padding. A system channel with a
     * chosen app shows that app's icon.
     */
    public void bindIcon(IconFontImageView view, ShareItem item, int paddingDp) {
        if (view == null || item == null) {
            return;
        }
        ShareItem.ShareItemLabel label = item.getLabel();
        Drawable appIcon = null;
        if (item.getType() == ShareItem.SYSTEM_EXPOSE && label != null) {
            appIcon = SystemShareHandler.getAppIcon(label.description);
        }
        if (appIcon != null) {
            view.setImageDrawable(appIcon);
        } else {
            view.setImageViewIcSrc(item.getStyleRes());
        }
        if (item.getBackgroundRes() != 0) {
            view.setBackgroundResource(item.getBackgroundRes());
        }
        int padding = (int) ViewUtils.dp2px(view.getContext(), paddingDp);
        view.setPadding(padding, padding, padding, padding);
    }
}
