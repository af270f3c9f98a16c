package com.ss.android.application.article.category.dragsortgridview;

/**
 * The kinds of rows in the channel editor. value equals the ordinal and is used as the list's
 * view type.
 */
public enum ChannelType {
    TYPE_DIVIDER(0),
    TYPE_DEFAULT_SELECTED(1),
    TYPE_CHANEL_MY(2),
    TYPE_CHANNEL_MORE(3);

    public final int value;

    ChannelType(int value) {
        this.value = value;
    }

    /**
     * An unknown value reads as a "more" channel.
     */
    public static ChannelType getCategoryTypeByValue(int value) {
        for (ChannelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return TYPE_CHANNEL_MORE;
    }
}
