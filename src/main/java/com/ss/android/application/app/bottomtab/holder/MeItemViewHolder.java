/*
 * View holder for a list row with an icon, a text, a badge and a label made of text plus an
 * icon-font image. Each setter sets visibility from its input, so an empty string, a null drawable
 * or a zero resource hides that part while the row stays. bindData does nothing, so callers drive
 * the row only through these setters.
 */
package com.ss.android.application.app.bottomtab.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.utils.kit.string.StringUtils;

public class MeItemViewHolder extends BottomTabHolder {

    /**
     * Kept so that setClickListener makes the whole row clickable, not just one child view.
     */
    private final View itemView;

    private final ImageView icon;
    private final TextView text;
    private final TextView badge;
    private final TextView labelText;
    private final IconFontImageView labelIcon;

    public MeItemViewHolder(View view) {
        super(view);
        itemView = view;
        icon = view.findViewById(R.id.me_icon);
        text = view.findViewById(R.id.me_text);
        badge = view.findViewById(R.id.badge);
        labelText = view.findViewById(R.id.label_text);
        labelIcon = view.findViewById(R.id.label_icon);
    }

    @Override
    public void bindData() {
    }

    /**
     * Null or empty text hides the label with GONE, which also removes its space.
     */
    public void setLabelText(String text) {
        if (StringUtils.isEmpty(text)) {
            labelText.setVisibility(View.GONE);
        } else {
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(text);
        }
    }

    /**
     * Resource 0 makes the icon INVISIBLE, which keeps its space, unlike the label text that is
     * removed; any other id is styled through IconDrawables.
     */
    public void setLabelIcon(Context context, int res) {
        if (res == 0) {
            labelIcon.setVisibility(View.INVISIBLE);
        } else {
            labelIcon.setVisibility(View.VISIBLE);
            labelIcon.setImageDrawable(IconDrawables.buildStyledIcon(context, res));
        }
    }

    /**
     * strId must be a string resource; it is resolved through the context inherited from
     * BottomTabHolder.
     */
    public void setText(int strId) {
        text.setText(context.getResources().getString(strId));
    }

    public void setClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    /**
     * Null or empty text hides the badge; any other text is shown as given.
     */
    public void setBadge(String badgeText) {
        if(TextUtils.isEmpty(badgeText)){
            badge.setVisibility(View.GONE);
        }else{
            badge.setVisibility(View.VISIBLE);
            badge.setText(badgeText);
        }
    }

    /**
     * Null hides the icon, and setting a drawable makes it visible again.
     */
    public void setIcon(Drawable drawable) {
        if (drawable == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(drawable);
            icon.setVisibility(View.VISIBLE);
        }
    }
}
