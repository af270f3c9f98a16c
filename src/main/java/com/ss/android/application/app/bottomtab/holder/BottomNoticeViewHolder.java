/*
 * View holder for a notice row that looks up an arrow icon and a notice text view once, when it is
 * built. bindData leaves both views untouched, so callers set them directly.
 */
package com.ss.android.application.app.bottomtab.holder;

import android.view.View;

import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSTextView;

public class BottomNoticeViewHolder extends BottomTabHolder {

    public IconFontImageView arrowIcon;
    public SSTextView noticeText;

    public BottomNoticeViewHolder(View view) {
        super(view);
        arrowIcon = view.findViewById(R.id.bottom_icon_arrow);
        noticeText = view.findViewById(R.id.bottom_me_notice);
    }

    @Override
    public void bindData() {

    }
}
