/*
 * Finds the status image and status text inside the view passed to bindStatusLayout and stores
 * them on FollowListPresenter. findRequiredViewAsType fails if either id is missing or has the
 * wrong type, and unbind clears both fields.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.article.pagenewark.R;

public class FollowListPresenter_ViewBinding implements Unbinder {
  private FollowListPresenter target;

  public FollowListPresenter_ViewBinding(FollowListPresenter target, View source) {
    this.target = target;

    target.mNotificationStatusImage = Utils.findRequiredViewAsType(source, R.id.notification_status_image, "field 'mNotificationStatusImage'", ImageView.class);
    target.mNotificationStatusText = Utils.findRequiredViewAsType(source, R.id.notification_status_text, "field 'mNotificationStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    FollowListPresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind hits the check above and throws.
    this.target = null;

    target.mNotificationStatusImage = null;
    target.mNotificationStatusText = null;
  }
}
