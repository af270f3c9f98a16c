package com.ss.android.application.app.mine.font;

import com.ss.android.application.app.mine.FontSizeSettings;

/**
 * The text size was chosen: index is the chosen size. Subscribers of FontSizeSettings.ChangeEvent
 * receive it too.
 */
public class FontSizeEvent extends FontSizeSettings.ChangeEvent {
    public final int index;

    public FontSizeEvent(boolean sizeChanged, int index) {
        super(sizeChanged);
        this.index = index;
    }
}
