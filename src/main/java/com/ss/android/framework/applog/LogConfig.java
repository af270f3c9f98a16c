package com.ss.android.framework.applog;

import com.google.gson.annotations.SerializedName;

/**
 * The log config the server sends: how often events are batched (seconds) and how soon a launch
 * is reported. A field stays null when the config leaves it out.
 */
public class LogConfig {
    @SerializedName("batch_event_interval")
    public Long batchEventInterval;

    @SerializedName("send_launch_timely")
    public Integer sendLaunchTimely;
}
