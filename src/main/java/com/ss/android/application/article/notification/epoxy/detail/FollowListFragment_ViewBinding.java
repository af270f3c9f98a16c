/*
 * Fills FollowListFragment's recycler_view and notification_status_layout fields from the inflated
 * view. findRequiredViewAsType fails if either view is missing or has the wrong type.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.article.pagenewark.R;

public class FollowListFragment_ViewBinding implements Unbinder {
  private FollowListFragment target;

  public FollowListFragment_ViewBinding(FollowListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'",
        RecyclerView.class);
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.notification_status_layout, "field 'statusLayout'",
        ViewGroup.class);
  }

  @Override
  public void unbind() {
    FollowListFragment target = this.target;
    // Clearing target on the first call makes any second unbind throw rather than null the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.statusLayout = null;
  }
}
