package org.libsdl.app;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays 16-bit stereo PCM audio at 44100 Hz.
 * The sample data is pulled from a sample source.
 */
public class AudioPlayer
{
    private AudioTrack audioTrack = null;
    private long minBufferSize = 0;
    private boolean initialized = false;
    private boolean stopWhenReleased = false;

    private Thread playbackThread = null;
    private volatile boolean stopRequested = false;

    private PageTracker sampleSource = null;
    private long sourceId;

    /**
     * The id is passed with every call to the sample source, so one source can serve several
     * players.
     */
    public AudioPlayer(long id)
    {
        initialized = false;
        sourceId = id;
    }

    public long getSourceId()
    {
        return sourceId;
    }

    /**
     * Initialize AudioPlayer
     * @param source the source of audio to be played
     * @return true if the audio track was initialized
     */
    public boolean initialize(PageTracker source)
    {
        sampleSource = source;

        // A negative result is an AudioTrack error code, and the check below rejects it along with
        // zero.
        minBufferSize = AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize > 0) {
            createAudioTrack();
            // If the track is created but not initialized, initialized stays false, so resume()
            // will never start playback.
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                initialized = true;
            } else {
                return false;
            }
        } else {
            return false;
        }

        // A fixed 4096 is reported here, independent of minBufferSize.
        if (sampleSource != null) {
            // tell the source the minimum audio buffer size.
            sampleSource.setAudioMinSize(sourceId, 4096);
        }

        return true;
    }

    /**
     * Shut down the AudioPlayer and recycle resources.
     */
    public void shutdown()
    {
        // Cleared first, so resume() called after shutdown starts nothing.
        initialized = false;

        stopPlayback();
        releaseAudioTrack();
    }

    /**
     * Start the playback thread again if the player is initialized.
     */
    public void resume() {
        if (initialized) {
            startPlaybackThread();
        }
    }

    /**
     * Stop the playing of music and wait for the playback thread.
     */
    public void stopPlayback()
    {
        // Set before joining so the loop can exit. The join then waits for the current chunk write
        // or 10 ms sleep to finish.
        stopRequested = true;
        if (sampleSource != null) {
            sampleSource.stopAudio(sourceId);
        }

        // wait for the finish of playback thread.
        if (playbackThread != null) {
            try {
                playbackThread.join();
            } catch (Exception e) {
                // Fall through
            }
        }

        playbackThread = null;
    }

    //////////////////////// Helper function /////////////////
    private void createAudioTrack()
    {
        // Any previous track is released first, so at most one AudioTrack is held.
        releaseAudioTrack();

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                (int)minBufferSize,
                AudioTrack.MODE_STREAM);
    }

    private void releaseAudioTrack()
    {
        if (audioTrack != null) {
            audioTrack.flush();
            if (stopWhenReleased)
                audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    // Thread used to play music.
    private int startPlaybackThread()
    {
        // Returns -1 when not initialized, -2 without a source, and 0 once the thread is started.
        if (!initialized)
            return -1;

        if (sampleSource == null)
            return -2;

        // Reset here, so a stop requested before this call is discarded.
        stopRequested = false;
        playbackThread = new Thread(new Runnable() {
            public void run() {
                if ((audioTrack != null) && initialized) {
                    audioTrack.play();
                }

                while (!stopRequested) {
                    byte[] data = sampleSource.playAudioSamples(sourceId);
                    if (data != null && data.length > 0) {
                        // write audio data chunk.
                        if (audioTrack != null) {
                            // A chunk that fails to write is dropped, and the loop moves on to the
                            // next one.
                            try {
                                audioTrack.write(data, 0, data.length);
                            } catch (Exception e) {
                                // fall-through
                            }
                        }

                        continue;
                    } else {
                        // When there is no data yet, polls again after 10 ms rather than ending.
                        // Only a stop request or an interrupt ends the loop.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        });
        playbackThread.start();

        return 0;
    }
}
