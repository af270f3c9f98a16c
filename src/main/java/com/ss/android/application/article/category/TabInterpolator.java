package com.ss.android.application.article.category;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * accelerate drives the trailing edge and decelerate the leading edge of the moving indicator.
 */
public abstract class TabInterpolator {
    public static final TabInterpolator ACCELERATE_DECELERATE = new AccelerateTabInterpolator();
    public static final TabInterpolator LINEAR = new LinearTabInterpolator();

    public abstract float accelerate(float value);

    public abstract float decelerate(float value);

    /**
     * Returns a scale value to be applied to the indicator height.
     * <p>
     * The default implementation returns {@code 1} (i.e. no scale), but
     * overriding classes can use this to warp the animation as they see fit.
     *
     * @param value A fraction value between {@code 0.0} and {@code 1.0} which represents the
     *              interpolation value.
     * @return A value which the indicator height will be multiplied by. A value
     * smaller than {@code 1} will result is smaller interpolating indicators, while
     * a value larger than {@code 1} will result in larger indicators.
     */
    public float getScale(float value) {
        return 1f;
    }

    /**
     * Only ids 0 and 1 are valid. The two instances returned are shared.
     */
    public static TabInterpolator forId(int id) {
        switch (id) {
            case 0:
                return ACCELERATE_DECELERATE;
            case 1:
                return LINEAR;
            default:
                throw new IllegalArgumentException("Unknown id: " + id);
        }
    }

    /**
     * Both edges move evenly, and getScale stays 1, so the indicator keeps its thickness.
     */
    public static class LinearTabInterpolator extends TabInterpolator {

        @Override
        public float accelerate(float value) {
            return value;
        }

        @Override
        public float decelerate(float value) {
            return value;
        }
    }

    public static class AccelerateTabInterpolator extends TabInterpolator {

        private final Interpolator accelerator;
        private final Interpolator decelerator;

        public AccelerateTabInterpolator() {
            this(3.f);
        }

        /**
         * Create an interpolator with the given interpolation factor.
         *
         * @param factor Factor used to calculate the acceleration.
         */
        public AccelerateTabInterpolator(float factor) {
            // With factor 3, accelerate is value^6 and decelerate is 1 - (1 - value)^6. Both run
            // from 0 to 1.
            accelerator = new AccelerateInterpolator(factor);
            decelerator = new DecelerateInterpolator(factor);
        }

        @Override
        public float accelerate(float value) {
            return accelerator.getInterpolation(value);
        }

        @Override
        public float decelerate(float value) {
            return decelerator.getInterpolation(value);
        }

        @Override
        public float getScale(float value) {
            // The scale is 1 at both ends and smaller in between, while decelerate runs ahead of
            // accelerate. Example: value 0.5 with factor 3 gives 1 / 1.97, about 0.51.
            return 1f / (1f - accelerate(value) + decelerate(value));
        }
    }


}
