/*
 * Shows a bottom-tab tip bubble anchored to a feed tab, with an icon picked by a numeric type and
 * text given by the caller. showTip checks the type, stores it, fills the views and, only if the
 * anchor position update succeeds, hands the guide to GuideManager. The overridden show records a
 * show count and event after the base class shows it. The click listener hides the tip, opens a
 * screen chosen by the type and reports click events. The type field is shared by show and the
 * click handler, so showTip must set it before either runs.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mine.tpoints.view.IncomeActivity;
import com.ss.android.application.article.feed.view.FeedTab;
import com.ss.android.application.article.notification.epoxy.list.NotificationActivity;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.iconfont.IconFontTextView;
import com.ss.android.uilib.util.ViewUtils;

import java.text.DecimalFormat;

public class BadgeGuide extends ViewAnchoredGuide {

  private IconFontTextView textView;
  private IconFontImageView iconView;
  /**
   * Last type accepted by showTip; 43 makes both the show and the click event carry the
   * "income_float" alert type.
   */
  private int type;

  private DecimalFormat decimalFormat = new DecimalFormat();

  public BadgeGuide(Context context, FeedTab anchor, ViewGroup container) {
    super(context, anchor, container);
    decimalFormat.setMaximumFractionDigits(1);
  }

  @Override
  protected ViewGroup getContainer() {
    // textView and iconView are assigned only here, which is why showTip calls ensureContainer
    // before touching them.
    LinearLayout guide = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.me_tab_tip, null);
    textView = (IconFontTextView) guide.findViewById(com.facebook.ads.R.id.text);
    iconView = (IconFontImageView) guide.findViewById(com.facebook.ads.R.id.icon);
    guide.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        hide();
        StatEventLabels.NotifyBubbleClickEvent event = new StatEventLabels.NotifyBubbleClickEvent();
        // 43: invite income tip
        if (type == 43) {
          event.alert_type = "income_float";
          Intent intent = new Intent(context, IncomeActivity.class);
          context.startActivity(intent);
        } else {
          Intent intent = new Intent(context, NotificationActivity.class);
          context.startActivity(intent);
        }
        EventReporter.report(context, event);
        ArticleEvents.NotifyEntranceClick clickEvent = new ArticleEvents.NotifyEntranceClick();
        clickEvent.mEnterBy = "bubble";
        clickEvent.mLoginStatus = SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0;
        // Reports whatever text showTip last set, so the badge count can be any string, not only a
        // number.
        clickEvent.mNotifyEntranceBadgeCount = textView.getText().toString();
        EventReporter.report(context, clickEvent);
        // One click is reported twice: once as the event itself and once converted by toV3Event.
        EventReporter.report(context, clickEvent.toV3Event(null));
      }
    });
    return guide;
  }

  public void showTip(int type, String text) {
    ensureContainer();
    // Holds a style resource id; -1 never reaches setImageViewIcSrc because unknown types return
    // first.
    int action = -1;
    switch (type) {
      case 41:
        action = R.style.FontIcon_MeTabTip_Digg;
        // Types 41 and 32 shift the icon up or down by 3dp and 101 resets it to 0, while 43 keeps
        // whatever offset the previous type left.
        iconView.setTranslationY(ViewUtils.dp2px(context, -3));
        break;
      case 32:
        action = R.style.FontIcon_MeTabTip_Comment;
        iconView.setTranslationY(ViewUtils.dp2px(context, 3));
        break;
      case 101:
        action = R.style.FontIcon_MeTabTip_UgcIncome;
        iconView.setTranslationY(0);
        break;
      case 43:
        action = R.style.FontIcon_MeTabTip_InviteIncome;
        break;
      // An unknown type returns before type, text or icon change, so the previous tip contents
      // stay as they were.
      default:
        return;
    }

    this.type = type;
    textView.setText(text);
    iconView.setImageViewIcSrc(action);
    // If updatePosition returns false, the tip is filled in but never passed to GuideManager.
    if (updatePosition(anchor)) {
      GuideManager.getInstance().show(this);
    }
  }

  @Override
  protected boolean show() {
    // The show count and show event are recorded only when the base show succeeds, and this returns
    // its result.
    boolean result = super.show();
    if (result) {
      GuideScheduler.getInstance().incrementShowCount();
      StatEventLabels.NotifyBubbleShowEvent event = new StatEventLabels.NotifyBubbleShowEvent();
      if (type == 43) {
        event.alert_type = "income_float";
      }
      EventReporter.report(context, event);
    }
    return result;
  }

  @Override
  GuidePosition getPosition() {
    return GuidePosition.BottomTabTip;
  }
}
