package com.bytedance.retrofit2.body;

import java.io.UnsupportedEncodingException;

/**
 * A string sent as UTF-8 plain text.
 */
public class TypedString extends TypedByteArray {

    public TypedString(String string) {
        super("text/plain; charset=UTF-8", convertToBytes(string));
    }

    private static byte[] convertToBytes(String string) {
        try {
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        try {
            return "TypedString[" + new String(getBytes(), "UTF-8") + "]";
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("Must be able to decode UTF-8");
        }
    }
}
