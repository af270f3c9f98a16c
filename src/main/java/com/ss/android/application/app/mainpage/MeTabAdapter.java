/*
 * Backs the Me tab's RecyclerView with a list of static MeItem rows. Each row's layout resource
 * also serves as its view type, so onCreateViewHolder inflates that layout and bindHolder
 * dispatches on it to a per-layout bind method. Rows are added, removed, reordered or re-flagged
 * at run time by the toggle, swap and notice methods, which send the matching notifyItem calls.
 * Clicks go through ItemClickListener, keyed by a row's title resource, or AccountClickListener,
 * keyed by which login view was tapped; both open activities carrying a detail_source JSON from
 * getDetailSource and report statistics events. The row objects are static, so every adapter
 * instance shares them, and the badge controller and statistic event setters must run before the
 * clicks that use them.
 */
package com.ss.android.application.app.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.debug.DebugActivity;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.bottomtab.holder.BannerViewHolder;
import com.ss.android.application.app.bottomtab.holder.BottomNoticeViewHolder;
import com.ss.android.application.app.bottomtab.holder.BottomTabHolder;
import com.ss.android.application.app.bottomtab.holder.ExpandThumbnailHolder;
import com.ss.android.application.app.bottomtab.holder.LoginViewHolder;
import com.ss.android.application.app.bottomtab.holder.MeItemViewHolder;
import com.ss.android.application.app.thumbnail.ThumbnailActionListener;
import com.ss.android.application.app.thumbnail.ThumbnailItemListener;
import com.ss.android.application.app.mine.BaseSettingActivity;
import com.ss.android.application.app.mine.MineDialogPresenter;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.MetabBannerClickEvent;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.MetabBannerShowEvent;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.MetabInviteCellClickEvent;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.MetabInviteCellShowEvent;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.MetabTpointShowEvent;
import com.ss.android.application.app.mine.tpoints.actions.SchemaRouter;
import com.ss.android.application.app.mine.tpoints.view.IncomeActivity;
import com.ss.android.application.app.mine.tpoints.view.InviteFriendActivity;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.event.ArticleEvents.LoginClick;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.application.article.history.HistoryActivity;
import com.ss.android.application.article.liked.LikedActivity;
import com.ss.android.application.article.myposts.MyPostsActivity;
import com.ss.android.application.article.notification.epoxy.list.NotificationActivity;
import com.ss.android.application.article.subscribe.FollowActivity;
import com.ss.android.application.social.LoginDialog;
import com.ss.android.application.social.SSOActivity;
import com.ss.android.application.social.email.EmailLoginActivity;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.page.PageLifecycle;
import com.ss.android.framework.page.PageVisibilityAware;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.event.StatEventLabels.EnterHistoryPageListEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.LoginClickEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.NotifyEntranceClickEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.TpointMetabTpointClickEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.topbuzz.account.login.config.LoginConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import rx.Observer;

/**
 * Implements ThumbnailActionListener so the expand rows can call back into it: bindExpandHolder
 * hands this adapter to the selected holder, and logClick, getDetailSource and onMoreClicked below
 * are the overrides it supplies.
 */
public class MeTabAdapter extends RecyclerView.Adapter implements ThumbnailActionListener {
    public static final String TAG = MeTabAdapter.class.getSimpleName();
    /**
     * Rows are found by identity through indexOf, contains and ==. The toggle and notice methods
     * insert a row only when contains reports it absent, so the position lookups below see each
     * row once. Each row's layoutRes is both its view type and the key bindHolder switches on.
     */
    public static MeTabAdapter.MeItem ACCOUNT_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.bottom_tab_me_account_hint,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_account, null);
    public static MeTabAdapter.MeItem TOP_DIVIDER_ITEM =
            new MeItem(0, 0, com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_top_divider);
    public static MeTabAdapter.MeItem NOTICE_ITEM =
            new NoticeItem(null, 0, com.ss.android.article.pagenewark.R.layout.bottom_tab_me_notice,
                    com.ss.android.article.pagenewark.R.style.FontIcon_NoticeArrow, "", "", "");
    /**
     * Private and present in every initial list. toggleInvite and toggleDashboard use its position
     * as the anchor below which the Invite or Dashboard row is inserted.
     */
    private static MeItem BLANK_ITEM =
            new MeItem(0, 0, com.ss.android.article.pagenewark.R.layout.bottom_blank_info_layout);
    /**
     * Built with the six-argument constructor, so "+2500" becomes extraText and the font-icon
     * style becomes badgeIcon, while subtitle stays null.
     */
    public static MeTabAdapter.MeItem INVITE_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.invite_friends,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button, null, "+2500",
                    com.ss.android.article.pagenewark.R.style.FontIcon_BottomCurrency);
    /**
     * Starts with empty extraText. toggleInvite overwrites it with the earn-cash string when it
     * inserts the task row, and because the item is static, that text stays in place for later
     * adapters.
     */
    public static MeTabAdapter.MeItem TASK_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.task_list,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button, null, "", 0);
    public static MeTabAdapter.MeItem DASHBOARD_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.bottom_tab_me_my_dashboard,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button, null, "", 0);
    /**
     * Anchor for showNoticeBar, which inserts the notice row directly after it.
     */
    public static MeTabAdapter.MeItem BANNER_ITEM =
            new MeItem(0, 0, com.ss.android.article.pagenewark.R.layout.bottom_tab_me_banner);
    /**
     * History and Liked are the only ExpandItem rows and the only rows using the expand layout,
     * which bindExpandHolder depends on when it casts to ExpandItem.
     */
    public static MeTabAdapter.MeItem HISTORY_ITEM =
            new ExpandItem(null, com.ss.android.ad.R.string.bottom_tab_me_history,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_expand, null, null);
    public static MeTabAdapter.MeItem LIKED_ITEM =
            new ExpandItem(null, com.ss.android.ad.R.string.bottom_tab_me_liked,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_expand, null, null);
    public static MeTabAdapter.MeItem FOLLOW_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.bottom_tab_follow_title,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button, null);
    public static MeTabAdapter.MeItem SAVED_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.bottom_tab_me_saved_stories,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button, null);
    public static MeTabAdapter.MeItem NOTIFICATIONS_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.bottom_tab_me_notifications,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button, null);
    public static MeTabAdapter.MeItem SETTINGS_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.bottom_tab_me_settings,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button, null);
    public static MeTabAdapter.MeItem FEEDBACK_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.bottom_tab_me_feedback,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button, null);
    public static MeTabAdapter.MeItem DEBUG_ITEM =
            new MeItem(null, com.ss.android.ad.R.string.bottom_tab_me_debug,
                    com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button, null);

    /**
     * Read only by openFeedback, which returns without doing anything while this is null.
     */
    private PageVisibilityAware pageCallback;
    /**
     * Dereferenced without a null check when Liked, Saved, Notifications or Feedback is clicked,
     * and by reportNotifications for the badge count, so setMainPageCallback must run before those
     * clicks.
     */
    private MeTabFragment.BadgeController mainPageCallback;
    /**
     * Feeds combineStatistics and supplies the observable that openLogin subscribes to, so
     * setStatisticEvent must run before any row or login click that reports.
     */
    private ObservableEvent statisticEvent;
    /**
     * Session params from the constructor, passed to the profile launcher, the login dialog and
     * the login click event. openLogin also writes login_from into this same object.
     */
    private EventParams statisticSession;

    /**
     * Ordered row models. An index here is the adapter position, so every insert or removal below
     * is paired with a notifyItem call at that index.
     */
    private List<MeTabAdapter.MeItem> items;
    /**
     * The last account holder bound. pageLifecycle unregisters its login listener on pause.
     */
    private LoginViewHolder accountHolder;
    private Context context;
    /**
     * Receives loadMore from onMoreClicked and is handed to the selected expand holder as its item
     * listener.
     */
    private ThumbnailItemListener loginHelper;
    /**
     * A value of 1 puts Liked ahead of History and selects it, and 2 selects History.
     * refreshExpandTitle reads the same values to choose which row to redraw; any other value
     * leaves the flags as they are.
     */
    private int enterType = 0;

    /**
     * Thumbnail articles shared by both expand rows. setArticles replaces them, and only the
     * selected row shows them.
     */
    List<CellRef> articles = new ArrayList<>();

    /**
     * Pairs with bindAccountHolder: pausing the page unregisters the listener that was registered
     * on bind.
     */
    private PageLifecycle pageLifecycle = new PageLifecycle.Adapter() {
        @Override
        public void onPause() {
            if (accountHolder != null) {
                accountHolder.unregisterLoginListener();
            }
        }
    };

    /**
     * Builds the default rows ACCOUNT, BANNER, BLANK, HISTORY, LIKED, SAVED, NOTIFICATIONS,
     * SETTINGS and FEEDBACK at positions 0 to 8. It then may add Follow and Debug, and finally
     * sets the History/Liked order and selection from enterType.
     */
    public MeTabAdapter(Activity activity, EventParams eventParams, ThumbnailItemListener listener,
                        int enterType) {
        // Apply the locale setting to the activity
        LocaleSettingController.applyLocale(activity);

        context = activity;
        statisticSession = eventParams;
        // Arrays.asList is wrapped in an ArrayList because the fixed-size list it returns would
        // reject the add and remove calls used by the toggle and notice methods.
        items = new ArrayList<>(Arrays.asList(ACCOUNT_ITEM, BANNER_ITEM, BLANK_ITEM, HISTORY_ITEM, LIKED_ITEM,
                SAVED_ITEM, NOTIFICATIONS_ITEM, SETTINGS_ITEM, FEEDBACK_ITEM));
        setLoginHelper(listener);
        this.enterType = enterType;
        // The Follow row is wanted only when a subscribe category exists (an index above -1) and
        // "subscribe" is not one of the bottom tabs.
        boolean hasSubscribeTabs = AppCore.getInstance().getSubscribeCategoryIndex() > -1 &&
                !CategoryManager.getInstance(context).bottomTabs.contains("subscribe");
        if (hasSubscribeTabs) { // Add the Follow item below History
            int historyIndex = items.indexOf(HISTORY_ITEM);
            if (historyIndex >= 0) {
                // In the default list HISTORY sits at index 3, so FOLLOW goes to 4 and LIKED
                // shifts to 5.
                items.add(historyIndex + 1, FOLLOW_ITEM);
            }
        }

        // Debug is appended after every other row, only on the local test channel.
        if (AppLog.isLocalTestChannel()) {
            items.add(DEBUG_ITEM);
        }

        // Apply the history/liked order for the given enter type.
        if (enterType == 1) {
            // Without Follow, this turns HISTORY 3 and LIKED 4 into LIKED 3 and HISTORY 4. With
            // Follow, HISTORY 3, FOLLOW 4, LIKED 5 becomes LIKED 3, FOLLOW 4, HISTORY 5, with
            // Liked selected.
            swapHistoryLiked(true);
        } else if (enterType == 2) {
            setHistoryLikedFlags(true);
        }

    }

    public void setMainPageCallback(MeTabFragment.BadgeController controller) {
        mainPageCallback = controller;
    }

    public void setStatisticEvent(ObservableEvent observableEvent) {
        statisticEvent = observableEvent;
    }

    public void setLoginHelper(ThumbnailItemListener listener) {
        loginHelper = listener;
    }

    public void refreshAccount() {
        // Redraws the account row only for logged-out users while login is enabled. The loop
        // compares by identity and notifies every position that holds ACCOUNT_ITEM.
        if (LoginConfig.isEnabled() && !SocialAccountManager.getInstance().isLoggedIn()) {
            for (int i = 0; i < items.size(); i++) {
                if (ACCOUNT_ITEM == items.get(i)) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Returns -1 while the row is not in the list, for example Dashboard before
     * toggleDashboard(true).
     */
    public int indexOfItem(MeItem item) {
        return items.indexOf(item);
    }

    public void setPageCallback(PageVisibilityAware pageCallback) {
        this.pageCallback = pageCallback;
    }

    /**
     * viewType is the layout resource returned by getItemViewType, so it is inflated directly and
     * also handed to BottomTabHolder.create together with the context.
     */
    public BottomTabHolder createHolder(ViewGroup parent, int viewType) {
        BottomTabHolder holder = BottomTabHolder.create(
                LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), viewType, context);
        return holder;
    }

    /**
     * Dispatches on the row's layoutRes, which matches the view type the holder was created for.
     * The instanceof checks keep a mismatched holder from being cast: account and button
     * mismatches are logged, the others are skipped silently. Layouts with no case, such as the
     * blank row, only get the callback set.
     */
    public void bindHolder(BottomTabHolder holder, int position) {
        final MeItem item = items.get(position);
        // Stores the item on the holder so recycleHolder can read it back and tell account rows
        // apart.
        holder.setCallback(item);
        switch (item.layoutRes) {
            case com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_account: {
                if (holder instanceof LoginViewHolder) {
                    bindAccountHolder((LoginViewHolder) holder, item);
                } else {
                    Logger.e(TAG, holder + " does not match " + item.layoutRes);
                }
            }
            break;
            case com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_button: {
                if (holder instanceof MeItemViewHolder) {
                    bindButtonHolder((MeItemViewHolder) holder, item);
                } else {
                    Logger.e(TAG, holder + " does not match " + item.layoutRes);
                }
            }
            break;
            case com.ss.android.article.pagenewark.R.layout.bottom_tab_me_banner: {
                if (holder instanceof BannerViewHolder) {
                    bindBannerHolder((BannerViewHolder) holder, item);
                }
            }
            break;
            case com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_expand: {
                if (holder instanceof ExpandThumbnailHolder) {
                    bindExpandHolder((ExpandThumbnailHolder) holder, item);
                }
            }
            break;
            case com.ss.android.article.pagenewark.R.layout.bottom_tab_me_notice: {
                if (holder instanceof BottomNoticeViewHolder) {
                    bindNoticeHolder((BottomNoticeViewHolder) holder, item);
                }
            }
            break;
        }
    }

    private void bindNoticeHolder(final BottomNoticeViewHolder holder, final MeItem baseItem) {
        if (baseItem instanceof NoticeItem) {
            final NoticeItem item = (NoticeItem) baseItem;
            holder.arrowIcon.setImageDrawable(IconDrawables.buildStyledIcon(context, item.arrowIconRes));
            // Empty amount and balance fall back to "0" and "$ 0". NOTICE_ITEM is built with empty
            // strings, so until they are filled in the template shows those defaults, amount first
            // and balance second.
            final String amount = StringUtils.isEmpty(item.amount) ? "0" : item.amount;
            final String balance = StringUtils.isEmpty(item.balance) ? "$ 0" : item.balance;
            final String text = context.getString(com.ss.android.ad.R.string.bottom_tab_me_balance_template,
                    amount, balance);
            holder.noticeText.setText(text);
            // The tpoint show event is reported on each bind while the item's enabled flag is
            // true.
            if (item.enabled) {
                MetabTpointShowEvent event = new MetabTpointShowEvent();
                EventReporter.report(context, event);
            }
            // Writes to the shared static NOTICE_ITEM rather than the local item, so every adapter
            // instance sees the flag.
            NOTICE_ITEM.enabled = true;
        }


        // Attached even when the item is not a NoticeItem. The click reports the tpoint click
        // event first and then opens IncomeActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TpointMetabTpointClickEvent event = new TpointMetabTpointClickEvent();
                EventReporter.report(context, event);
                openIncome();
            }
        });
    }

    private void bindBannerHolder(final BannerViewHolder holder, MeItem item) {
        // Handle display banner
        if (DisplaySettings.getInstance().shouldShowMeTabBanner()) {
            final String image = DisplaySettings.getInstance().getMeTabBannerImageUrl();
            final String linkUrl = DisplaySettings.getInstance().getMeTabBannerLinkUrl();
            if (!TextUtils.isEmpty(image) && !TextUtils.isEmpty(linkUrl)) {
                MetabBannerShowEvent showEvent = new MetabBannerShowEvent();
                EventReporter.report(context, showEvent);
                holder.bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchemeRouter.getInstance().openUri(context, linkUrl, null);
                        MetabBannerClickEvent report = new MetabBannerClickEvent();
                        EventReporter.report(context, report);
                    }
                });
                // image is first tried as an integer resource id. A NumberFormatException, or any
                // other exception from setting that resource, falls through to loading the string
                // as an image source with Glide.
                try {
                    Integer imageRes = Integer.parseInt(image);
                    holder.bannerImage.setImageResource(imageRes);
                } catch (Exception e) {
                    // The signature key is the current locale string, so a banner cached under one
                    // locale is not reused under another.
                    com.bumptech.glide.Glide.with(context)
                            .load(GlideImageLoader.toImageSource(image))
                            .apply(com.bumptech.glide.request.RequestOptions.signatureOf(new com.bumptech.glide.signature.ObjectKey(context.getResources().getConfiguration().locale.toString())))
                            .into(new com.bumptech.glide.request.target.SimpleTarget<android.graphics.drawable.Drawable>() {

                                @Override
                                public void onResourceReady(android.graphics.drawable.Drawable bitmapDrawable,
                                              com.bumptech.glide.request.transition.Transition<? super android.graphics.drawable.Drawable> bitmapDrawableGlideAnimation) {
                                    Rect drawableSize = bitmapDrawable.getBounds();
                                    holder.bannerImage.setImageDrawable(bitmapDrawable);
                                    // The width check avoids dividing by zero when the drawable's
                                    // bounds are empty. In that case the image is set without
                                    // resizing.
                                    if (drawableSize.width() > 0) {
                                        int screenMax = ViewUtils.getScreenWidth(context);
                                        int imageHeight = drawableSize.height();
                                        int imageWidth = drawableSize.width();
                                        // Scales to the full screen width while keeping the aspect
                                        // ratio. For example, bounds of 600x200 on a 1080-wide
                                        // screen give 200 * 1080 / 600 = 360. Multiplying before
                                        // dividing keeps the integer result exact until the final
                                        // truncation.
                                        int resizeHeight = imageHeight * screenMax / imageWidth;
                                        ViewUtils.setLayoutSize(holder.bannerImage, screenMax, resizeHeight);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Each bind registers the login listener. The matching unregister happens in recycleHolder for
     * the recycled holder, and in pageLifecycle.onPause for the last holder stored here.
     */
    private void bindAccountHolder(final LoginViewHolder holder, final MeItem item) {
        accountHolder = holder;
        accountHolder.registerLoginListener();
        holder.refresh();
        final MeTabAdapter.AccountClickListener listener = new MeTabAdapter.AccountClickListener(holder);
        // Clicks reach AccountClickListener only through onSingleClick of a DebouncedClickListener
        // built with 400.
        holder.setClickListener(new DebouncedClickListener(400) {
            @Override
            public void onSingleClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Binds every row with the button layout: Invite, Task, Dashboard, Follow, Saved,
     * Notifications, Settings, Feedback and Debug.
     */
    private void bindButtonHolder(MeItemViewHolder holder, final MeItem item) {
        holder.setText(item.titleRes);
        holder.setIcon(item.getIcon(context));
        holder.setBadge(item.subtitle);
        holder.setLabelIcon(context, item.badgeIcon);
        // Invite fills subtitle, extraText and badgeIcon through the six-argument constructor.
        // Rows built with four arguments pass null for extraText and 0 for badgeIcon.
        holder.setLabelText(item.extraText);
        // The show event is reported for the invite cell only, on each bind while its enabled flag
        // is true.
        if (item.enabled && item.titleRes == com.ss.android.ad.R.string.invite_friends) {
            final MetabInviteCellShowEvent showEvent = new MetabInviteCellShowEvent();
            EventReporter.report(context, showEvent);
        }
        // Set on the shared static INVITE_ITEM on every button bind, whichever row is being bound.
        INVITE_ITEM.enabled = true;
        final MeTabAdapter.ItemClickListener listener = new MeTabAdapter.ItemClickListener(item);
        holder.setClickListener(new DebouncedClickListener(400) {
            @Override
            public void onSingleClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * The cast holds for HISTORY_ITEM and LIKED_ITEM, the only rows with the expand layout. A
     * plain MeItem given this layout would throw ClassCastException here.
     */
    private void bindExpandHolder(ExpandThumbnailHolder holder, final MeItem item) {
        holder.setTextRes(item.titleRes);
        holder.setIcon(item.getIcon(context));
        holder.setIndex(((ExpandItem) item).getExpandState());
        // The thumbnail area is visible only for the selected row, and only after setArticles has
        // supplied at least one article.
        holder.setVisible(item.selected && articles.size() != 0);
        // Thumbnails, the item listener and this adapter as callback are attached only to the
        // selected row on a release build, and in that case the badge is hidden. Otherwise the
        // badge shows whenever subtitle is non-empty.
        if (item.selected && AppLog.isReleaseBuild()) {
            holder.setThumbnails(articles);
            holder.setItemListener(loginHelper);
            holder.setCallback(this);
            holder.setBadge(false, item.subtitle);
        } else {
            holder.setBadge(!TextUtils.isEmpty(item.subtitle), item.subtitle);
        }
        final MeTabAdapter.ItemClickListener listener = new MeTabAdapter.ItemClickListener(item);
        // Bottom clicks use the same DebouncedClickListener wrapping and the same
        // ItemClickListener routing as button rows.
        holder.setBottomClickListener(new DebouncedClickListener(400) {
            @Override
            public void onSingleClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Model for the notice row. label1 becomes subtitle, label2 becomes balance and label3 becomes
     * amount, and bindNoticeHolder formats the last two into the balance text.
     */
    public static class NoticeItem extends MeItem {
        public String amount;
        public String balance;
        public int arrowIconRes;

        public NoticeItem(Drawable icon, int titleRes, int layoutRes, int secondIconRes,
                          String label1, String label2, String label3) {
            super(icon, titleRes, layoutRes, label1);
            balance = label2;
            amount = label3;
            arrowIconRes = secondIconRes;
        }
    }

    /**
     * Model for the History and Liked rows. expandState reaches the holder through setIndex on
     * each bind, and the constructor copies the given articles into its own list, treating null as
     * empty.
     */
    public static class ExpandItem extends MeItem {
        List<CellRef> expandArticles = new ArrayList<>();
        int expandState = 0;

        public ExpandItem(Drawable icon, int titleRes, int layoutRes, String label,
                          List<CellRef> articles) {
            super(icon, titleRes, layoutRes, label);
            if (articles != null)
                expandArticles.addAll(articles);
        }

        public void setExpandState(int state) {
            expandState = state;
        }

        public int getExpandState() {
            return expandState;
        }

    }

    /**
     * Row model shared by all adapters. The items above are static, so selected, enabled,
     * extraText and badgeIcon written on them stay in place for every later MeTabAdapter
     * instance.
     */
    public static class MeItem {
        /**
         * Non-zero only when built with the three-argument constructor. getIcon falls back to it
         * when no drawable is set.
         */
        protected final int iconRes;
        protected final int titleRes;
        protected final int layoutRes;
        protected Drawable icon;

        /**
         * Shown as badge text on button and expand rows.
         */
        public String subtitle;
        /**
         * Starts true. bindNoticeHolder and bindButtonHolder gate their show events on it.
         */
        public boolean enabled = true;
        /**
         * Marks which expand row shows thumbnails. swapHistoryLiked and setHistoryLikedFlags set
         * it.
         */
        public boolean selected;
        public int badgeIcon;
        public String extraText;

        /**
         * Three-argument form: no drawable and no subtitle. Every static row built this way passes
         * 0 for icon and title.
         */
        public MeItem(int icon, int title, int layout) {
            iconRes = icon;
            titleRes = title;
            layoutRes = layout;
            this.icon = null;
        }

        /**
         * Drawable form: iconRes is 0, so getIcon returns this drawable or null. extraText stays
         * null and badgeIcon stays 0.
         */
        public MeItem(Drawable icon, int title, int layout, String label) {
            iconRes = 0;
            titleRes = title;
            layoutRes = layout;
            this.icon = icon;
            subtitle = label;
        }

        /**
         * INVITE_ITEM passes a style resource as badgeIcon.
         * badgeRight becomes extraText.
         */
        public MeItem(Drawable icon, int title, int layout, String badgeLeft, String badgeRight,
               int badgeIcon) {
            iconRes = 0;
            titleRes = title;
            layoutRes = layout;
            this.icon = icon;
            subtitle = badgeLeft;
            this.badgeIcon = badgeIcon;
            extraText = badgeRight;
        }

        /**
         * Prefers the drawable, then a positive iconRes, loaded with Context.getDrawable on
         * Lollipop and later and with Resources.getDrawable before that. Every static row here has
         * neither, so they all get null.
         */
        public Drawable getIcon(Context context) {
            if (icon != null) {
                return icon;
            } else if (iconRes > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    return context.getDrawable(iconRes);
                else
                    return context.getResources().getDrawable(iconRes);
            } else {
                return null;
            }
        }
    }

    /**
     * Routes clicks by titleRes, so two rows sharing a title string behave the same. A row whose
     * title has no case, such as the account or banner row, does nothing.
     */
    public class ItemClickListener implements View.OnClickListener {
        private MeItem item;

        public ItemClickListener(MeItem i) {
            item = i;
        }

        @Override
        public void onClick(View v) {
            Logger.d(TAG, "onClick: " + item);
            switch (item.titleRes) {
                case com.ss.android.ad.R.string.bottom_tab_follow_title:
                    openFollow();
                    reportFollow();
                    break;
                case com.ss.android.ad.R.string.bottom_tab_me_my_dashboard:
                    openDashboard();
                    break;
                case com.ss.android.ad.R.string.bottom_tab_me_history:
                    openHistory("click_history_icon");
                    logClick("click_history_icon");
                    break;
                case com.ss.android.ad.R.string.bottom_tab_me_liked:
                    openLiked("click_likes_icon");
                    reportLikesEnter("click_likes_icon");
                    mainPageCallback.clearFantasyBadge();
                    break;
                case com.ss.android.ad.R.string.bottom_tab_me_saved_stories:
                    openFavorites();
                    reportSavedStories();
                    mainPageCallback.clearTpointsBadge();
                    break;
                case com.ss.android.ad.R.string.bottom_tab_me_notifications:
                    openNotifications();
                    reportNotifications();
                    mainPageCallback.clearNotificationBadge();
                    break;
                case com.ss.android.ad.R.string.bottom_tab_me_settings:
                    // Settings reports before opening; the other cases open first and report
                    // afterwards.
                    reportSettings();
                    openSettings();
                    break;
                case com.ss.android.ad.R.string.bottom_tab_me_feedback:
                    openFeedback();
                    reportFeedback();
                    mainPageCallback.clearFeedbackBadge();
                    break;
                case com.ss.android.ad.R.string.invite_friends:
                    reportInviteClick();
                    openInviteFriends();
                    break;
                case com.ss.android.ad.R.string.bottom_tab_me_debug:
                    openDebug();
                    break;
                case com.ss.android.ad.R.string.task_list:
                    openTaskList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the task list with "metab" as its source.
     */
    private void openTaskList() {
        SchemaRouter.newInstance().openTaskList(context, "metab");
    }

    private void reportInviteClick() {
        MetabInviteCellClickEvent event = new MetabInviteCellClickEvent();
        EventReporter.report(context, event);
    }

    /**
     * Reports entering the history list with the given enter_by. The History row click calls it,
     * and as a ThumbnailActionListener override it is also reachable from the selected expand
     * holder.
     */
    @Override
    public void logClick(String eventType) {
        EnterHistoryPageListEvent event = new EnterHistoryPageListEvent();
        event.enter_by = eventType;
        EventReporter.report(context, event);
    }

    public void reportLikesEnter(String enterType) {
        StatEventLabels.EnterLikesPageListEvent event = new StatEventLabels.EnterLikesPageListEvent();
        event.enter_by = enterType;
        EventReporter.report(context, event);
    }

    private void openDebug() {
        Intent intent = new Intent(context, DebugActivity.class);
        context.startActivity(intent);
    }

    /**
     * combineStatistics runs first, and then the badge count, login status (1 or 0) and enter_by
     * are set on the same event.
     */
    private void reportNotifications() {
        ArticleEvents.NotifyEntranceClick event = new ArticleEvents.NotifyEntranceClick();
        combineStatistics(event);
        event.mNotifyEntranceBadgeCount = mainPageCallback.getUpdateCount();
        event.mLoginStatus = SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0;
        event.mEnterBy = "me_tab_list";
        EventReporter.report(context, event);

        // The same click is reported a second time in the form produced by toV3Event.
        NotifyEntranceClickEvent oldEvent = event.toV3Event(null);
        EventReporter.report(context, oldEvent);
    }

    private void reportFeedback() {
        ArticleEvents.FeedbackEntranceClick event = new ArticleEvents.FeedbackEntranceClick();
        combineStatistics(event);
        EventReporter.report(context, event);
    }

    private void reportSettings() {
        ArticleEvents.SettingsEntranceClick event = new ArticleEvents.SettingsEntranceClick();
        combineStatistics(event);
        EventReporter.report(context, event);
    }

    private void reportSavedStories() {
        ArticleEvents.FavoriteEntranceClick event = new ArticleEvents.FavoriteEntranceClick();
        combineStatistics(event);
        EventReporter.report(context, event);
    }

    /**
     * Sends two events per dashboard click: the combined MyPosts entrance event and a separate
     * dashboard event that carries no combined data.
     */
    private void reportDashboard() {
        ArticleEvents.MyPostsEntranceClick event = new ArticleEvents.MyPostsEntranceClick();
        combineStatistics(event);
        EventReporter.report(context, event);

        StatEventLabels.DashboardEntranceClickEvent dashboardEvent = new StatEventLabels.DashboardEntranceClickEvent();
        EventReporter.report(context, dashboardEvent);

    }

    private void reportFollow() {
        ArticleEvents.FollowInMeEntrance event = new ArticleEvents.FollowInMeEntrance();
        combineStatistics(event);
        EventReporter.report(context, event);
    }

    /**
     * Uses the View form of getDetailSource, so reported events carry View/View Tab keys, while
     * launched intents carry the Source form.
     */
    private void combineStatistics(CombinableEvent event) {
        event.combineEvent(getStatisticEvent());
        event.combineJsonObject(getDetailSource(true));
    }

    private ObservableEvent getStatisticEvent() {
        return statisticEvent;
    }

    /**
     * Puts the JSON string in as-is, with no null check on getDetailSource.
     */
    private void openNotifications() {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("detail_source", getDetailSource(false).toString());
        context.startActivity(intent);

    }

    private void openNativeProfile() {
        ProfileLauncher.getInstance().openProfile(context,
                SocialAccountManager.getInstance().getUserId(),
                SocialAccountManager.getInstance().getAvatarUrl(),
                SocialAccountManager.getInstance().getUserName(),
                "me_tab",
                "me_tab_page",
                statisticSession);
    }

    private void openSettings() {
        BaseSettingActivity.start(context, "news", getDetailSource(false).toString());
    }

    /**
     * Needs both context and a page callback from setPageCallback. Without them the Feedback click
     * opens nothing, although the report and badge clearing in ItemClickListener still run.
     */
    private void openFeedback() {
        if (context == null || pageCallback == null) {
            return;
        }
        MineDialogPresenter presenter = new MineDialogPresenter(context, pageCallback);
        presenter.openFeedback();
    }

    /**
     * context is assigned only in the constructor, from an Activity, so unless that argument was
     * null the startActivityForResult branch is the one taken.
     */
    private void openFavorites() {
        JSONObject extJson = getDetailSource(false);
        Intent intent = new Intent(context, FavoriteActivity.class);
        if (null != extJson) {
            intent.putExtra("detail_source", extJson.toString());
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 3287);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * enter_from is fixed to tpoint_invite_friends. detail_source is added only when the JSON was
     * built.
     */
    public void openInviteFriends() {
        JSONObject extJson = getDetailSource(false);
        Intent intent = new Intent(context, InviteFriendActivity.class);
        intent.putExtra("enter_from", "tpoint_invite_friends");
        if (null != extJson) {
            intent.putExtra("detail_source", extJson.toString());
        }
        context.startActivity(intent);
    }

    /**
     * Reached from the notice row click and from the public API.
     */
    public void openIncome() {
        JSONObject extJson = getDetailSource(false);
        Intent intent = new Intent(context, IncomeActivity.class);
        if (null != extJson) {
            intent.putExtra("detail_source", extJson.toString());
        }
        context.startActivity(intent);
    }

    /**
     * Opens MyPostsActivity first, then sends both dashboard events.
     */
    private void openDashboard() {
        openMyPosts();
        reportDashboard();
    }

    /**
     * Starts only through startActivityForResult, so it relies on context being the constructor's
     * Activity.
     */
    private void openHistory(String enterType) {
        JSONObject extJson = getDetailSource(false);
        Intent intent = new Intent(context, HistoryActivity.class);
        if (null != extJson) {
            intent.putExtra("detail_source", extJson.toString());
        }
        intent.putExtra("enterby", enterType);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 3289);
        }
    }

    private void openLiked(String enterType) {
        JSONObject extJson = getDetailSource(false);
        Intent intent = new Intent(context, LikedActivity.class);
        if(null != extJson){
            intent.putExtra("detail_source", extJson.toString());
        }
        intent.putExtra("enterby", enterType);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 3288);
        } else {
            context.startActivity(intent);
        }
    }

    private void openMyPosts() {
        JSONObject extJson = getDetailSource(false);
        Intent intent = new Intent(context, MyPostsActivity.class);
        if (null != extJson) {
            intent.putExtra("detail_source", extJson.toString());
        }
        context.startActivity(intent);
    }

    private void openFollow() {
        JSONObject extJson = getDetailSource(false);
        Intent intent = new Intent(context, FollowActivity.class);
        if (null != extJson) {
            intent.putExtra("detail_source", extJson.toString());
        }
        context.startActivity(intent);
    }

    /**
     * With false it returns {"Source":"Me","Source Tab":"Me"}; with true it returns the same
     * values under "View" and "View Tab". It returns null if building the object throws, which is
     * why most launchers check for null before putting the extra.
     */
    @Override
    public JSONObject getDetailSource(boolean isView) {
        JSONObject extJson = null;
        try{
            extJson = new JSONObject();
            extJson.put(isView ? "View" : "Source", "Me");
            extJson.put(isView ? "View Tab" : "Source Tab", "Me");
        }catch (Exception e){
            extJson = null;
        }
        return extJson;
    }

    /**
     * Forwards the thumbnails' "more" action to loginHelper, which must be non-null from the
     * constructor or setLoginHelper.
     */
    @Override
    public void onMoreClicked() {
        loginHelper.loadMore();
    }

    /**
     * Sends two events: LoginClick with capitalized type names, and LoginClickEvent with lowercase
     * platformName. An unmatched platform leaves mLoginType unset and platformName as "unknown",
     * and a null platform throws NullPointerException from the switch on String.
     */
    private void reportLogin(String platform, boolean allowSub) {
        LoginClick event = new LoginClick();
        event.mLoginFrom = "Me";
        event.mLoginStyle = "Me";
        String platformName = "unknown";
        switch (platform) {
            case "facebook":
                event.mLoginType = "Facebook";
                platformName = "facebook";
                break;
            case "google":
                event.mLoginType = "Google";
                platformName = "google";
                break;
            case "line":
                event.mLoginType = "LINE";
                platformName = "line";
                break;
            case "twitter":
                event.mLoginType = "Twitter";
                platformName = "twitter";
                break;
            case "email":
                event.mLoginType = "Email";
                platformName = "email";
                break;
            case "phone":
                event.mLoginType = "Phone";
                platformName = "phone";
                break;
        }
        // The newsletter option is reported as not shown. Every caller here passes false for
        // allowSub, so checked is reported as 0.
        event.mNewsletterOptionShow = 0;
        event.mNewsletterOptionChecked = allowSub ? 1 : 0;
        EventReporter.report(context, event);

        LoginClickEvent clickEvent = new LoginClickEvent(statisticSession);
        clickEvent.mLoginType = platformName;
        clickEvent.mLoginFrom = "me_tab";
        clickEvent.mCategoryName = statisticSession.getTypedParam(String.class, "category_name", 2);
        EventReporter.report(context, clickEvent);
    }

    /**
     * The report goes out at once, but the activity starts only when statisticEvent's observable
     * emits. Each emitted value launches one login screen on the main thread, and errors are
     * dropped silently.
     */
    private void openLogin(final String platform, final boolean allowSub) {
        reportLogin(platform, allowSub);

        statisticEvent
                .getObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The value is cast to JSONObject, so an emission of any other type throws
                        // ClassCastException.
                        launchLogin((JSONObject) o);
                    }

                    public void launchLogin(JSONObject extJson) {
                        Intent intent;
                        // Only email uses EmailLoginActivity. Every other platform, phone
                        // included, goes through SSOActivity.
                        if ("email".equals(platform)) {
                            intent = new Intent(context, EmailLoginActivity.class);
                        } else {
                            intent = new Intent(context, SSOActivity.class);
                        }
                        intent.putExtra("platform", platform);
                        intent.putExtra("allow_subscription", allowSub ? 1 : 0);
                        intent.putExtra("ext_json", extJson.toString());
                        // Writes login_from into the shared session before copying it into the
                        // intent extras, so the value stays in statisticSession afterwards.
                        statisticSession.putString("login_from", "me_tab");
                        intent.putExtras(statisticSession.attachToBundle(null));
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * Matches the clicked view by identity against the holder's fields. loggedInLayout opens the
     * native profile, each provider button calls openLogin with allowSub false, and loginArrow
     * shows a LoginDialog, which needs context to be an Activity.
     */
    public class AccountClickListener implements View.OnClickListener {
        private LoginViewHolder holder;

        public AccountClickListener(LoginViewHolder h) {
            super();
            holder = h;
        }

        @Override
        public void onClick(View view) {
            if (view == holder.loggedInLayout) {
                openNativeProfile();
            } else if (view == holder.lineLoginButton) {
                openLogin("line", false);
            } else if (view == holder.twitterLoginButton) {
                openLogin("twitter", false);
            } else if (view == holder.facebookLoginButton) {
                openLogin("facebook", false);
            } else if (view == holder.googleLoginButton) {
                openLogin("google", false);
            } else if (view == holder.emailLoginButton) {
                openLogin("email", false);
            } else if (view == holder.phoneLoginButton) {
                openLogin("phone", false);
            } else if (view == holder.loginArrow) {
                (new LoginDialog.Builder((Activity) context))
                        .setStatsParams(statisticSession)
                        .setLoginFrom("me_tab")
                        .build().show();
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, which returns a BottomTabHolder, so the cast
        // holds.
        bindHolder((BottomTabHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout resource as the view type means RecyclerView pools holders per
        // layout, so a holder is reused only for rows with that same layout.
        return items.get(position).layoutRes;
    }

    /**
     * Reads the callback item set in bindHolder to detect account rows and undo the
     * registerLoginListener from bindAccountHolder.
     */
    public void recycleHolder(BottomTabHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getCallback().layoutRes == com.ss.android.article.pagenewark.R.layout.bottom_tab_me_item_account) {
            if (holder instanceof LoginViewHolder) {
                ((LoginViewHolder) holder).unregisterLoginListener();
            }
        }
    }

    /**
     * The hosting page has to dispatch its pause to this object for the stored account holder's
     * login listener to be unregistered.
     */
    public PageLifecycle getPageLifecycle() {
        return pageLifecycle;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BottomTabHolder) holder);
    }

    /**
     * Without an Invite row, Dashboard goes right after BLANK; with one, it goes after TASK. In
     * the default list BLANK is at 2, so Dashboard lands at 3; with Invite at 3 and Task at 4 it
     * lands at 5. If Invite is present without Task, nothing is inserted.
     */
    public void toggleDashboard(boolean show) {
        if (show) {
            if (!items.contains(DASHBOARD_ITEM)) {
                if (!items.contains(INVITE_ITEM)) {
                    final int blankLoc = items.indexOf(BLANK_ITEM);
                    if (blankLoc >= 0) {
                        items.add(blankLoc + 1, DASHBOARD_ITEM);
                        notifyItemInserted(blankLoc + 1);
                    }
                } else {
                    final int taskIndex = items.indexOf(TASK_ITEM);
                    if (taskIndex >= 0) {
                        items.add(taskIndex + 1, DASHBOARD_ITEM);
                        notifyItemInserted(taskIndex + 1);
                    }
                }
            }
        } else {
            if (items.contains(DASHBOARD_ITEM)) {
                // The index is read before removing so notifyItemRemoved receives the row's old
                // position.
                final int pos = items.indexOf(DASHBOARD_ITEM);
                items.remove(DASHBOARD_ITEM);
                if (pos >= 0) {
                    notifyItemRemoved(pos);
                }
            }
        }
    }

    /**
     * Invite is inserted after BLANK only when absent, and Task follows it only when showTask is
     * true in that same call. Calling again while Invite is present ignores showTask.
     */
    public void toggleInvite(boolean showInvite, boolean showTask) {
        if (showInvite) {
            if (!items.contains(INVITE_ITEM)) {
                final int blankLoc = items.indexOf(BLANK_ITEM);
                if (blankLoc >= 0) {
                    items.add(blankLoc + 1, INVITE_ITEM);
                    notifyItemInserted(blankLoc + 1);
                    // With the default list BLANK is at 2, so Invite goes to 3, Task to 4, and
                    // History moves to 5.
                    final int inviteLoc = items.indexOf(INVITE_ITEM);
                    if (inviteLoc >= 0 && showTask) {
                        items.add(inviteLoc + 1, TASK_ITEM);
                        if (context != null) {
                            TASK_ITEM.extraText = context.getString(com.ss.android.ad.R.string.tpoint_earn_cash);
                        }
                        notifyItemInserted(inviteLoc + 1);
                    }
                }
            }
        } else {
            if (items.contains(INVITE_ITEM)) {
                final int loc = items.indexOf(INVITE_ITEM);
                items.remove(INVITE_ITEM);
                notifyItemRemoved(loc);
                // The Task index is read from the list after Invite was removed. For example,
                // Invite 3 and Task 4 become: Invite removed at 3, then Task, now at 3, removed
                // there.
                final int taskInviteLoc = items.indexOf(TASK_ITEM);
                if (items.contains(TASK_ITEM) && taskInviteLoc >= 0) {
                    items.remove(TASK_ITEM);
                    notifyItemRemoved(taskInviteLoc);
                }
            }
        }
    }

    /**
     * With true, the two rows swap positions and Liked becomes selected; a second call swaps them
     * back but keeps Liked selected. With false, only Liked's flag is cleared, positions stay and
     * nothing is notified.
     */
    public void swapHistoryLiked(Boolean swapToLiked) {
        if (swapToLiked) {
            if (items.contains(HISTORY_ITEM) && items.contains(LIKED_ITEM)) {
                Collections.swap(items, items.indexOf(HISTORY_ITEM), items.indexOf(LIKED_ITEM));
                items.get(items.indexOf(HISTORY_ITEM)).selected = false;
                items.get(items.indexOf(LIKED_ITEM)).selected = true;
                notifyItemChanged(items.indexOf(HISTORY_ITEM));
                notifyItemChanged(items.indexOf(LIKED_ITEM));
            }
        } else {
            if (items.contains(LIKED_ITEM)) {
                items.get(items.indexOf(LIKED_ITEM)).selected = false;
            }
        }
    }

    /**
     * Changes only the selected flags, never positions. With false, History's flag is cleared
     * without any notification.
     */
    public void setHistoryLikedFlags(Boolean toHistory) {
        if (toHistory) {
            if (items.contains(HISTORY_ITEM) && items.contains(LIKED_ITEM)) {
                items.get(items.indexOf(HISTORY_ITEM)).selected = true;
                items.get(items.indexOf(LIKED_ITEM)).selected = false;
                notifyItemChanged(items.indexOf(HISTORY_ITEM));
                notifyItemChanged(items.indexOf(LIKED_ITEM));
            }
        } else {
            if (items.contains(HISTORY_ITEM)) {
                items.get(items.indexOf(HISTORY_ITEM)).selected = false;
            }
        }
    }

    /**
     * Redraws the row that enterType selected in the constructor. indexOf returns -1 if that row
     * is absent.
     */
    public void refreshExpandTitle() {
        if (enterType == 2) {
            notifyItemChanged(items.indexOf(HISTORY_ITEM));
        } else if (enterType == 1) {
            notifyItemChanged(items.indexOf(LIKED_ITEM));
        }
    }

    /**
     * Places the notice row directly after BANNER_ITEM. With the default list BANNER is at 1, so
     * the notice goes to 2, ahead of BLANK.
     */
    public void showNoticeBar() {
        if (!items.contains(NOTICE_ITEM)) {
            final int blankLoc = items.indexOf(BANNER_ITEM);
            if (blankLoc + 1 < items.size()) {
                items.add(blankLoc + 1, NOTICE_ITEM);
            }
            notifyItemInserted(blankLoc + 1);
        }
    }

    public void hideNoticeBar() {
        if (items.contains(NOTICE_ITEM)) {
            notifyItemRemoved(items.indexOf(NOTICE_ITEM));
            items.remove(NOTICE_ITEM);
        }
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not show here.
     * Nothing is notified, so the expand rows pick the articles up on their next bind, for example
     * after refreshExpandTitle. A null argument throws NullPointerException from addAll.
     */
    public void setArticles(List<CellRef> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
    }

}
