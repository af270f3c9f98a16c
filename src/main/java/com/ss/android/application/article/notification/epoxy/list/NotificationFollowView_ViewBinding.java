/*
 * Extends the base NotificationView binding, which binds the shared fields first, then looks up
 * the follow button; a missing or mistyped view makes findRequiredViewAsType throw.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;

import butterknife.internal.Utils;

import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.article.pagenewark.R;

public class NotificationFollowView_ViewBinding extends NotificationView_ViewBinding {
    private NotificationFollowView target;

    public NotificationFollowView_ViewBinding(NotificationFollowView target, View source) {
        super(target, source);
        this.target = target;
        target.follow = Utils.findRequiredViewAsType(source, R.id.notification_follow_btn, "field 'follow'", FollowButton.class);
    }
}
