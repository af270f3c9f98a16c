/*
 * Binds NotificationPresenter in the ButterKnife style: the constructor finds the status image and
 * text under source by id and assigns them to the presenter, and unbind clears them once.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.article.pagenewark.R;

public class NotificationPresenter_ViewBinding implements Unbinder {
  private NotificationPresenter target;

  /**
   * findRequiredViewAsType throws if either id is missing under source or has another view type.
   */
  public NotificationPresenter_ViewBinding(NotificationPresenter target, View source) {
    this.target = target;

    target.mNotificationStatusImage = Utils.findRequiredViewAsType(source, R.id.notification_status_image, "field 'mNotificationStatusImage'", ImageView.class);
    target.mNotificationStatusText = Utils.findRequiredViewAsType(source, R.id.notification_status_text, "field 'mNotificationStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationPresenter target = this.target;
    // A second unbind fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotificationStatusImage = null;
    target.mNotificationStatusText = null;
  }
}
