package com.ss.android.utils.callback;

/** {@link CallbackWrapper} under the name some callers use. */
public class CallbackAdapter extends CallbackWrapper {
}
