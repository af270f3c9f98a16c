package org.libsdl.app;

/**
 * A source of PCM audio (16-bit stereo, 44100 Hz) that AudioPlayer pulls chunks from. Each stream
 * is addressed by its source id.
 */
public interface PageTracker {
    /**
     * The player's smallest useful chunk, in bytes.
     */
    void setAudioMinSize(long sourceId, int minSize);

    /**
     * The next chunk, or null or empty when nothing is ready.
     */
    byte[] playAudioSamples(long sourceId);

    void stopAudio(long sourceId);
}
