package com.ss.android.application.article.category;

import com.ss.android.application.article.category.dragsortgridview.ChannelType;

/**
 * A row of the channel editor: a channel or a section title. The channel type tells in which
 * section the row stands.
 */
public class CategoryModel {
    protected ChannelType channelType = ChannelType.TYPE_CHANNEL_MORE;

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }
}
