// Stand-in for the SDL library's Java bridge, which no registry serves: its native player is not bundled, so the calls only keep the surface, touch and sensor state that native code would get.
package org.libsdl.app;

import android.app.Activity;

public class SDLActivity extends Activity {
    public static boolean mIsSurfaceReady;
    public static boolean mIsSynthetise;
    public static boolean mIsPaused;

    private static int sSurfaceWidth;
    private static int sSurfaceHeight;
    private static int sSurfaceFormat;
    private static boolean sSurfaceChanged;
    private static boolean sMovieRequested;
    private static final float[] sLastTouch = new float[3];
    private static final float[] sLastAccel = new float[3];

    public static synchronized void handlePause() {
        mIsPaused = true;
    }

    public static synchronized void handleResume() {
        mIsPaused = false;
    }

    public static synchronized void onNativeResize(int width, int height, int format) {
        sSurfaceWidth = width;
        sSurfaceHeight = height;
        sSurfaceFormat = format;
    }

    public static synchronized void onNativeSurfaceChanged() {
        sSurfaceChanged = true;
    }

    public static synchronized void onNativeSurfaceDestroyed() {
        sSurfaceChanged = false;
        sMovieRequested = false;
    }

    /** Asks native code to play on the ready surface; without the native player nothing is drawn. */
    public static synchronized void playMovieVideo() {
        if (mIsSurfaceReady) {
            sMovieRequested = true;
            mIsPaused = false;
        }
    }

    public static synchronized void onNativeTouch(int touchDevId, int pointerFingerId, int action, float x, float y, float p) {
        sLastTouch[0] = x;
        sLastTouch[1] = y;
        sLastTouch[2] = p;
    }

    public static synchronized void onNativeAccel(float x, float y, float z) {
        sLastAccel[0] = x;
        sLastAccel[1] = y;
        sLastAccel[2] = z;
    }

    public static synchronized int getSurfaceWidth() {
        return sSurfaceWidth;
    }

    public static synchronized int getSurfaceHeight() {
        return sSurfaceHeight;
    }

    public static synchronized int getSurfaceFormat() {
        return sSurfaceFormat;
    }

    public static synchronized boolean isMovieRequested() {
        return sMovieRequested && sSurfaceChanged;
    }
}
