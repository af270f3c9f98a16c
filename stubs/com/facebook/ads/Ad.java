// Stand-in for the Facebook Audience Network SDK, whose served versions no longer have the calls the code makes: no ad is ever loaded.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
