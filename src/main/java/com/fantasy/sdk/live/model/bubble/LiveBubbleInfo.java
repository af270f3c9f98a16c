package com.fantasy.sdk.live.model.bubble;

/**
 * A bubble that announces a live trivia show: it is shown between startTime and endTime
 * (milliseconds); autoEnter above 0 enters the show instead of showing the bubble.
 */
public class LiveBubbleInfo {
    public String title;
    public String desc;
    public String icon;
    public long startTime;
    public long endTime;
    public int autoEnter;
}
