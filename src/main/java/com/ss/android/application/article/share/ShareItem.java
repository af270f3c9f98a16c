/*
 * Keeps one shared, preconfigured ShareItem per share or action type, looked up by integer type
 * through of(). Each instance gets its title string, icon style and background drawable resource
 * ids once, from configure, when the static table is built. The only mutable part is the label,
 * which callers set later and which every user of that shared instance therefore sees. The inner
 * ShareItemLabel is a plain holder for display text.
 */
package com.ss.android.application.article.share;

import android.util.SparseArray;

import com.ss.android.ad.R;

public class ShareItem {
    /**
     * Filled in an instance initializer of an anonymous SparseArray subclass. Using the type
     * constants before their declaration below compiles and works because they are compile-time
     * constants and are inlined. Twenty types are registered and 18 has no entry, so of(18) or any
     * other unlisted number returns null.
     */
    private static final SparseArray<ShareItem> ITEMS = new SparseArray<ShareItem>() {
        {
            put(FACEBOOK, new ShareItem(FACEBOOK));
            put(TWITTER, new ShareItem(TWITTER));
            put(FACEBOOK_MESSENGER, new ShareItem(FACEBOOK_MESSENGER));
            put(WHATSAPP, new ShareItem(WHATSAPP));
            put(LINE, new ShareItem(LINE));
            put(MESSENGER, new ShareItem(MESSENGER));
            put(MAIL, new ShareItem(MAIL));
            put(SYSTEM_EXPOSE, new ShareItem(SYSTEM_EXPOSE));
            put(ADD_TO_FAVORITE, new ShareItem(ADD_TO_FAVORITE));
            put(HIDE, new ShareItem(HIDE));
            put(REPORT, new ShareItem(REPORT));
            put(COPY_LINK, new ShareItem(COPY_LINK));
            put(SYSTEM, new ShareItem(SYSTEM));
            put(DEBUG_INFO, new ShareItem(DEBUG_INFO));
            put(ADD_TO_FAVORITE_410, new ShareItem(ADD_TO_FAVORITE_410));
            put(HIDE_410, new ShareItem(HIDE_410));
            put(REPORT_410, new ShareItem(REPORT_410));
            put(MORE, new ShareItem(MORE));
            put(DELETE, new ShareItem(DELETE));
            put(EDIT_ORDER, new ShareItem(EDIT_ORDER));
        }
    };
    /**
     * Type ids serve as keys into ITEMS and as the shareType carried by
     * ShareProxyActivity.ShareSummary. Only 0 to 8 have handlers in
     * ShareProxyActivity.createHandler; any other id makes it throw.
     */
    public static final int FACEBOOK = 0;
    public static final int TWITTER = 1;
    public static final int FACEBOOK_MESSENGER = 2;
    public static final int WHATSAPP = 3;
    public static final int LINE = 4;
    public static final int MESSENGER = 5;
    public static final int MAIL = 6;
    public static final int MORE = 7;
    public static final int SYSTEM_EXPOSE = 8;
    public static final int ADD_TO_FAVORITE = 9;
    public static final int HIDE = 10;
    public static final int REPORT = 11;
    public static final int COPY_LINK = 12;
    public static final int SYSTEM = 13;
    public static final int DEBUG_INFO = 14;
    public static final int ADD_TO_FAVORITE_410 = 15;
    public static final int HIDE_410 = 16;
    public static final int REPORT_410 = 17;
    public static final int DELETE = 19;
    public static final int EDIT_ORDER = 20;

    /**
     * Fixed at construction, and the only field that equals compares.
     */
    private int type;
    /**
     * Starts null and changes only through setLabel.
     */
    private ShareItemLabel label;
    /**
     * All three stay 0 for a type configure does not recognise. titleRes is also 0 for
     * SYSTEM_EXPOSE, which has no title string.
     */
    private int titleRes, backgroundRes, styleRes;

    private ShareItem(int type) {
        this.type = type;
        configure(type);
    }

    /**
     * Maps a type to its three resource ids. MESSENGER reuses the LINE background. The _410
     * variants share titles and backgrounds with their plain versions and differ only in icon
     * style. For DELETE and EDIT_ORDER, styleRes holds a drawable id, so getStyleRes returns a
     * drawable id for these two types.
     */
    private ShareItem configure(int type) {
        switch (type) {
            case ShareItem.FACEBOOK:
                titleRes = R.string.facebook;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumFacebook;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg_fb;
                break;
            case ShareItem.TWITTER:
                titleRes = R.string.twitter;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumTwitter;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg_tw;
                break;
            case ShareItem.FACEBOOK_MESSENGER:
                titleRes = R.string.messenger;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumMessenger;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg_msg;
                break;
            case ShareItem.LINE:
                titleRes = R.string.line;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumLine;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg_line;
                break;
            case ShareItem.WHATSAPP:
                titleRes = R.string.whatsapp;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumWhatsApp;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg_wa;
                break;
            case ShareItem.MESSENGER:
                titleRes = R.string.message;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumMessenge;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg_line;
                break;
            case ShareItem.MAIL:
                titleRes = R.string.account_item_email;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumEmail;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg_email;
                break;
            case ShareItem.MORE:
                titleRes = R.string.share_more;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumLink_410;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.SYSTEM_EXPOSE:
                titleRes = 0;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumLink_410;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg_system_exposed;
                break;
            case ShareItem.ADD_TO_FAVORITE:
                titleRes = R.string.action_forall_save;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumFavourite;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.HIDE:
                titleRes = R.string.dislike_dlg_label_hide;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumNotInterested;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.REPORT:
                titleRes = R.string.action_report;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumReport;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.COPY_LINK:
                titleRes = R.string.copy_link;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumCopyLink;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.SYSTEM:
                titleRes = R.string.action_system_share;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumLink;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.DEBUG_INFO:
                titleRes = R.string.action_add_to_debug;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumAddToDebug;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.ADD_TO_FAVORITE_410:
                titleRes = R.string.action_forall_save;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumFavourite_410;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.HIDE_410:
                titleRes = R.string.dislike_dlg_label_hide;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumNotInterested_410;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.REPORT_410:
                titleRes = R.string.action_report;
                styleRes = com.ss.android.article.pagenewark.R.style.FontIcon_EnumReport_410;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.DELETE:
                titleRes = R.string.delete;
                styleRes = com.ss.android.article.pagenewark.R.drawable.ic_delete;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            case ShareItem.EDIT_ORDER:
                titleRes = R.string.edit_order;
                styleRes = com.ss.android.article.pagenewark.R.drawable.ic_pic_comment_addcomme;
                backgroundRes = com.ss.android.article.pagenewark.R.drawable.detail_action_item_bg;
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * Returns the shared instance, never a new one, or null for a type missing from ITEMS. Because
     * the instance is shared, a label set by one caller is visible to all.
     */
    static ShareItem of(int type) {
        return ITEMS.get(type);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (ShareItem.class.isInstance(obj)) {
            if (ShareItem.class.isInstance(obj) && (this.type == ((ShareItem) obj).type)) {
                return true;
            }
        }
        return false;
    }

    public ShareItemLabel getLabel() {
        return label;
    }

    public void setLabel(ShareItemLabel label) {
        this.label = label;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getStyleRes() {
        return styleRes;
    }

    public int getType() {
        return type;
    }

    /**
     * Plain text holder. ShareProxyActivity.ShareSummary reads label from the SYSTEM_EXPOSE item
     * as its channel label.
     */
    public static class ShareItemLabel {
        public String label;
        public String hint;
        public String description;
    }
}
