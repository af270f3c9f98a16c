/*
 * Binds the media thumbnail after the base NotificationView binding has bound the shared fields;
 * the lookup throws if the id is missing or the view is not an SSImageView.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;

import butterknife.internal.Utils;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;

public class NotificationMediaContentView_ViewBinding extends NotificationView_ViewBinding {
    private NotificationMediaContentView target;

    public NotificationMediaContentView_ViewBinding(NotificationMediaContentView target, View source) {
        super(target, source);
        this.target = target;
        target.mediaIcon = Utils.findRequiredViewAsType(source, R.id.notification_media_icon, "field 'mediaIcon'", SSImageView.class);
    }
}
