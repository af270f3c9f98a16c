package com.ss.android.usergrowth;

import android.content.Context;

import com.ss.android.framework.statistic.AppLog;

/**
 * The install channel of the app, as the app log reports it.
 */
public class ChannelHelper {
    private static volatile int source;

    /**
     * Chooses where the channel is read from; 0 is the app log's channel.
     */
    public static void prepare(int channelSource) {
        source = channelSource;
    }

    public static String getChannel(Context context) {
        return AppLog.getChannel();
    }
}
