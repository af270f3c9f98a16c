/*
 * Holds one fixed bit rate step together with the band of measured speeds it is meant for.
 * Equality and hashing take all three fields into account, so two steps with the same rate but
 * different thresholds are different keys.
 */
package com.ss.android.application.article.video.bitrate;

/**
 * One bit rate step: play mRate while the measured speed stays between mDownThreshold and
 * mUpThreshold (bit/s).
 */
public class Shift {
    public final int mRate;
    public final double mDownThreshold;
    public final double mUpThreshold;

    public Shift(int rate, double downThreshold, double upThreshold) {
        this.mRate = rate;
        this.mDownThreshold = downThreshold;
        this.mUpThreshold = upThreshold;
    }

    /**
     * The middle of the speed range, e.g. 800000 to 2400000 gives 1600000.
     */
    public double getMedianThreshold() {
        return (mDownThreshold + mUpThreshold) / 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Shift)) {
            return false;
        }
        Shift other = (Shift) o;
        return mRate == other.mRate && mDownThreshold == other.mDownThreshold && mUpThreshold == other.mUpThreshold;
    }

    @Override
    public int hashCode() {
        long down = Double.doubleToLongBits(mDownThreshold);
        long up = Double.doubleToLongBits(mUpThreshold);
        // Each double's 64 bits are folded into 32 by xoring the high half into the low half. The
        // three parts are then combined with multiplier 31, in the order rate, down, up.
        return 31 * (31 * mRate + (int) (down ^ (down >>> 32))) + (int) (up ^ (up >>> 32));
    }

    @Override
    public String toString() {
        return "Shift{rate=" + mRate + ", down=" + mDownThreshold + ", up=" + mUpThreshold + "}";
    }
}
