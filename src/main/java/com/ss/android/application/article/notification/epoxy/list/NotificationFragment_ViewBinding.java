/*
 * Binds NotificationFragment's recycler view, status layout and swipe-refresh layout from the
 * inflated source view; each lookup throws if the id is missing or the view has the wrong type.
 * unbind clears the three fields and the target reference, so the fragment is left holding no
 * views.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.article.pagenewark.R;

public class NotificationFragment_ViewBinding implements Unbinder {
    private NotificationFragment target;

    public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
        super();
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.statusLayout = Utils.findRequiredViewAsType(source, R.id.notification_status_layout, "field 'statusLayout'", ViewGroup.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    public void unbind() {
        NotificationFragment boundTarget = this.target;
        if(boundTarget == null) {
            // A second unbind call throws instead of passing silently.
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        boundTarget.recyclerView = null;
        boundTarget.statusLayout = null;
        boundTarget.swipeRefreshLayout = null;
    }
}
