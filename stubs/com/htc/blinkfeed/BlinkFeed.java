// Stand-in for the HTC BlinkFeed plug-in API, which no registry serves: the data types and provider interfaces that a plug-in fills in.
package com.htc.blinkfeed;

import com.htc.blinkfeed.data.Timeline;

public final class BlinkFeed {
    private BlinkFeed() {
    }

    public static Timeline createTimeline() {
        return new Timeline();
    }
}
