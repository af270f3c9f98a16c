package com.ss.android.medialib;

/**
 * Stand-in for the native media library's audio decoder, which this build leaves out: an audio
 * file opens but yields no samples, so playback ends at once.
 */
public class FFMpegManager {
    private static final FFMpegManager INSTANCE = new FFMpegManager();

    private String playingPath;

    public static FFMpegManager getInstance() {
        return INSTANCE;
    }

    public synchronized int initPlayAudio(String filePath, double rate, int bufferSize, long startTime,
                                          boolean isFinished) {
        playingPath = filePath;
        return 0;
    }

    /**
     * The next decoded chunk, or null when there is none left.
     */
    public synchronized byte[] playAudioSamples() {
        return null;
    }

    public synchronized int uninitPlayAudio() {
        playingPath = null;
        return 0;
    }
}
