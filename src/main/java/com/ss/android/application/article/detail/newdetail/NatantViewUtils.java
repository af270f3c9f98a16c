/*
 * Builds and fills the row of action buttons shown under an article on the detail page: two share
 * buttons plus the dig and bury items from the inflated layout. A display setting picks between a
 * new and an old style. The style changes the margins, the inflated layout, the item widths and
 * the icon backgrounds. Callers inflate with inflateNatant, call show to make the row visible and
 * bind the share buttons, and attach one click listener to both. Each share button carries its
 * share type as a tag, so a handler can pass it to shareArticle.
 */
package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProvider;
import com.ss.android.application.article.share.SystemShareHandler;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

import java.util.List;

public class NatantViewUtils {

    /**
     * Only a setting value of 1 selects the new style; every other value, including 0, gives the
     * old one.
     */
    public static boolean isNewNatantStyle() {
        return DisplaySettings.getInstance().uiDetailFunctionTitlePolicy.get().intValue() == 1;
    }

    /**
     * The same layout id also serves as the tag key under which share buttons store their share
     * type.
     */
    public static int getHeaderLayoutId() {
        return R.layout.detail_info_first_header_bg_round;
    }

    public static View inflateNatant(LinearLayout container) {
        Context context = container.getContext();
        DisplaySettings.getInstance();
        int verticalMargin = (int)ViewUtils.dp2px(context, 16);

        // The container must sit in a RelativeLayout, since its layout params are cast to
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams)container.getLayoutParams();
        View actionView;
        if (isNewNatantStyle()) {
            int margin = (int)ViewUtils.dp2px(context, 16);
            // The new style uses 16dp on all four sides; the old style below keeps 16dp top and
            // bottom but uses 10dp left and right.
            containerLayoutParams.setMargins(margin, verticalMargin, margin, verticalMargin);

            // With attachToRoot true the inflater returns the container itself, so the returned
            // view is the container, which now holds the inflated row.
            actionView = LayoutInflater.from(context).inflate(R.layout.detail_info_natant_view_layout_480, container, true);

            // Sizing has to follow inflation, since it looks the four items up inside the
            // container.
            sizeActionItems(margin, container);
        } else {
            int margin = (int)ViewUtils.dp2px(context, 10);
            containerLayoutParams.setMargins(margin, verticalMargin, margin, verticalMargin);

            actionView = LayoutInflater.from(context).inflate(R.layout.detail_info_natant_view_layout, container, true);
        }
        return actionView;
    }

    /**
     * size the action items (dig, bury, share1 and share2) into equal parts
     * @param margin horizontal margin on each side of the container
     * @param container the container holding the action items
     */
    private static void sizeActionItems(int margin, LinearLayout container) {
        if (container == null || container.getContext() == null) {
            return;
        }
        Context context = container.getContext();
        int totalWidth = ViewUtils.getScreenWidth(context) - 2 * margin;
        // Items are resized only when each quarter would be wider than 48dp; on narrower screens
        // the layout's own widths stay. Example at density 3 on a 1080px screen with 48px margins:
        // 984px is more than 576px, so each item gets 984/4 = 246px.
        if (totalWidth > (int)ViewUtils.dp2px(context, 48) * 4) {
            View dig = container.findViewById(R.id.detail_dig_view);
            View bury = container.findViewById(R.id.detail_bury_view);
            View share1 = container.findViewById(R.id.share_item1);
            View share2 = container.findViewById(R.id.share_item2);

            LinearLayout.LayoutParams digLp = (LinearLayout.LayoutParams) dig.getLayoutParams();
            // Integer division can leave up to 3px of the width unassigned.
            digLp.width = totalWidth / 4;
            dig.setLayoutParams(digLp);
            LinearLayout.LayoutParams buryLp = (LinearLayout.LayoutParams) bury.getLayoutParams();
            buryLp.width = totalWidth / 4;
            bury.setLayoutParams(buryLp);
            LinearLayout.LayoutParams share1Lp = (LinearLayout.LayoutParams) share1.getLayoutParams();
            share1Lp.width = totalWidth / 4;
            share1.setLayoutParams(share1Lp);
            LinearLayout.LayoutParams share2Lp = (LinearLayout.LayoutParams) share2.getLayoutParams();
            share2Lp.width = totalWidth / 4;
            share2.setLayoutParams(share2Lp);
        }
    }

    /**
     * Because binding runs on every call, the share buttons reflect the provider's current items
     * each time the row is shown.
     */
    public static void show(View actionView) {
        actionView.setVisibility(View.VISIBLE);
        bindActionItems(actionView.getContext(), actionView);
    }

    private static void bindActionItems(Context context, View actionView) {
        // Both views must exist in the inflated layout and be DetailActionItemViews for the casts
        // and calls below.
        DetailActionItemView share1 = (DetailActionItemView) actionView.findViewById(R.id.share_item1);
        DetailActionItemView share2 = (DetailActionItemView) actionView.findViewById(R.id.share_item2);

        // pick the first two share items, falling back to the provider's defaults
        ShareProvider provider = ShareProvider.getInstance();
        List<ShareItem> shareItems = provider.getShareItems();
        ShareItem item1, item2;
        // With fewer than two configured items, the provider's FACEBOOK and TWITTER items are
        // used. Items after the second are ignored.
        if (shareItems == null || shareItems.size() < 2) {
            item1 = provider.getShareItem(ShareItem.FACEBOOK);
            item2 = provider.getShareItem(ShareItem.TWITTER);
        } else {
            // The provider's order decides which two items appear.
            item1 = shareItems.get(0);
            item2 = shareItems.get(1);
        }

        if (isNewNatantStyle()) {
            // SYSTEM_EXPOSE: share to an installed app
            if (item1.getType() == ShareItem.SYSTEM_EXPOSE) {
                ShareItem.ShareItemLabel label = item1.getLabel();
                if (label != null) {
                    share1.setImage(SystemShareHandler.getAppIcon(label.description));
                } else {
                    // Here bindShareItem's SYSTEM_EXPOSE branch builds the icon from the item's
                    // style resource.
                    bindShareItem(share1, item1, 16, STYLE_NEW);
                }
                share1.setTextColor(context.getResources().getColor(R.color.detail_action_item_txt_color_c2));
                share1.setLine1Background(R.drawable.article_detail_thumb_bg_oval);
            } else {
                bindShareItem(share1, item1, 16, STYLE_NEW);
            }
            share1.setTag(R.layout.detail_info_first_header_bg_round, item1.getType());

            if (item2.getType() == ShareItem.SYSTEM_EXPOSE) {
                ShareItem.ShareItemLabel label = item2.getLabel();
                if (label != null) {
                    share2.setImage(SystemShareHandler.getAppIcon(label.description));
                } else {
                    bindShareItem(share2, item2, 16, STYLE_NEW);
                }
                share2.setTextColor(context.getResources().getColor(R.color.detail_action_item_txt_color_c2));
                share2.setLine1Background(R.drawable.article_detail_thumb_bg_oval);
            } else {
                bindShareItem(share2, item2, 16, STYLE_NEW);
            }
            share2.setTag(R.layout.detail_info_first_header_bg_round, item2.getType());
        } else {
            // In the old style the type tag is set first, then bindShareItem handles every type,
            // SYSTEM_EXPOSE icons included; only the text color is adjusted afterwards.
            share1.setTag(R.layout.detail_info_first_header_bg_round, item1.getType());
            bindShareItem(share1, item1, 16, STYLE_OLD);
            if (item1.getType() == ShareItem.SYSTEM_EXPOSE) {
                share1.setTextColor(context.getResources().getColor(R.color.detail_action_item_txt_color_c2));
            }

            share2.setTag(R.layout.detail_info_first_header_bg_round, item2.getType());
            bindShareItem(share2, item2, 16, STYLE_OLD);
            if (item2.getType() == ShareItem.SYSTEM_EXPOSE) {
                share2.setTextColor(context.getResources().getColor(R.color.detail_action_item_txt_color_c2));
            }
        }
    }

    /**
     * One listener serves both buttons; it can tell them apart by view id or by the share type
     * tag.
     */
    public static void setActionClickListener(View actionView, View.OnClickListener listener) {
        DetailActionItemView share1 = (DetailActionItemView) actionView.findViewById(R.id.share_item1);
        DetailActionItemView share2 = (DetailActionItemView) actionView.findViewById(R.id.share_item2);

        share1.setOnClickListener(listener);
        share2.setOnClickListener(listener);
    }

    /**
     * Forwards to the share helper and names the natant button on the detail page as the origin.
     */
    public static void shareArticle(int type, final Article article, ArticleShareHelper shareHelper) {
        shareHelper.shareFromAction(article, type, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_NATANT_BUTTON);
    }

    private static final int STYLE_OLD = 1;
    private static final int STYLE_NEW = 0;
    /**
     * bind a {@link ShareItem} to a {@link DetailActionItemView}
     * @param itemView the view to bind
     * @param shareItem the share item to show
     * @param iconDimen the icon dimension
     * @param style {@link #STYLE_NEW} for oval backgrounds, {@link #STYLE_OLD} for round ones
     */
    private static void bindShareItem(DetailActionItemView itemView, ShareItem shareItem, int iconDimen, int style) {
        // A null item or a missing context leaves the view as it was. So does a type not listed in
        // the switch, since the switch has no default branch.
        if (itemView.getContext() == null || shareItem == null) {
            return;
        }

        switch (shareItem.getType()) {
            // Each of the seven fixed types gets a white glyph icon built at iconDimen and a
            // branded background, oval in the new style and round in the old.
            case ShareItem.FACEBOOK: {
                Drawable fbIcon = IconDrawables.buildIcon(itemView.getContext(), com.ss.android.media.R.string.if_fb, com.ss.android.uilib.R.color.white, iconDimen);
                itemView.setImage(fbIcon);
                if (style == STYLE_NEW) {
                    itemView.setLine1Background(R.drawable.bg_fb_oval);
                } else {
                    // In the old style Facebook and Facebook Messenger share one round background.
                    itemView.setLine1Background(R.drawable.bg_fb_messenger_round);
                }
                break;
            }
            case ShareItem.TWITTER: {
                Drawable twitterIcon = IconDrawables.buildIcon(itemView.getContext(), com.ss.android.media.R.string.if_tw, com.ss.android.uilib.R.color.white, iconDimen);
                itemView.setImage(twitterIcon);
                if (style == STYLE_NEW) {
                    itemView.setLine1Background(R.drawable.bg_twitter_oval);
                } else {
                    itemView.setLine1Background(R.drawable.bg_twitter_round);
                }
                break;
            }
            case ShareItem.FACEBOOK_MESSENGER: {
                Drawable messengerIcon = IconDrawables.buildIcon(itemView.getContext(), com.ss.android.media.R.string.if_ms, com.ss.android.uilib.R.color.white, iconDimen);
                itemView.setImage(messengerIcon);
                if (style == STYLE_NEW) {
                    itemView.setLine1Background(R.drawable.bg_messenger_oval);
                } else {
                    itemView.setLine1Background(R.drawable.bg_fb_messenger_round);
                }
                break;
            }
            case ShareItem.WHATSAPP: {
                Drawable whatsappIcon = IconDrawables.buildIcon(itemView.getContext(), com.ss.android.media.R.string.if_whatsapp, com.ss.android.uilib.R.color.white, iconDimen);
                itemView.setImage(whatsappIcon);
                if (style == STYLE_NEW) {
                    itemView.setLine1Background(R.drawable.bg_whatsapp_oval);
                } else {
                    itemView.setLine1Background(R.drawable.bg_whatsapp_round);
                }
                break;
            }
            case ShareItem.LINE: {
                Drawable lineIcon = IconDrawables.buildIcon(itemView.getContext(), com.ss.android.media.R.string.if_line, com.ss.android.uilib.R.color.white, iconDimen);
                itemView.setImage(lineIcon);
                if (style == STYLE_NEW) {
                    itemView.setLine1Background(R.drawable.bg_line_oval);
                } else {
                    itemView.setLine1Background(R.drawable.bg_line_round);
                }
                break;
            }
            case ShareItem.MESSENGER: {
                Drawable messegeIcon = IconDrawables.buildIcon(itemView.getContext(), com.ss.android.media.R.string.if_messenge, com.ss.android.uilib.R.color.white, iconDimen);
                itemView.setImage(messegeIcon);
                if (style == STYLE_NEW) {
                    itemView.setLine1Background(R.drawable.bg_message_oval);
                } else {
                    itemView.setLine1Background(R.drawable.bg_message_round);
                }
                break;
            }
            case ShareItem.MAIL: {
                Drawable emailIcon = IconDrawables.buildIcon(itemView.getContext(), com.ss.android.media.R.string.if_feedback, com.ss.android.uilib.R.color.white, iconDimen);
                itemView.setImage(emailIcon);
                if (style == STYLE_NEW) {
                    itemView.setLine1Background(R.drawable.bg_email_oval);
                } else {
                    itemView.setLine1Background(R.drawable.bg_email_round);
                }
                break;
            }
            // MORE takes its icon from the item's style resource, and in the new style its
            // background from the item too; the old style uses a neutral round background.
            case ShareItem.MORE:
                itemView.setImage(IconDrawables.buildStyledIcon(itemView.getContext(), shareItem.getStyleRes()));
                if (style == STYLE_NEW) {
                    itemView.setLine1Background(shareItem.getBackgroundRes());
                } else {
                    itemView.setLine1Background(R.drawable.detail_action_item_bg_round);
                }
                break;
            // With a label, the installed app's icon is fetched by the label's description;
            // otherwise the item's style resource builds the icon.
            case ShareItem.SYSTEM_EXPOSE:
                ShareItem.ShareItemLabel label = shareItem.getLabel();
                if (label != null) {
                    itemView.setImage(SystemShareHandler.getAppIcon(label.description));
                } else {
                    itemView.setImage(IconDrawables.buildStyledIcon(itemView.getContext(), shareItem.getStyleRes()));
                }
                if (style == STYLE_NEW) {
                    itemView.setLine1Background(shareItem.getBackgroundRes());
                } else {
                    itemView.setLine1Background(R.drawable.article_detail_thumb_bg);
                }
                break;
        }
    }
}
