/*
 * Holds a list of notification detail keys, plus a flag saying whether more exist.
 */
package com.ss.android.application.social;

import com.ss.android.application.article.notification.epoxy.detail.NotificationDetailKey;

import java.util.List;

public class SocialData {
    public List<NotificationDetailKey> items;
    public boolean hasMore;
}
