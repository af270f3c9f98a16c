// Stand-in for the maker's performance-monitor library, which no registry serves: the listener that hears memory, traffic and disk samples (in megabytes).
package com.bytedance.framwork.core.monitor;

public final class ResourceMonitor {
    private ResourceMonitor() {
    }

    public interface Listener {
        void onMemoryUsage(float memorySize, boolean isBackground);

        void onTrafficUsage(float receivedSize, float sentSize, boolean isBackground);

        void onDiskUsage(float freeSize, float totalSize);
    }
}
