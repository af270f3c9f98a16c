/*
 * Base row view for a notification. Each constructor inflates the subclass layout into this
 * RelativeLayout, binds its child views and lets the subclass finish setup; setters then fill the
 * text, the time, a remote avatar or a predefined font icon, and the unread badge. The avatar and
 * the predefined icon share one slot, so each setter shows one and hides the other with INVISIBLE,
 * which keeps the slot's space in the layout.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.article.pagenewark.R;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;

public abstract class NotificationView extends RelativeLayout {

    @BindView(R.id.notification_icon)
    SSImageView icon;
    @BindView(R.id.notification_predefined_icon)
    IconFontImageView predefinedIcon;
    @BindView(R.id.notification_icon_badge)
    SSImageView iconBadge;
    @BindView(R.id.notification_text)
    TextView text;
    @BindView(R.id.notification_time)
    TextView time;

    public NotificationView(Context context) {
        super(context);
        init();
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from the superclass constructor, so the subclass getLayout and initViews run before the
     * subclass's own field initializers and must not rely on those fields.
     */
    private void init() {
        inflate(getContext(), getLayout(), this);
        ButterKnife.bind(this);
        initViews();
    }

    public void setText(String txt) {
        // The string is parsed as HTML, so markup in it is rendered instead of shown as text.
        text.setText(Html.fromHtml(txt));
    }

    public void setTime(String timeText) {
        time.setText(timeText);
    }

    /**
     * Switches the shared slot to the remote avatar, hiding any predefined icon.
     */
    public void setIcon(String urlString) {
        icon.setVisibility(View.VISIBLE);
        predefinedIcon.setVisibility(View.INVISIBLE);
        ImageLoader.loadImage(getContext(), urlString, icon, R.drawable.ic_user_avatar_default);
    }

    public void setContentListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setAvatarListener(OnClickListener listener) {
        // Set on the icon alone, so clicks on the avatar go to this listener instead of the
        // whole-row listener.
        icon.setOnClickListener(listener);
    }

    // 0 and 1 show the unread badge, 2 hides it
    public void setStatus(int status) {
        // Values other than 0, 1 and 2 leave the badge as it was.
        switch (status) {
            case 0:
            case 1:
                setNotificationBadge(true);
                break;
            case 2:
                setNotificationBadge(false);
                break;
        }
    }

    private void setNotificationBadge(boolean badgeVisible) {
        if (badgeVisible) {
            iconBadge.setVisibility(VISIBLE);
        } else {
            iconBadge.setVisibility(INVISIBLE);
        }
    }

    /**
     * Values outside 0 to 3 fall back to the same icon and background as 0.
     */
    public void setPredefinedIcon(int predefinedType) {
        switch (predefinedType) {
            case 0:
                applyPredefinedIcon(R.style.FontIcon_NotificationPredefined_Notification,
                        R.drawable.bg_notification_icon_notification);
                break;
            case 1:
                applyPredefinedIcon(R.style.FontIcon_NotificationPredefined_Warning,
                        R.drawable.bg_notification_icon_warning);
                break;
            case 2:
                applyPredefinedIcon(R.style.FontIcon_NotificationPredefined_ViewNumber,
                        R.drawable.bg_notification_icon_view_number);
                break;
            case 3:
                applyPredefinedIcon(R.style.FontIcon_NotificationPredefined_Dollar,
                        R.drawable.bg_notification_icon_dollar);
                break;
            default:
                applyPredefinedIcon(R.style.FontIcon_NotificationPredefined_Notification,
                        R.drawable.bg_notification_icon_notification);
                break;
        }
    }

    private void applyPredefinedIcon(int iconStyle, int iconBackground) {
        icon.setVisibility(INVISIBLE);
        predefinedIcon.setVisibility(VISIBLE);
        predefinedIcon.setImageDrawable(IconDrawables.buildStyledIcon(getContext(), iconStyle));
        predefinedIcon.setBackgroundResource(iconBackground);
    }

    protected abstract int getLayout();

    abstract void initViews();
}
