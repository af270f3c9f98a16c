/*
 * Row view for one user. It inflates a merge layout into itself, binds the avatar, name and follow
 * button, and sets the follow button's event parameters once at construction. When Epoxy binds a
 * row, FollowViewModel drives the view through setText, setAvatar, setFollowing and
 * setContentListener.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.app.nativeprofile.follow.FollowRequester;
import com.ss.android.application.social.ConnectionInfo;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;

/**
 * View for each follow in the list. Binds Follow model by Epoxy.
 */
public class FollowView extends RelativeLayout {
    @BindView(R.id.avatar_icon)
    SSImageView avatar;
    @BindView(R.id.user_name)
    SSTextView name;
    @BindView(R.id.follow_btn)
    FollowButton follow;

    public FollowView(Context context) {
        super(context);
        init();
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so inflation and binding happen whichever constructor the
     * framework uses.
     */
    private void init() {
        inflate(getContext(), R.layout.follow_view_merge_cell, this);
        ButterKnife.bind(this);
        // The parameters carry a fixed follow position plus an event JSON built from null and zero
        // arguments. One params object is built per view and kept across every user the recycled
        // view later shows.
        final EventParams eventParams = new EventParams(this.getClass());
        eventParams.putString("follow_position", "notification_multi_followers_detail");
        FollowRequester.reportArticleEvent(eventParams,
                null, "0", 0L, 0L, null);
        eventParams.putString("log_extra_v1", FollowRequester.buildEventJson(null, "0", 0L, 0L, null));
        this.follow.setEventParamHelper(eventParams);
    }

    public void setText(CharSequence text) {
        name.setText(text);
    }

    public void setFollowing(ConnectionInfo status) {
        // The status is wrapped in a new ConnectionInfo before it is given to the button, instead
        // of passing the item itself.
        follow.bindUser(new ConnectionInfo(status));
    }

    public void setContentListener(View.OnClickListener listener) {
        // The listener covers the whole row. FollowViewModel.unbind passes null here so that a
        // recycled row no longer sends clicks to its previous item.
        setOnClickListener(listener);
    }

    public void setAvatar(String avatarUrl) {
        // ic_user_avatar_default is passed to the image loader as the default drawable for this
        // avatar view.
        ImageLoader.loadImage(getContext(), avatarUrl, avatar, R.drawable.ic_user_avatar_default);
    }
}
