/*
 * Wraps one String, text, given in the constructor; a null value is accepted without a check.
 */
package com.ss.android.application.app.event2;

public class StringHolder {
    public String text;

    public StringHolder(String text) {
        this.text = text;
    }
}
