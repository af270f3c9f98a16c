package com.fantasy.common.data.model.pop;

import com.fantasy.sdk.live.model.bubble.LiveBubbleInfo;

/**
 * A pop-up entry pushed for a live show.
 */
public class PopEntry extends LiveBubbleInfo {
    public long id;
    public int type;
    public long delay;
    public long groupId;
    public int priority;
    public String extra;

    public PopEntry(long id, int type, String title, String desc, String icon, long startTime, long delay,
                    long groupId, long endTime, int autoEnter, int priority, String extra) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.icon = icon;
        this.startTime = startTime;
        this.delay = delay;
        this.groupId = groupId;
        this.endTime = endTime;
        this.autoEnter = autoEnter;
        this.priority = priority;
        this.extra = extra;
    }
}
