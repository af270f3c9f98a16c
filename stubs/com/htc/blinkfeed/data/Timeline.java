// Stand-in for the HTC BlinkFeed plug-in API, which no registry serves: the data types and provider interfaces that a plug-in fills in.
package com.htc.blinkfeed.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Timeline {
    private final List<Story> mStories = new ArrayList<Story>();

    public void addStory(Story story) {
        if (story != null) {
            mStories.add(story);
        }
    }

    public List<Story> getStories() {
        return Collections.unmodifiableList(mStories);
    }
}
