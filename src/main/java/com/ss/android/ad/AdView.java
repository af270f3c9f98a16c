/*
 * Contract for a view that shows an ad: it reports shown, clicked and closed events to an
 * AdViewListener, takes ad click event data through bindAd, and has show and release steps.
 */
package com.ss.android.ad;

import android.view.View;

import com.ss.android.ad.model.AdClickEvent;

public interface AdView {

    interface AdViewListener {
        void onAdShown();
        void onAdClicked();
        void onAdClosed();
    }

    void setAdListener(AdViewListener adListener);

    // inner view of an ad view
    View getInnerView();

    void show();

    void setClickListener(View.OnClickListener clickListener);

    void bindAd(AdClickEvent adClickEvent);

    void bindAd(AdClickEvent adClickEvent, boolean onlyDismiss);

    void release();

}
