/*
 * Four result states for notification data, named by their constants.
 */
package com.ss.android.application.article.notification;

public enum NotificationStatus {
    /**
     * 有数据
     */
    HAS_DATA,

    NOT_FOUND,

    NO_DATA,

    /**
     * 没有网络
     */
    NO_NETWORK


}
