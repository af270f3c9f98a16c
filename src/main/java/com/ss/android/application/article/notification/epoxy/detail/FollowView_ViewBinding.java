/*
 * Fills FollowView's avatar, name and follow fields from the inflated row by id.
 * findRequiredViewAsType fails if a view is missing or has another type, and unbind clears all
 * three fields.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;

public class FollowView_ViewBinding implements Unbinder {
  private FollowView target;

  public FollowView_ViewBinding(FollowView target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar_icon, "field 'avatar'", SSImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", SSTextView.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'follow'", FollowButton.class);
  }

  @Override
  public void unbind() {
    FollowView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a second unbind finds it null and throws
    // instead of clearing again.
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.follow = null;
  }
}
