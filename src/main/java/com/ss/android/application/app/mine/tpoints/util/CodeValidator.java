package com.ss.android.application.app.mine.tpoints.util;

import com.ss.android.utils.kit.string.StringUtils;

public class CodeValidator {

    /**
     * Check the code format:
     * - length: 13
     * - characters allowed: 0-9 && A-Z && a-z
     *
     */
    public static boolean isWellFormed(String code) {
        if (StringUtils.isEmpty(code) || code.length() != 13) {
            return false;
        }

        // The length check above runs first, so the pattern only ever sees exactly 13 characters.
        if (!code.matches("^[A-Za-z0-9]+$")) {
            return false;
        }

        return true;
    }

    /**
     * Convert an Base62 encoded string to decimal
     *
     * @param code base62 encoded string
     *
     * @return decimal value
     */
    public static int decodeBase62(String code) {
        int decimal = 0;
        if (!code.matches("^[A-Za-z0-9]+$") && code.length() != 2) {
            return decimal;
        }

        char[] c = code.toCharArray();
        // Reads right to left, so the last character is the 62^0 digit; e.g. "1a" gives 1*62 + 10
        // = 72.
        for (int i = c.length - 1, k = 0; i > -1 && i < c.length; i--, k++) {
            int v = 0;
            // Digit values: '0'-'9' map to 0-9, 'a'-'z' to 10-35, and 'A'-'Z' to 36-61.
            if ('0' < c[i] && c[i] < '9' || c[i] == '0' || c[i] == '9') {
                v = c[i] - '0';
            } else if ('a' < c[i] && c[i] < 'z' || c[i] == 'a' || c[i] == 'z') {
                v = c[i] + 10 - 'a';
            } else if ('A' < c[i] && c[i] < 'Z' || c[i] == 'A' || c[i] == 'Z') {
                v = c[i] + 36 - 'A';
            }

            decimal += v * (int) Math.pow(62, k);
        }

        return decimal;
    }

    /**
     * Check the code is valid or not
     * Valid code is one that is well-formed
     * and whose decodeBase62(last 2 characters) == sum(first 11 characters) and is not 0
     */
    public static boolean isValidCode(String code) {
        if (!isWellFormed(code)) {
            return false;
        }

        String first11 = code.substring(0, 11);
        String lastTwo = code.substring(11, code.length());

        char[] c = first11.toCharArray();
        int sum = 0;
        for (int i = 0; i < c.length; i++) {
            // Adds character codes, not base62 values, so the sum runs from 528 (eleven '0') to
            // 1342 (eleven 'z').
            sum += c[i];
        }
        int last2decimal = decodeBase62(lastTwo);

        // Zero is rejected even when it matches the sum.
        return (sum == last2decimal) && (last2decimal != 0);
    }
}
