/*
 * Static, stateless text helpers: readAssetText feeds an asset to readStreamText, either splitter
 * yields a set that parseKeyValues maps by key, and symmetricDifferenceFlags compares two sets.
 */
package com.ss.android.editor.text;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class TextHelper {

    /**
     * Returns null if the asset cannot be opened or read; try-with-resources closes the stream in
     * every case.
     */
    public static String readAssetText(Activity context, String path) {
        String ret = null;
        try (final InputStream is = context.getAssets().open(path)) {
            ret = readStreamText(is);
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * Uses the platform default charset and ends every line with '\n', so "a\r\nb" becomes
     * "a\nb\n"; closing the stream is left to the caller.
     */
    public static String readStreamText(InputStream is) throws IOException {
        final InputStreamReader reader = new InputStreamReader(is);
        final StringBuilder sb = new StringBuilder();
        final BufferedReader br = new BufferedReader(reader);
        String line = br.readLine();
        while (line != null) {
            sb.append(line);
            sb.append('\n');
            line = br.readLine();
        }
        return sb.toString();
    }

    /**
     * Each character of pattern is its own delimiter and empty pieces vanish, so "a,b;;a" with
     * ",;" gives {a, b}.
     */
    public static Set<String> splitToSet(String content, String pattern) {
        Set<String> ret = new HashSet<>();
        StringTokenizer tok = new StringTokenizer(content, pattern);
        while (tok.hasMoreTokens()) {
            ret.add(tok.nextToken());
        }
        return ret;
    }

    public static Set<String> splitKeepingTokens(String regex, String prefix, List<String> tokens) {
        String inner = "";
        for (String token: tokens) {
            if (inner.length() != 0) {
                inner = inner + "|";
            }
            inner = inner + token;
        }
        // Splits only at a prefix that is followed by a token and '=', dropping the prefix but
        // keeping the token: "a=1&b=2&c=3" with "&" and [b] gives {"a=1", "b=2&c=3"}.
        String regexFull = prefix + "(?=(" + inner + ")=)";
        String[] args = regex.split(regexFull);
        return new HashSet<>(Arrays.asList(args));
    }

    public static Map<String, String> parseKeyValues(Set<String> set) {
        Map<String, String> map = new HashMap<>();
        for (String source: set) {
            // Only the first '=' splits, so "k=a=b" maps k to "a=b"; entries without any '=' are
            // skipped.
            final int i = source.indexOf("=");
            if (i != -1) {
                final String key = source.substring(0, i);
                final String value = source.substring(i + 1);
                map.put(key, value);
            }
        }
        return map;
    }

    public static <E> Map<E, Boolean> symmetricDifferenceFlags(Set<E> oldSet, Set<E> newSet) {
        Map<E, Boolean> map = new HashMap<>();
        Set<E> added = new HashSet<>(newSet);
        added.removeAll(oldSet);
        Set<E> removed = new HashSet<>(oldSet);
        removed.removeAll(newSet);
        // added and removed are disjoint, so no put overwrites another: old {a, b} and new {b, c}
        // give {c=true, a=false}.
        for (E element: added) {
            map.put(element, true);
        }
        for (E element: removed) {
            map.put(element, false);
        }
        return map;
    }

}
