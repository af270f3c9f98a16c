/*
 * Binds NotificationView in the ButterKnife style: the constructor finds the five child views
 * under source by id, checks each one's type and assigns it to the view, and unbind sets them back
 * to null once.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;

public class NotificationView_ViewBinding implements Unbinder {
  private NotificationView target;

  /**
   * A missing id or a wrong view type throws, so every layout that a subclass returns from
   * getLayout must contain all five ids with matching types.
   */
  public NotificationView_ViewBinding(NotificationView target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.notification_icon, "field 'icon'", SSImageView.class);
    target.predefinedIcon = Utils.findRequiredViewAsType(source, R.id.notification_predefined_icon, "field 'predefinedIcon'", IconFontImageView.class);
    target.iconBadge = Utils.findRequiredViewAsType(source, R.id.notification_icon_badge, "field 'iconBadge'", SSImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.notification_text, "field 'text'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.notification_time, "field 'time'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationView target = this.target;
    // Calling unbind twice throws IllegalStateException instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.predefinedIcon = null;
    target.iconBadge = null;
    target.text = null;
    target.time = null;
  }
}
