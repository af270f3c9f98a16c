/*
 * Builds the ongoing upload-progress notification for video uploads. The Notification, its custom
 * RemoteViews and the tap intent to MyPostsActivity are created on first use and then reused. Each
 * call updates the shared views with the task's cover image and progress and returns the same
 * Notification object. The cover is decoded at reduced size from the video's cover file. It is
 * cached through a weak reference tied to its path, so repeated progress updates skip decoding
 * while the bitmap is still alive.
 */
package com.ss.android.application.ugc;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.myposts.MyPostsActivity;
import com.ss.android.article.ugc.callback.UgcNotificationFactory;
import com.ss.android.article.ugc.upload.UgcItemInfo;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.article.ugc.upload.video.VideoItemInfo;
import com.ss.android.framework.permission.RomUtils;
import com.ss.android.push.R;

import java.lang.ref.WeakReference;

public class UploadNotificationBuilder implements UgcNotificationFactory {

    private PendingIntent contentIntent;
    /**
     * volatile so the double-checked creation below hands a fully built Notification to other
     * threads.
     */
    private volatile Notification notification;
    /**
     * remoteViews, coverWidth and coverHeight are set once, in the same locked block that builds
     * notification, and every later call reads them.
     */
    private RemoteViews remoteViews;
    private WeakReference<Bitmap> coverBitmapRef;
    private int coverWidth;
    private int coverHeight;
    private String coverPath;

    /**
     * Creates the tap intent once under the instance lock; with request code 0 and
     * FLAG_UPDATE_CURRENT, a matching existing PendingIntent is updated rather than a new one
     * being created.
     */
    private PendingIntent getContentIntent(Context context) {
        if (contentIntent == null) {
            synchronized (this) {
                if (contentIntent == null) {
                    Intent intent = new Intent(context, MyPostsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
        }
        return contentIntent;
    }

    @Override
    public Notification createNotification(Context context, UgcUploadTask task) {
        if (task == null) {
            return null;
        }

        final UgcItemInfo info = task.getItemInfo();
        // Only VideoItemInfo is handled; any other item info, null included, throws
        // IllegalArgumentException instead of returning null.
        if (!(info instanceof VideoItemInfo)) {
            throw new IllegalArgumentException("unsupported ugc item info: " + info);
        }
        final VideoItemInfo videoItemInfo = (VideoItemInfo) info;
        // For statuses 2, 3, 5 and 6 no notification is returned, the same as for a null task;
        // every other status goes on to update the views.
        if (task.getStatus() == 3
                || task.getStatus() == 2
                || task.getStatus() == 6
                || task.getStatus() == 5) {
            return null;
        }

        if (notification == null) {
            synchronized (this) {
                if (notification == null) {
                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context.getApplicationContext());
                    builder.setSmallIcon(R.drawable.status_icon);
                    builder.setAutoCancel(false);
                    builder.setShowWhen(false);
                    builder.setOngoing(true);
                    builder.setGroup("video_uploading");
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);

                    final RemoteViews views;
                    // When RomUtils.isMiui() is true a separate layout is used; both layouts are
                    // expected to contain the cover, upload_text and upload_progress ids that are
                    // updated below.
                    if (RomUtils.isMiui()) {
                        views = new RemoteViews(context.getPackageName(),
                                com.ss.android.article.pagenewark.R.layout.notification_video_upload_for_miui);
                    } else {
                        views = new RemoteViews(context.getPackageName(),
                                com.ss.android.article.pagenewark.R.layout.notification_video_upload);
                    }
                    builder.setCustomContentView(views);
                    builder.setContentIntent(getContentIntent(context));

                    remoteViews = views;
                    // These sizes bound the downsampling loop; getDimensionPixelSize rounds the
                    // width, while getDimensionPixelOffset truncates the height.
                    coverWidth = context.getResources()
                            .getDimensionPixelSize(com.ss.android.article.pagenewark.R.dimen.ugc_notification_video_width);
                    coverHeight = context.getResources()
                            .getDimensionPixelOffset(com.ss.android.article.pagenewark.R.dimen.ugc_notification_video_height);
                    notification = builder.build();
                }
            }
        }

        // The cached bitmap is reused only if it has not been collected and the cover path is
        // unchanged; TextUtils.equals counts two nulls as equal.
        if (coverBitmapRef != null && coverBitmapRef.get() != null
                && TextUtils.equals(videoItemInfo.videoCoverPath, coverPath)) {
            remoteViews.setImageViewBitmap(com.ss.android.article.pagenewark.R.id.cover, coverBitmapRef.get());
        } else {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // This first decode only fills in the image size in opts; no pixels are loaded.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(videoItemInfo.videoCoverPath, opts);

                // Starts from half the source size. For a 1600x1200 cover and a 200x150 slot:
                // 800x600, then 400x300 at sample 2, then 200x150 at sample 4, where the width no
                // longer exceeds 200, so the image is decoded at 400x300. The loop stops as soon
                // as either side fits. An unreadable file leaves both sizes at -1, so the loop is
                // skipped.
                int height = opts.outHeight >> 1;
                int width = opts.outWidth >> 1;
                int inSampleSize = 1;
                // Double the sample size while the halved image still exceeds the cover size
                while (width > coverWidth && height > coverHeight) {
                    inSampleSize <<= 1;
                    width >>= 1;
                    height >>= 1;
                }
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = inSampleSize;
                // Returns null if the file cannot be decoded; the null is still set on the views.
                final Bitmap coverBitmap = BitmapFactory.decodeFile(videoItemInfo.videoCoverPath, opts);
                remoteViews.setImageViewBitmap(com.ss.android.article.pagenewark.R.id.cover, coverBitmap);
                // The path and the weak reference are updated together so the next call with the
                // same path reuses this bitmap; after a null decode the reference is empty and the
                // next call decodes again.
                coverPath = videoItemInfo.videoCoverPath;
                coverBitmapRef = new WeakReference<Bitmap>(coverBitmap);
            } catch (Exception e) {
                // A decode failure is logged and sent to Crashlytics; the text and progress below
                // are still updated, and the cover keeps whatever image the views held before.
                Log.e("", "", e);
                Crashlytics.logException(e);
            }
        }
        remoteViews.setTextViewText(com.ss.android.article.pagenewark.R.id.upload_text,
                context.getString(com.ss.android.ad.R.string.upload_progress, task.getProgress()));
        // Progress is determinate against a fixed maximum of 100, and the same value is formatted
        // into the upload_progress string above.
        remoteViews.setProgressBar(com.ss.android.article.pagenewark.R.id.upload_progress, 100, task.getProgress(), false);

        // Returns the shared instance with mutated views; it has to be posted again for the change
        // to show on screen.
        return notification;
    }
}
