/*
 * Adds to the swipe-up touch mask an inflated layout with an optional check box and a one-shot
 * hide callback. The constructor decides from AppCore and AppSettings whether the box shows,
 * whether it starts checked and what text it has. dismiss marks the view dismissed and hands its
 * argument to the HideListener.
 */
package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.utils.kit.string.StringUtils;

public class SwipeInstantView extends InstantViewTouchMask {

  public interface HideListener {
    void onHide(int position);
  }

  private boolean dismissed = false;
  private HideListener hideAction;
  private CheckBox checkBox;

  public SwipeInstantView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public SwipeInstantView(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    View root =
        LayoutInflater.from(getContext()).inflate(R.layout.swipe_instant_view, null);
    addView(root);

    checkBox = (CheckBox) root.findViewById(R.id.check_box);
    AppCore appCore = AppCore.getInstance();
    AppSettings appSettings = AppSettings.getInstance();

    // The box appears only when it is enabled and the click count has reached the threshold. It
    // starts checked only while the default-checked count is still below its limit.
    if (appCore.isInstantViewCheckBoxEnabled()
        && appSettings.getClickInstantViewTimes() >= appCore.getInstantViewCheckBoxShowThreshold()) {
      checkBox.setVisibility(VISIBLE);
      if (appCore.isInstantViewCheckBoxDefaultChecked()
          && appCore.getInstantViewCheckBoxDefaultCheckedLimit() > appSettings.getInstantViewCheckBoxDefaultCheckedTimes()) {
        checkBox.setChecked(true);
      }
      String checkContent = appCore.getInstantViewCheckBoxText();
      if (!StringUtils.isEmpty(checkContent)) {
        checkBox.setText(checkContent);
      }
    }
  }

  public void setHideAction(final HideListener action) {
    hideAction = action;
  }

  public void dismiss(int backgroundColor) {
    dismissed = true;
    if (hideAction != null) {
      hideAction.onHide(backgroundColor);
      // Because the listener is cleared, later dismiss calls only set the flag.
      hideAction = null;
    }
  }

  /** Returns whether the check box is shown and checked. */
  public boolean init() {
    // This returns false when the box is hidden, even if it is checked.
    return checkBox != null && checkBox.isChecked() && checkBox.getVisibility() == VISIBLE;
  }

  public boolean isDismissed() {
    return dismissed;
  }
}
