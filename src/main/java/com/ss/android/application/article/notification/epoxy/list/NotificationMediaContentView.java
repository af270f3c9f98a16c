/*
 * Notification row whose extra part is a media thumbnail, built on NotificationView with its own
 * merge layout. initViews needs no extra setup. setMediaContent hides the thumbnail for a null or
 * empty url; otherwise it shows it and loads the url through ImageLoader.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;

public class NotificationMediaContentView extends NotificationView {
    @BindView(R.id.notification_media_icon) SSImageView mediaIcon;

    public NotificationMediaContentView(Context context) {
        super(context);
    }

    public NotificationMediaContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationMediaContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override  // com.ss.android.application.article.notification.epoxy.list.NotificationView
    protected int getLayout() {
        return R.layout.notification_view_merge_cell;
    }

    @Override  // com.ss.android.application.article.notification.epoxy.list.NotificationView
    void initViews() {
    }

    public void setMediaContent(String url) {
        // Hiding here keeps a recycled view from showing an earlier item's image.
        if(TextUtils.isEmpty(url)) {
            this.mediaIcon.setVisibility(View.GONE);
            return;
        }

        this.mediaIcon.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(this.getContext(), url, this.mediaIcon);
    }
}
