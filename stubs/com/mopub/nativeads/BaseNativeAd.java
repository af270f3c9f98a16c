// Stand-in for the MoPub SDK, which no registry serves: no ad is ever loaded; requests end in onNativeFail.
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {
    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();
}
