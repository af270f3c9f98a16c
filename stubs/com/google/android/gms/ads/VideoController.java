// Stand-in for the AdMob part of Google Play services, which Maven Central does not serve: no ad is ever loaded, so no ad object is ever made.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0f;
    }

    public void play() {
    }

    public void pause() {
    }
}
