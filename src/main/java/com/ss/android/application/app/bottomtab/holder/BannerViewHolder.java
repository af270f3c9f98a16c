/*
 * View holder for a banner row that only looks up its banner image view; bindData does nothing.
 */
package com.ss.android.application.app.bottomtab.holder;

import android.view.View;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;

public class BannerViewHolder extends BottomTabHolder {

    public SSImageView bannerImage;

    public BannerViewHolder(View view) {
        super(view);
        bannerImage = view.findViewById(R.id.banner);
    }

    @Override
    public void bindData() {
    }
}
