package org.libsdl.app;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;

/**
 * Process left and right audio channels to a set of volume levels.
 * Levels are capped at 0.9 and smoothed by an envelope follower.
 */
public class AudioProcessor {
    private static boolean dumpEnabled = false;
    private FlipAudioFilter lowpassFilter;
    private EnvelopeFollower envelopeFilter;

    /**
     * The number of audio frames that should produce one volume value
     */
    private int samplesPerFrame;

    //src
    private ByteBuffer inputBuffer = ByteBuffer.allocate(1024 * 128);
    private int channelCount;

    //dest
    FloatBuffer outputBuffer = FloatBuffer.allocate(64);

    //tmp
    ByteBuffer mixBuffer = ByteBuffer.allocate(1024 * 256).order(ByteOrder.LITTLE_ENDIAN);
    ShortBuffer mixShortBuffer = mixBuffer.asShortBuffer();

    //Debug output channel
    private FileChannel dumpChannel = null;
    private ByteBuffer dumpBuffer;

    public AudioProcessor() {
        if (dumpEnabled) {
            try {
                dumpChannel = new FileOutputStream("/sdcard/volume.pcm").getChannel();
                dumpBuffer = ByteBuffer.allocate(1024 * 128);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dumpEnabled = false;
            }
        }
    }

    /**
     * Sets the input sample rate and channel count; one volume value is
     * produced for every 1/60 s of audio.
     */
    public void configure(int audioSampleRate, int channelCount) {
        // One volume value per 1/60 s of audio. For example, 44100 Hz gives 735 frames per value.
        this.samplesPerFrame = audioSampleRate / 60;

        this.channelCount = channelCount;

        // Low-pass at 120 Hz, so the levels follow the low-frequency content of the mix.
        lowpassFilter = new FlipAudioFilter(120f, audioSampleRate, FlipAudioFilter.PassType.Lowpass, 0.1f);
        // Attack 0.03 makes the level rise quickly, release 0.65 makes it fall slowly, and levels
        // under 0.3 count as silence.
        envelopeFilter = new EnvelopeFollower(0.03f, 0.65f, 0.3f);
    }

    /**
     * Read in the audio byte stream, process it to volumes and return a reference to the volumes,
     * one for each block of samplesPerFrame stereo frames.
     * <p/>
     * Samples that do not fill a whole block are kept for the next call.
     * <p/>
     * Note the volumes are of only the audio processed in this pass, and it is only valid until
     * the next call to process is made.
     */
    public FloatBuffer process(ByteBuffer byteBuffer) {
        // Anything other than stereo is converted first, so the loop below can always read
        // interleaved left/right 16-bit pairs.
        if (channelCount != 2) {
            ByteBuffer converted = convertToStereo(byteBuffer, byteBuffer.remaining());
            inputBuffer.put(converted);
        } else {
            inputBuffer.put(byteBuffer);
        }
        // Reading starts at 0, so bytes left over from the previous call come before the new
        // input.
        inputBuffer.flip();

        ShortBuffer inputShortBuffer = inputBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();

        // Two shorts make one stereo frame. For example, 4000 bytes is 2000 shorts, which is 1000
        // frames; at 735 frames per block that gives 1 block.
        int frames = (inputShortBuffer.remaining() >> 1) / samplesPerFrame;
        // Each stereo frame is 4 bytes. In the example, 4000 - 735 * 4 leaves 1060 bytes for the
        // next call.
        int remaining = inputBuffer.remaining() - frames * samplesPerFrame * 4;

        outputBuffer.clear();
        int position = 0;
        float mixEnergy = 0;
        for (int i = 0; i < frames; i++) {
            for (int j = 0; j < samplesPerFrame; j++) {
                // Scales the 16-bit samples to the range -1 to 1.
                float l = ((float) inputShortBuffer.get(position++)) / 32768f;
                float r = ((float) inputShortBuffer.get(position++)) / 32768f;
                float mix = ((l + r) / 2f);

                lowpassFilter.update(mix);
                float sample = lowpassFilter.getValue();
                if (dumpEnabled) dumpSample(sample);

                mixEnergy += sample * sample;
            }

            // This is the RMS of the block capped at 0.9. For example, an RMS of 0.95 gives
            // 0.9.
            float volume = (float) Math.min(Math.sqrt(mixEnergy / samplesPerFrame), 0.9f);
            volume = envelopeFilter.smooth(volume);

            outputBuffer.put(volume);
            // the smoothed level seeds the energy sum of the next block
            mixEnergy = volume;
        }

        // Writes out the samples dumped during this pass and resets the dump buffer for the next
        // one.
        if (dumpEnabled) {
            try {
                dumpBuffer.flip();
                dumpChannel.write(dumpBuffer);
                dumpBuffer.position(0);
                dumpBuffer.limit(dumpBuffer.capacity());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Moves the unfinished partial block to the front of the array so the next call continues
        // it.
        System.arraycopy(inputBuffer.array(), frames * samplesPerFrame * 4, inputBuffer.array(), 0, remaining);
        // New input is appended after the kept bytes. The limit goes back to full capacity because
        // the flip above had shrunk it.
        inputBuffer.position(remaining);
        inputBuffer.limit(1024 * 128);

        // Flipping lets the caller read exactly the volumes written in this pass.
        outputBuffer.flip();
        return outputBuffer;
    }

    private void dumpSample(float sample) {
        // Clamps to the 16-bit range, then writes the low byte first, giving little-endian PCM.
        int amp = (int) (sample * 32768.0f);
        if (amp > 32767)
            amp = 32767;
        else if (amp < -32768)
            amp = -32768;
        dumpBuffer.put((byte) amp);
        dumpBuffer.put((byte) (amp >> 8));
    }

    /**
     * Convert mono or 5.1 audio to interleaved stereo.
     */
    private ByteBuffer convertToStereo(ByteBuffer buffer, int bufferSize) {
        // The one mix buffer is reused on every call, so the returned data is valid only until the
        // next conversion.
        mixBuffer.clear();

        if (channelCount == 1) {
            // Each 2-byte mono sample is copied to both the left and the right channel.
            for (int i = 0; i < bufferSize; i += 2) {
                byte a = buffer.get();
                byte b = buffer.get();

                mixBuffer.put(a);
                mixBuffer.put(b);
                mixBuffer.put(a);
                mixBuffer.put(b);
            }

            mixBuffer.flip();
            return mixBuffer;
        } else if (channelCount == 6) {
            ShortBuffer shortBuffer = buffer.asShortBuffer();
            int limit = shortBuffer.limit();
            mixShortBuffer.clear();

            // Each 6-short frame is read as L, R, C, index 3, SL, SR. Index 3 is not used.
            for (int i = 0; i < limit; i += 6) {
                //left + sqrt(0.5) * center + sqrt(0.5) * surround left
                int mixLeft = (int) (shortBuffer.get(i) + 0.7071 * (shortBuffer.get(i + 2) + shortBuffer.get(i + 4)));
                //right + sqrt(0.5) * center + sqrt(0.5) * surround right
                int mixRight = (int) (shortBuffer.get(i + 1) + 0.7071 * (shortBuffer.get(i + 2) + shortBuffer.get(i + 5)));

                // The mix can leave the 16-bit range. For example, 30000 + 0.7071 * (20000 +
                // 20000) = 58284, which is clamped to 32767.
                if (mixLeft > Short.MAX_VALUE) mixLeft = Short.MAX_VALUE;
                else if (mixLeft < Short.MIN_VALUE) mixLeft = Short.MIN_VALUE;

                if (mixRight > Short.MAX_VALUE) mixRight = Short.MAX_VALUE;
                else if (mixRight < Short.MIN_VALUE) mixRight = Short.MIN_VALUE;

                mixShortBuffer.put((short) mixLeft);
                mixShortBuffer.put((short) mixRight);
            }
            // Writes through the short view do not move the byte buffer's position, so the limit
            // is set in bytes as shorts times two.
            mixBuffer.limit(mixShortBuffer.position() * 2);
        } else {
            // Only 1, 2 and 6 channels are handled.
            throw new AssertionError("No of audio channels not supported: " + channelCount);
        }

        return mixBuffer;
    }
}
