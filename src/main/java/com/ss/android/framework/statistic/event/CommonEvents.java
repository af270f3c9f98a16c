/*
 * Declares statistics events as small subclasses of AbsTaggedEvent, each returning its fixed event
 * name from getTagName. Fields that carry @SerializedName are written by Gson under those keys as
 * the event's parameters.
 */
package com.ss.android.framework.statistic.event;

import com.google.gson.annotations.SerializedName;

/**
 * Events of the main page's tabs, guides and start-up.
 */
public class CommonEvents {

    public static class StoriesRedPointShowEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "stories_red_point_show";}
    }

    public static class StoriesRedPointOverEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "stories_red_point_over";}
    }

    public static class StoriesTabGuideShowEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "stories_tab_guide_show";}
    }

    /**
     * Carries one string parameter, position, next to its name.
     */
    public static class StoriesTabGuideOverEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "stories_tab_guide_over";}

        @SerializedName("position")
        public String position;
    }

    public static class UgcBottomCenterBubbleShowEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "ugc_bottom_center_bubble_show";}
    }

    public static class UgcBottomCenterBubbleClickEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "ugc_bottom_center_bubble_click";}
    }

    /**
     * Carries one parameter, enter_from; Gson by default omits it while it is null.
     */
    public static class ShowMillionPoundEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "show_million_pound";}

        @SerializedName("enter_from")
        public String enterFrom;
    }

    /**
     * The three values are plain longs set by the caller in the caller's unit; duration is not
     * computed from the other two here.
     */
    public static class ColdAppLaunchDurationEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "cold_app_launch_duration";}

        @SerializedName("duration")
        public long duration;

        @SerializedName("application_to_splash")
        public long applicationToSplash;

        @SerializedName("splash_to_feed")
        public long splashToFeed;
    }
}
