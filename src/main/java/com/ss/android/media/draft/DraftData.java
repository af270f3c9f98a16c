package com.ss.android.media.draft;

import java.util.ArrayList;

/**
 * An unfinished recording, kept as JSON: the length in ms of each recorded segment and the topic
 * chosen for it.
 */
public class DraftData {
    public ArrayList<Integer> segmentDurations;
    public String topicName;
    public long topicId;
}
