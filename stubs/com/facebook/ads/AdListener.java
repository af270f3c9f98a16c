// Stand-in for the Facebook Audience Network SDK, whose served versions no longer have the calls the code makes: no ad is ever loaded.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
