/*
 * Turns a SocialData page into Epoxy models: one FollowViewModel per item, then a footer model
 * that is added only while the page reports more items. The presenter feeds it through
 * setFollowStatusList, setFooterStatus and setFooterLoadMoreListener, then calls
 * requestModelBuild, which makes Epoxy run buildModels. Clicking a row sends that item's key
 * string through SchemeRouter with tracking parameters.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelBoundListener;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.notification.epoxy.list.FooterLoadMoreListener;
import com.ss.android.application.article.notification.epoxy.list.NotificationListFooter;
import com.ss.android.application.article.notification.epoxy.list.NotificationListFooterModel;
import com.ss.android.application.social.SocialData;
import com.ss.android.framework.statistic.params.EventParams;

/**
 * Epoxy controller. Build the recycler list.
 */
public class FollowListController extends EpoxyController {
    private SocialData mList;
    private Context mContext;
    /**
     * FollowListController_EpoxyHelper replaces this before each build with a new footer whose id
     * is -1. Assigning it here, or changing its id, makes the helper throw on the next build.
     */
    NotificationListFooterModel footer;
    private FooterLoadMoreListener mListener;
    /**
     * Only 0 is checked here, and it makes the bound footer request the next page. The presenter
     * sets other values and resets it to 0 after each successful page.
     */
    private int mFooterStatus;

    public FollowListController(Context context) {
        mContext = context;
    }

    public void setFollowStatusList(SocialData list) {
        mList = list;
    }

    public void setFooterStatus(int status) {
        mFooterStatus = status;
    }

    public void setFooterLoadMoreListener(FooterLoadMoreListener listener) {
        mListener = listener;
    }

    @Override
    protected void buildModels() {
        // Until the first page is set, mList is null and the list stays empty, with no footer
        // either.
        if (mList != null) {
            for (NotificationDetailKey model : mList.items) {
                addModel(model);
            }

            footer
                    .status(mFooterStatus)
                    .boundListener(new OnModelBoundListener<NotificationListFooterModel, NotificationListFooter>() {
                        @Override
                        public void onModelBound(final NotificationListFooterModel model,
                                                 NotificationListFooter footer, int position) {
                            // When the footer is bound with status 0, loadMore is called, so
                            // reaching the end of the list starts the next fetch without a tap.
                            if (mFooterStatus == 0) {
                                mListener.loadMore();
                            }
                        }
                    })
                    .loadMoreListener(mListener)
                    .addIf(mList.hasMore, this);
        }
    }

    public SocialData getData() {
        return mList;
    }

    /**
     * The item's msgId becomes the stable Epoxy id, and screenName is rendered as HTML. The item
     * itself is passed as the follow state, so NotificationDetailKey must be assignable to
     * ConnectionInfo.
     */
    private void addModel(final NotificationDetailKey key) {
        FollowViewModel model = new FollowViewModel();
        model
                .withId(key.msgId)
                .text(Html.fromHtml(key.screenName))
                .avatar(key.avatarUrl)
                .following(key)
                .contentListener(new SchemaClickListener(key.key, key))
                .addTo(this);
    }

    public class SchemaClickListener implements View.OnClickListener {
        private String schema;
        private NotificationDetailKey model;

        public SchemaClickListener(String schema, NotificationDetailKey model) {
            this.schema = schema;
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // A row whose key string is null or empty does nothing when clicked.
            if (TextUtils.isEmpty(schema)) {
                return;
            }

            // Any exception thrown while routing is swallowed, so a key that cannot be opened
            // leaves the screen as it was.
            try {
                openSchema(schema);
            } catch (Exception e) {
                // nop
            }
        }

        private void openSchema(String schema) {
            // The bundle stays empty. The clicked user's name and avatar travel in the event
            // params, together with fixed enter_from and position values.
            final Bundle bundle = new Bundle();
            final EventParams eventParams = new EventParams(getClass());
            eventParams.putString("enter_from", "click_message");
            eventParams.putString("position", "notification_page");
            eventParams.putString("user_name", model.screenName);
            eventParams.putString("avatar_url", model.avatarUrl);
            SchemeRouter.getInstance().openUriWithExtras(mContext, schema, bundle, eventParams);
        }
    }
}
