/*
 * Holds a tab's label, active flag, id and selection source, along with references to its title,
 * badge and dot views.
 */
package com.ss.android.application.article.feed.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TabState {
    public String label;
    public boolean active;
    public int tabId;
    public int selectSource = 0;

    public TextView titleText;
    public TextView badgeText;
    public ImageView dotIcon;
    public ViewGroup badgeContainer;
    public ViewGroup dotContainer;
    public ImageView badgeIcon;

    public TabState(boolean active) {
        this.active = active;
    }

    /**
     * True when either the badge text or the dot is visible; a null view counts as not shown.
     */
    public boolean hasBadge() {
        return (badgeText != null && badgeText.getVisibility() == View.VISIBLE)
                || (dotIcon != null && dotIcon.getVisibility() == View.VISIBLE);
    }
}
