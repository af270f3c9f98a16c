/*
 * Streams decoded 16-bit stereo 44100 Hz PCM to an AudioTrack on a background thread, pulling
 * chunks from ffmpegManager and reporting byte progress and volume values to faceBeautyManager.
 * startPlayback validates its arguments, lazily calls initialize to build the track, and starts
 * the thread. stop only raises a flag, and joinThreads then waits for the thread to exit. Volume
 * values come either from a caller-supplied sample array indexed by elapsed time or from an
 * AudioProcessor over the raw bytes, as presetMode selects.
 */
package org.libsdl.app;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.ss.android.medialib.FFMpegManager;
import com.ss.android.medialib.FaceBeautyManager;
import com.ss.android.medialib.FileUtils;
import com.ss.android.medialib.common.LogUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveStreamPlayer
{
    private AudioTrack audioTrack = null;
    private long bufferSize = 0;
    private Thread playMusicThread = null;
    private Thread playAudioMusicThread = null;
    /**
     * Volatile because stop() sets it on the caller's thread while the playback thread polls it on
     * each pass.
     */
    private volatile boolean stopRequested = false;
    private boolean initialized = false;
    private OnFinishedListener completionListener;

    private AudioProcessor spectrumAnalyzer = null;
    private float[] volumeTaps = new float[100];
    private AtomicBoolean volumeTapsEnabled = new AtomicBoolean();

    /**
     * Per-step volume values supplied to startPlayback, read at frameOffset while presetMode is
     * set.
     */
    private float[] presetnSamples;
    /**
     * Position into presetnSamples in 16.7 ms steps. It stays fractional so that short chunks
     * accumulate instead of rounding away.
     */
    private float frameOffset = 0.f;
    private boolean presetMode = false;

    private FFMpegManager ffmpegManager = FFMpegManager.getInstance();
    private FaceBeautyManager faceBeautyManager = FaceBeautyManager.getInstance();

    public interface OnFinishedListener{
        void onFinished();
    }

    public LiveStreamPlayer()
    {
        initialized = false;
    }

    public void setCompletionListener(OnFinishedListener listener){
        this.completionListener = listener;
    }

    public boolean initialize()
    {
        synchronized (this) {
            if (!initialized) {
                bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // Doubling keeps the sign, so the negative error codes from getMinBufferSize still
                // fail the check below, and a zero size fails too.
                bufferSize *= 2;

                if (bufferSize <= 0) {
                    return false;
                } else {
                    createAudioTrack();
                    initialized = true;
                }
            }
        }

        return true;
    }

    public void release()
    {
        synchronized (this) {
            if (initialized) {
                initialized = false;
                releaseAudioTrack();
            }
        }
    }

    /**
     * Start playing music.
     * @param filePath The absolute path of the music file.
     * @param rate The playback speed in the range [0.3, 3.1].
     * @param startTime The start time for playback.
     * @return The result, 0 for no error.
     */
    public int startPlayback(String filePath, double rate, long startTime, long length, float[] samples, boolean singMode)
    {
        // ret is never changed, so every call that passes validation returns 0.
        int ret = 0;

        if (!initialized) {
            // The result is not checked. If initialize fails, initialized stays false, so the
            // thread still decodes but skips every write.
            initialize();
        }

        // The checks run in order, so a missing file reports -2 even when rate is also out of
        // range. An existing file with rate 3.2 and startTime 0 gives -3.
        if (!FileUtils.checkFileExists(filePath)) {
            return -2;
        } else if ((rate < 0.3) || (rate > 3.1)) {
            return -3;
        } else if (startTime < 0) {
            return -4;
        }

        presetnSamples = samples;
        // Always set here, so feedVolumeTaps uses the supplied samples until the playback thread
        // clears presetMode on exit.
        presetMode = true;

        // start playing thread.
        startPlaybackThread(filePath, rate, startTime, length, singMode);
        return ret;
    }

    /**
     * Stop playing the music.
     */
    public void stop()
    {
        // Only raises the flag. The loop sees it on its next pass, after the current
        // playAudioSamples call returns, so call joinThreads to wait for the thread to end.
        stopRequested = true;
    }

    /**
     * Wait for the finish of playback.
     */
    public void joinThreads()
    {
        if (playMusicThread != null) {
            try {
                LogUtil.d("AudioPlayerFS", "mPlayMusicThread join...");
                playMusicThread.join();
            } catch (Exception e) {
                // Fall through
            }
        }
        playMusicThread = null;

        if (playAudioMusicThread != null) {
            try {
                LogUtil.d("AudioPlayerFS", "mPlayAudioMusicThread join...");
                playAudioMusicThread.join();
            } catch (Exception e) {
                // Fall through
            }
        }
        playAudioMusicThread = null;
    }


    //////////////////////// Helper function /////////////////
    private void createAudioTrack()
    {
        releaseAudioTrack();

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                (int)bufferSize,
                AudioTrack.MODE_STREAM);
    }

    private void releaseAudioTrack()
    {
        if (audioTrack != null) {
            audioTrack.flush();
            // stop is called only on a track in STATE_INITIALIZED, since AudioTrack.stop throws
            // IllegalStateException on an uninitialized track.
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    // Thread used to play music.
    private void startPlaybackThread(final String filePath, final double rate, final long startTime, final long musicLength , final boolean isFinished)
    {
        // Reset before the new thread starts so that an earlier stop() does not end this session
        // at once.
        stopRequested = false;
        playMusicThread = new Thread(new Runnable() {
            public void run() {
                String deviceModel = Build.MODEL;
                // singMode from startPlayback arrives here as isFinished and is passed through
                // unchanged. bufferSize is the doubled track size.
                ffmpegManager.initPlayAudio(filePath, rate, (int) bufferSize, startTime, isFinished);

                try {
                    long offsetTime = 0;
                    // large buffers and listed device models use a -300000 start offset
                    if(bufferSize > 30000|| DeviceModelFilter.matchesKnownModel(deviceModel)) {
                        offsetTime = -300000;
                        Log.i("LiveStreamPlayer1", "offsetTime = " + offsetTime + ";");
                    }

                    faceBeautyManager.resetStartTime(startTime-musicLength, offsetTime);
                    // Converts the start position into preset-sample steps. For example, startTime
                    // 1000 with musicLength 833 gives 167 / 16.7 = 10, so the first chunk reads
                    // from presetnSamples[10].
                    frameOffset = (startTime-musicLength)*1.0f/16.7f;

                    long playLength = 0;
                    // The first chunk is written before play(), so the track already has data
                    // queued when playback starts. Its byte count seeds playLength.
                    byte[] data = ffmpegManager.playAudioSamples();
                    if (data != null && data.length > 0) {
                        if (volumeTapsEnabled.get()) {
                            feedVolumeTaps(data, (float) rate);
                        }

                        if ((audioTrack != null) && initialized) {
                            audioTrack.write(data, 0, data.length);
                        }
                    }


                    playLength += (data != null ? data.length : 0);
                    faceBeautyManager.setPlayLength(playLength);


                    if ((audioTrack != null) && initialized) {
                        audioTrack.play();
                    }

                    // Runs until stop() or until ffmpegManager returns null or an empty chunk,
                    // which is treated as the end of the stream.
                    while (!stopRequested) {
                        data = ffmpegManager.playAudioSamples();
                        Log.i("LiveStreamPlayer1", "playAudioSamples ******" );
                        if (data != null && data.length > 0) {
                            if (volumeTapsEnabled.get() && !stopRequested) {
                                feedVolumeTaps(data, (float) rate);
                            }

                            // write audio data chunk.
                            synchronized (LiveStreamPlayer.this) {
                                if ((audioTrack != null) && initialized) {
                                    audioTrack.write(data, 0, data.length);

                                }
                            }

                            // playLength counts PCM bytes delivered, at 176400 bytes per second
                            // for 44100 Hz 16-bit stereo.
                            playLength += data.length;
                            faceBeautyManager.setPlayLength(playLength);
                        } else {
                            LogUtil.w("AudioPlayerFS", "Play music end!");
                            break;
                        }
                    }
                    Log.i("LiveStreamPlayer1", "isFinished = true" );
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Runs after the loop ends or after any caught exception. It releases the decoder,
                // clears presetMode and calls the listener on this playback thread rather than the
                // caller's.
                ffmpegManager.uninitPlayAudio();

                presetMode = false;
                if(completionListener != null){
                    completionListener.onFinished();
                }
            }
        });
        playMusicThread.start();
    }

    private void feedVolumeTaps(byte[] pcmByteBuffer, float playbackRate) {
        if (!presetMode) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(pcmByteBuffer);

            // spectrumAnalyzer exists only once setVolumeTapsEnabled(true) has run. Both callers
            // check volumeTapsEnabled before reaching this method.
            FloatBuffer floatBuffer = spectrumAnalyzer.process(byteBuffer);
            for (int i=0; i<floatBuffer.limit(); ++i) {
                volumeTaps[i] = floatBuffer.get();
            }

            // Set the volume data.
            if (volumeTapsEnabled.get() && !stopRequested) {
                FaceBeautyManager.getInstance().updateVolumeTaps(volumeTaps, floatBuffer.limit());
            }
        } else {
            // Computes the chunk's duration in ms, scales it by rate and divides it into 16.7 ms
            // steps. For example, 4096 bytes at rate 1.0 is 4096 / 176400 * 1000 = 23.2 ms, which
            // gives 1.39 steps.
            float length = pcmByteBuffer.length * 1.f / (44100 * 2 * 2) * 1000 * playbackRate / 16.7f;
            int len = (int) length;
            // The loop compares i against the fractional length, so 1.39 copies slots 0 and 1
            // while len reports 1. Once the index passes the end of presetnSamples, nothing is
            // copied and older values remain.
            for (int i = 0; i < length && (frameOffset+i)<presetnSamples.length; ++i) {
                volumeTaps[i] = presetnSamples[(int) (frameOffset + i)];
            }
            // Adding the fractional length prevents drift: two chunks of 1.39 steps move
            // frameOffset by 2.78, not 2.
            frameOffset += length;
            if (volumeTapsEnabled.get() && !stopRequested) {
                FaceBeautyManager.getInstance().updateVolumeTaps(volumeTaps, len);
            }
        }
    }

    public void setVolumeTapsEnabled(Boolean enable) {
        if (enable) {
            // The analyzer is built once, for 44100 Hz and 2 channels to match the track, and it
            // is kept when taps are disabled.
            if (spectrumAnalyzer == null) {
                spectrumAnalyzer = new AudioProcessor();
                spectrumAnalyzer.configure(44100, 2);
            }
        }
        // enable is a Boolean, so passing null throws on unboxing in the check above.
        volumeTapsEnabled.set(enable);
    }
}
