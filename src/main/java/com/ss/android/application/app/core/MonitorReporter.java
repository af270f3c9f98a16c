/*
 * Turns resource monitor callbacks into statistic events. Memory, traffic and disk figures are
 * converted from float to long and reported through EventReporter with the stored context, and
 * memory and traffic are tagged background or frontend as the callback says.
 */
package com.ss.android.application.app.core;

import android.content.Context;

import com.bytedance.framwork.core.monitor.ResourceMonitor;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;

public class MonitorReporter implements ResourceMonitor.Listener{
    private Context context;

    public MonitorReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onMemoryUsage(float memorySize, boolean isBackground) {
        StatEventLabels.RamEvent event;
        if (isBackground){
            // Double.longValue truncates toward zero, so a reading of 12.9 becomes 12.
            event = new StatEventLabels.RamEvent(Double.valueOf(memorySize).longValue(), "background");
        } else {
            event = new StatEventLabels.RamEvent(Double.valueOf(memorySize).longValue(), "frontend");
        }
        EventReporter.report(context, event);
    }

    @Override
    public void onTrafficUsage(float receivedSize, float sentSize, boolean isBackground) {
        StatEventLabels.TrafficOccupyEvent event;
        // The total is summed before truncating: received 1.6 and sent 1.6 give a total of 3,
        // while each part reports 1.
        long totalTraffic = Double.valueOf(receivedSize+sentSize).longValue();
        if (isBackground){
            event = new StatEventLabels.TrafficOccupyEvent(totalTraffic, Double.valueOf(receivedSize).longValue(), Double.valueOf(sentSize).longValue(), "background");
        } else {
            event = new StatEventLabels.TrafficOccupyEvent(totalTraffic, Double.valueOf(receivedSize).longValue(), Double.valueOf(sentSize).longValue(), "frontend");
        }
        EventReporter.report(context, event);
    }

    @Override
    public void onDiskUsage(float freeSize, float totalSize) {
        // storageSize is free plus total, not total alone; for example, 2.5 free and 10.7 total
        // give 13.
        long storageSize = Double.valueOf(freeSize+totalSize).longValue();
        StatEventLabels.DiskSizeEvent event = new StatEventLabels.DiskSizeEvent(storageSize, Double.valueOf(freeSize).longValue(), Double.valueOf(totalSize).longValue());
        EventReporter.report(context, event);
    }
}
