package com.ss.android.article.ugc.callback;

import android.app.Notification;
import android.content.Context;

import com.ss.android.article.ugc.upload.UgcUploadTask;

/**
 * 该工场方法将用来订制出现在上传任务通知栏的内容。
 */

public interface UgcNotificationFactory {
    /**
     * 推送一个表示上传任务的通知
     *
     * @param context 用来订制通知的上下文
     * @param task    用来推送通知的任务
     */
    Notification createNotification(Context context, UgcUploadTask task);
}
