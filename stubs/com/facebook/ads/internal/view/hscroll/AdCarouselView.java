// Stand-in for the Facebook Audience Network SDK, whose served versions no longer have the calls the code makes: no ad is ever loaded.
package com.facebook.ads.internal.view.hscroll;

import android.content.Context;
import android.widget.HorizontalScrollView;

/** The SDK's horizontal carousel of ad cards, which the host leaves out when it collects clickable views. */
public class AdCarouselView extends HorizontalScrollView {
    public AdCarouselView(Context context) {
        super(context);
    }
}
