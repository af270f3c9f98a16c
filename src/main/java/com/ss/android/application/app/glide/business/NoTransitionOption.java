package com.ss.android.application.app.glide.business;

import com.bumptech.glide.TransitionOptions;

/**
 * Shows the loaded image at once, without the default cross fade.
 */
public class NoTransitionOption extends TransitionOptions<NoTransitionOption, Object> {
    public NoTransitionOption() {
        dontTransition();
    }
}
