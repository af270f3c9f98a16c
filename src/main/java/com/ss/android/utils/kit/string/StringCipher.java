package com.ss.android.utils.kit.string;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Wraps a secret (a password) for a request body so that it is not sent as typed: the Base64 of
 * its UTF-8 bytes, without line breaks. The login servers read it back the same way.
 */
public class StringCipher {

    public static String encrypt(Context context, String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
