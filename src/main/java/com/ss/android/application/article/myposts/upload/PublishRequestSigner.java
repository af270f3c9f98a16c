/*
 * Builds the signed parameter map for a publish status request: an optional item_id in a sorted
 * TreeMap plus a "sign" entry. The sign is the lowercase hex SHA-1 of the secret string, "&", the
 * parameters joined as key=value pairs with "&", another "&", and the secret string again.
 */
package com.ss.android.application.article.myposts.upload;

import android.text.TextUtils;

import com.ss.android.utils.kit.string.StringUtils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class PublishRequestSigner {

    public String itemId;

    public Map<String, Object> buildParams() {
        StringBuilder sb = new StringBuilder();
        // A TreeMap keeps keys sorted, so the signed string has a stable order no matter the
        // insertion order.
        Map<String, Object> params = new TreeMap<>();

        if (!TextUtils.isEmpty(itemId)) {
            params.put("item_id", itemId);
        }

        sb.append("<sign-secret>").append("&")
                .append(StringUtils.join(params, "&", "=")).append("&")
                .append("<sign-secret>");

        // sign is added after the string is built, so it is never part of its own hash.
        params.put("sign", sha1(sb.toString()));

        return params;
    }

    private String sha1(String data) {
        String ret = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes one byte per char, so data.length() matches the byte count; on
            // any exception sha1 returns an empty string.
            md.update(data.getBytes("iso-8859-1"), 0, data.length());
            byte[] sha1hash = md.digest();
            ret = toHex(sha1hash);
        } catch (Exception e) {
        }

        return ret;
    }

    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();

        for (byte b : buffer) {
            // high nibble first, then low nibble
            int digit = (b >>> 4) & 0x0F;
            // Each byte gives two lowercase digits, e.g. 0xA3 gives "a3"; the & 0x0F masks stop
            // sign extension of negative bytes.
            for (int i = 0; i < 2; i++) {
                if (digit >= 0 && digit <= 9) {
                    sb.append((char) ('0' + digit));
                } else {
                    sb.append((char) ('a' + digit - 10));
                }
                digit = b & 0x0F;
            }
        }
        return sb.toString();
    }
}
