package org.libsdl.app;

/**
 * A two-pole resonant low- or high-pass filter for one channel. Feed samples with update and read
 * the filtered sample with getValue. resonance runs from sqrt(2) (no peak) down to 0.1 (strong
 * peak at the cut-off frequency).
 */
public class FlipAudioFilter {
    public enum PassType {
        Lowpass,
        Highpass
    }

    private final float a1;
    private final float a2;
    private final float a3;
    private final float b1;
    private final float b2;

    private final float[] inputHistory = new float[2];
    private final float[] outputHistory = new float[3];

    public FlipAudioFilter(float frequency, int sampleRate, PassType passType, float resonance) {
        float c;
        if (passType == PassType.Lowpass) {
            c = 1.0f / (float) Math.tan(Math.PI * frequency / sampleRate);
            a1 = 1.0f / (1.0f + resonance * c + c * c);
            a2 = 2f * a1;
            a3 = a1;
            b1 = 2.0f * (1.0f - c * c) * a1;
            b2 = (1.0f - resonance * c + c * c) * a1;
        } else {
            c = (float) Math.tan(Math.PI * frequency / sampleRate);
            a1 = 1.0f / (1.0f + resonance * c + c * c);
            a2 = -2f * a1;
            a3 = a1;
            b1 = 2.0f * (c * c - 1.0f) * a1;
            b2 = (1.0f - resonance * c + c * c) * a1;
        }
    }

    public void update(float newInput) {
        float newOutput = a1 * newInput + a2 * inputHistory[0] + a3 * inputHistory[1]
                - b1 * outputHistory[0] - b2 * outputHistory[1];

        inputHistory[1] = inputHistory[0];
        inputHistory[0] = newInput;

        outputHistory[2] = outputHistory[1];
        outputHistory[1] = outputHistory[0];
        outputHistory[0] = newOutput;
    }

    public float getValue() {
        return outputHistory[0];
    }
}
