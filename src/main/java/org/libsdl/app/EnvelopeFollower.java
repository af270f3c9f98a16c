/*
 * Smooths a series of levels: the first is taken as is; later ones under the threshold become
 * zero, and the level blends toward each, weighted by attack when rising and release otherwise.
 */
package org.libsdl.app;

public class EnvelopeFollower {
    private final float attack;
    private final float release;
    private final float threshold;

    private float currentLevel;
    private boolean firstSample = true;

    public EnvelopeFollower(float attack, float release, float threshold) {
        this.attack = attack;
        this.release = release;
        this.threshold = threshold;
    }

    public float smooth(float sample) {
        if (firstSample) {
            currentLevel = sample;
            firstSample = false;
        } else {
            if (sample < threshold) sample = 0;

            if (sample > currentLevel) {
                // Weight 0.03, level 0.2, sample 0.5 gives 0.491.
                currentLevel = attack * currentLevel + (1 - attack) * sample;
            } else {
                currentLevel = release * currentLevel + (1 - release) * sample;
            }
        }
        return currentLevel;
    }
}
