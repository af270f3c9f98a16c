/*
 * Epoxy controller that turns a NotificationList into rows. Type 110 items become follow rows and
 * every other item becomes a media-content row, followed by a footer that is added only while the
 * list has more pages. Callers store the list, ext JSON, footer status and load-more listener
 * through setters, and buildModels reads those fields. Each row gets click listeners that open the
 * item's link or its user's link, report a click event, set the item status to 2 and request a
 * rebuild. Rows report a show event when bound while detached. The footer calls loadMore when it
 * is bound in status 0.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelBoundListener;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.notification.NotificationList;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationController extends EpoxyController {
    /**
     * Click handler for one area of a row. It keeps the item, the url to open and the ext JSON
     * captured when the row was built, so a later setExtJson call only reaches rows built
     * afterwards.
     */
    public class NotificationClickListener implements View.OnClickListener {
        private NotificationList.NotificationItem item;
        private JSONObject extJson;
        private String url;

        public NotificationClickListener(NotificationList.NotificationItem item, String url, JSONObject extJson) {
            super();
            this.item = item;
            this.extJson = extJson;
            this.url = url;
        }

        /**
         * Builds one click event from the common params, then the item's message id, type and
         * log_pb, and reports it twice: once as is and once in its v3 form.
         */
        private void reportClick() {
            JSONObject commonParam = NotificationController.this.getCommonParam();
            ArticleEvents.NotifyItemClick event = new ArticleEvents.NotifyItemClick();
            event.combineJsonObject(commonParam);
            event.mNotifyId = String.valueOf(this.item.mMsgId);
            event.mNotifyType = this.item.mType;
            event.extraJson = this.item.mLogPb;
            event.combineJsonObject(event.extraJson);
            EventReporter.report(NotificationController.this.mContext, event);
            EventReporter.report(NotificationController.this.mContext, event.toV3(null));
        }

        /**
         * Extras carry detail_source as a JSON string such as {"Source": <View from ext json>},
         * plus the sender's name and avatar when the item has a user. A null extJson throws here,
         * and onClick catches it.
         */
        private void openUrl(String url) {
            Bundle extras = new Bundle();
            JSONObject detailSource = new JSONObject();
            try {
                detailSource.put("Source", this.extJson.optString("View"));
                extras.putString("detail_source", detailSource.toString());
            }
            catch(JSONException e) {
            }

            // These params travel to the router with the extras and tag the navigation as a
            // message click on the notification page.
            EventParams params = new EventParams(this.getClass());
            params.putString("enter_from", "click_message");
            params.putString("position", "notification_page");
            if(this.item.mUser != null) {
                extras.putString("user_name", this.item.mUser.mScreenName);
                extras.putString("avatar_url", this.item.mUser.mAvatarUrl);
            }
            SchemeRouter.getInstance().openUriWithExtras(NotificationController.this.mContext, url, extras, params);
        }

        @Override
        public void onClick(View view) {
            // Opening is tried only for a non-empty url, and a failure is only logged. Either way
            // the click is reported, the item's status becomes 2 and a rebuild is requested, so
            // the row rebinds with that status.
            String tag;
            if(!TextUtils.isEmpty(this.url)) {
                try {
                    this.openUrl(this.url);
                }
                catch(Exception e) {
                    tag = NotificationController.TAG;
                    StringBuilder message = new StringBuilder();
                    message.append("");
                    message.append(e.toString());
                    Logger.e(tag, message.toString());
                }

                this.reportClick();
                this.item.mStatus = 2;
                NotificationController.this.requestModelBuild();
                return;
            }

            this.reportClick();
            this.item.mStatus = 2;
            NotificationController.this.requestModelBuild();
            return;
        }
    }

    public static final String TAG = NotificationController.class.getSimpleName();
    /**
     * Before each build, NotificationController_EpoxyHelper assigns this field a fresh model with
     * id -1. Assigning it anywhere else makes the helper throw.
     */
    NotificationListFooterModel footer;
    private JSONObject mExtJson;
    /**
     * Passed to NotificationListFooter.setStatus. 0 shows the spinner and also triggers loadMore
     * when the footer binds; 1 to 3 show an error text with retry.
     */
    private int mFooterStatus;
    private NotificationList mList;
    private FooterLoadMoreListener mListener;
    private final TimeFormatter mDateTimeFormat;
    private final Context mContext;

    public NotificationController(Context context) {
        super();
        this.mDateTimeFormat = new TimeFormatter(context);
        this.mContext = context;
    }

    @Override
    protected void buildModels() {
        // With no list set, the build adds nothing, not even the footer; otherwise the footer is
        // added only while mHasMore is true.
        if(this.mList != null) {
            for(NotificationList.NotificationItem item : this.mList.mNotifications) {
                try {
                    // A failing item is sent to Crashlytics and skipped, so the remaining rows
                    // still show.
                    this.addModel(item);
                }
                catch(Exception e) {
                    Crashlytics.logException(e);
                }
            }

            // Binding the footer while it is in the loading state requests the next page
            this.footer.status(this.mFooterStatus).boundListener(new OnModelBoundListener<NotificationListFooterModel, NotificationListFooter>() {
                @Override
                public void onModelBound(NotificationListFooterModel model, NotificationListFooter view, int position) {
                    // The status is read when the footer binds, not when the model was built.
                    if(NotificationController.this.mFooterStatus == 0) {
                        NotificationController.this.mListener.loadMore();
                    }
                }
            }).loadMoreListener(this.mListener).addIf(this.mList.mHasMore, this);
        }
    }

    /**
     * None of these setters requests a build, so callers must call requestModelBuild after
     * changing them.
     */
    public void setFooterLoadMoreListener(FooterLoadMoreListener listener) {
        this.mListener = listener;
    }

    /**
     * Click events use as common params the same ext JSON the listeners receive.
     */
    private JSONObject getCommonParam() {
        return this.mExtJson;
    }

    public void setExtJson(JSONObject extJson) {
        this.mExtJson = extJson;
    }

    public void setNotificationList(NotificationList list) {
        this.mList = list;
    }

    public void setFooterStatus(int status) {
        this.mFooterStatus = status;
    }

    private void addModel(final NotificationList.NotificationItem item) {
        // Type 110 gets a follow row. Every other type, including unknown ones, gets a
        // media-content row.
        if(item.mType == 110) {
            this.addFollowModel(item);
            return;
        }

        this.addMediaContentModel(item);
    }

    private void addFollowModel(final NotificationList.NotificationItem item) {
        // The message id becomes the Epoxy model id and the status is narrowed to int. The follow
        // button is bound to the detail model from toDetailModel.
        NotificationFollowModel model = new NotificationFollowModel().id(item.mMsgId).text(item.mContent).status(((int)item.mStatus)).time(this.mDateTimeFormat.formatNotificationTime(item.mCreateTime)).following(item.toDetailModel()).boundListener(new OnModelBoundListener<NotificationFollowModel, NotificationFollowView>() {
            @Override
            public void onModelBound(NotificationFollowModel boundModel, NotificationFollowView view, int position) {
                // Reports the item as shown when it is bound before being attached
                if(ViewCompat.isAttachedToWindow(view)) {
                    return;
                }

                StatEventLabels.NotifyItemShowEvent event = new StatEventLabels.NotifyItemShowEvent();
                event.combineJsonObjectV3(item.mLogPb);
                EventReporter.report(NotificationController.this.mContext, event);
            }
        });
        this.bindIcon(model, item);
        this.bindOnClickListener(model, item);
        model.addTo(this);
    }

    private void addMediaContentModel(final NotificationList.NotificationItem item) {
        NotificationMediaContentModel model = new NotificationMediaContentModel().id(item.mMsgId).text(item.mContent).status(((int)item.mStatus)).time(this.mDateTimeFormat.formatNotificationTime(item.mCreateTime)).boundListener(new OnModelBoundListener<NotificationMediaContentModel, NotificationMediaContentView>() {
            @Override
            public void onModelBound(NotificationMediaContentModel boundModel, NotificationMediaContentView view, int position) {
                // Reports the item as shown when it is bound before being attached
                if(ViewCompat.isAttachedToWindow(view)) {
                    return;
                }

                StatEventLabels.NotifyItemShowEvent event = new StatEventLabels.NotifyItemShowEvent();
                event.combineJsonObjectV3(item.mLogPb);
                EventReporter.report(NotificationController.this.mContext, event);
            }
        });
        this.bindIcon(model, item);
        this.bindMediaContent(model, item);
        this.bindOnClickListener(model, item);
        model.addTo(this);
    }

    /**
     * Uses the sender's avatar only for icon type 4 with a user present. Otherwise the type picks
     * a built-in icon, so type 4 without a user goes to predefinedIcon(4).
     */
    private void bindIcon(NotificationMediaContentModel model, NotificationList.NotificationItem item) {
        if(item.mUser != null && item.mIconType == 4) {
            model.icon(item.mUser.mAvatarUrl);
            return;
        }

        model.predefinedIcon(item.mIconType);
    }

    /**
     * Same rule for follow rows; the two model types are unrelated, so the method is written
     * twice.
     */
    private void bindIcon(NotificationFollowModel model, NotificationList.NotificationItem item) {
        if(item.mUser != null && item.mIconType == 4) {
            model.icon(item.mUser.mAvatarUrl);
            return;
        }

        model.predefinedIcon(item.mIconType);
    }

    private void bindMediaContent(NotificationMediaContentModel model, NotificationList.NotificationItem item) {
        // Items without media leave mediaContent unset on the model.
        if(item.mContentMedia != null) {
            model.mediaContent(item.mContentMedia.mRefThumbUrl);
        }
    }

    private void bindOnClickListener(NotificationMediaContentModel model, NotificationList.NotificationItem item) {
        // The content listener is set even for an empty mLink, in which case a click only reports
        // and rebuilds. The avatar gets its own listener only when the user has a non-empty link.
        model.contentListener(new NotificationClickListener(item, item.mLink, this.mExtJson));
        if(item.mUser != null && !TextUtils.isEmpty(item.mUser.mLink)) {
            model.avatarListener(new NotificationClickListener(item, item.mUser.mLink, this.mExtJson));
        }
    }

    private void bindOnClickListener(NotificationFollowModel model, NotificationList.NotificationItem item) {
        // Same wiring as for media-content rows.
        model.contentListener(new NotificationClickListener(item, item.mLink, this.mExtJson));
        if(item.mUser != null && !TextUtils.isEmpty(item.mUser.mLink)) {
            model.avatarListener(new NotificationClickListener(item, item.mUser.mLink, this.mExtJson));
        }
    }
}
