// Stand-in for the Facebook Audience Network SDK, whose served versions no longer have the calls the code makes: no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    private final NativeAd mNativeAd;
    private final boolean mExpandable;

    public AdChoicesView(Context context, NativeAd nativeAd) {
        this(context, nativeAd, false);
    }

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        mNativeAd = nativeAd;
        mExpandable = expandable;
        setOrientation(HORIZONTAL);
    }

    public NativeAd getNativeAd() {
        return mNativeAd;
    }

    public boolean isExpandable() {
        return mExpandable;
    }
}
