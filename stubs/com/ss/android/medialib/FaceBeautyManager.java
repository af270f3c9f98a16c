package com.ss.android.medialib;

/**
 * Stand-in for the native media library's effect renderer, which this build leaves out: it keeps
 * the playback state that the recorder reports to it.
 */
public class FaceBeautyManager {
    private static final FaceBeautyManager INSTANCE = new FaceBeautyManager();

    private long startTime;
    private long offsetTime;
    private long playLength;
    private final float[] volumeTaps = new float[100];
    private int volumeTapCount;

    public static FaceBeautyManager getInstance() {
        return INSTANCE;
    }

    public synchronized void resetStartTime(long startTime, long offsetTime) {
        this.startTime = startTime;
        this.offsetTime = offsetTime;
        this.playLength = 0;
    }

    public synchronized void setPlayLength(long playLength) {
        this.playLength = playLength;
    }

    public synchronized void updateVolumeTaps(float[] taps, int count) {
        int n = Math.min(Math.max(count, 0), Math.min(taps == null ? 0 : taps.length, volumeTaps.length));
        if (n > 0) {
            System.arraycopy(taps, 0, volumeTaps, 0, n);
        }
        volumeTapCount = n;
    }

    public synchronized long getPlayLength() {
        return playLength;
    }
}
