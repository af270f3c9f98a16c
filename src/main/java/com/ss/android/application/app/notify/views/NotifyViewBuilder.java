package com.ss.android.application.app.notify.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.article.pagenewark.R;

/**
 * Custom notification views of push messages with an image: a one-line row with the image as
 * icon, and an expanded view showing the image large when the message asks for it.
 */
public class NotifyViewBuilder {
    private NotifyViewBuilder() {
    }

    /**
     * Null without an image, so the platform's standard view is used.
     */
    public static RemoteViews buildContentView(Context context, NotifyMessage msg, Bitmap image) {
        if (context == null || msg == null || image == null) {
            return null;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_push_view);
        bindTexts(views, msg);
        views.setImageViewBitmap(R.id.notify_image, image);
        return views;
    }

    /**
     * Null unless the message has an image and asks for the large image style.
     */
    public static RemoteViews buildBigContentView(Context context, NotifyMessage msg, Bitmap image) {
        if (context == null || msg == null || image == null || !msg.showLargeImage) {
            return null;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_push_big_view);
        bindTexts(views, msg);
        views.setImageViewBitmap(R.id.notify_image, image);
        return views;
    }

    private static void bindTexts(RemoteViews views, NotifyMessage msg) {
        views.setTextViewText(R.id.notify_title, msg.title);
        views.setViewVisibility(R.id.notify_title, TextUtils.isEmpty(msg.title) ? View.GONE : View.VISIBLE);
        views.setTextViewText(R.id.notify_text, msg.text);
    }
}
