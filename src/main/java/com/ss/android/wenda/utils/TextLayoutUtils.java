/*
 * Measures text for truncated display. createStaticLayout builds a StaticLayout matching a
 * TextView's paint and line spacing. countTrailingCharsToTrim finds how many trailing characters
 * of a range to drop so an ellipsis fits.
 */
package com.ss.android.wenda.utils;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

public class TextLayoutUtils {
    private static final String lineSeparator = System.getProperty("line.separator", "\n");

    public static StaticLayout createStaticLayout(CharSequence text,
                                                  TextView textView, int maxWidth) {

        // getLineSpacingMultiplier and getLineSpacingExtra exist only from Jelly Bean. Older
        // devices get multiplier 1 and extra 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new StaticLayout(text, textView.getPaint(), maxWidth, Layout.Alignment.ALIGN_NORMAL,
                                    textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), true);
        } else {
            return new StaticLayout(text, textView.getPaint(), maxWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        }
    }

    /**
     * Returns how many characters to cut from the end of buffer[tmpStart, tmpEnd) so the ellipsis
     * fits in max(range width, trimWidth). An empty ellipsis or an empty range gives 0, and a null
     * paint gives the ellipsis length.
     */
    public static int countTrailingCharsToTrim(final TextPaint paint, CharSequence ellipsis, CharSequence buffer, int tmpStart, int tmpEnd, int trimWidth) {
        int trimCount = 0;
        if (!TextUtils.isEmpty(ellipsis)) {  // 如果省略符为空的话，不做任何处理
            if (paint == null) {             // 如果传入的paint为空则返回省略符的长度
                trimCount = ellipsis.length();
            } else {
                if (tmpStart < 0) {          // 如果startIndex < 0 则设为0
                    Log.w("TextViewUtils", "start Index is less than 0");
                    tmpStart = 0;
                }
                if (tmpEnd > buffer.length()) { //如果endIndex > 字符串长度，那么设为字符串长度
                    Log.w("TextViewUtils", "end Index is more than length");
                    tmpEnd = buffer.length();
                }
                if (tmpEnd <= tmpStart) {
                    Log.w("TextViewUtils", "end Index is less than or equal to startIndex");
                } else {
                    float ellipsisWidth = Layout.getDesiredWidth(ellipsis, paint);                      //所有省略符的宽度
                    float midSpace = Layout.getDesiredWidth(buffer, tmpStart, tmpEnd, paint);          //Range中文本的宽度
                    float spaceNeeded = Math.max(midSpace, trimWidth);                                  //计算出需要最小空间
                    // When the ellipsis alone fills the space, the whole range is trimmed.
                    if (ellipsisWidth >= spaceNeeded) {
                        Log.w("TextViewUtils", "spaceNeeded is more than all Space");
                        return tmpEnd - tmpStart;
                    }
                    // Example: trimWidth 100, range width 90, so 10 px is free. A 24 px ellipsis
                    // needs characters removed until the remaining text is at most 76 px wide.
                    float availableSpace = spaceNeeded - midSpace;          //计算Start与End中可用的宽度
                    CharSequence text = buffer.subSequence(tmpStart, tmpEnd);//获取到当前的文本
                    int endIndex = tmpEnd;
                    // A trailing line separator is dropped before measuring, so it is always
                    // included in the trim count.
                    if (text.toString().endsWith(lineSeparator)) {
                        endIndex -= lineSeparator.length();
                    }
                    // 逐字缩短文本，直到可用宽度足以放下省略符
                    while (availableSpace < ellipsisWidth && --endIndex > tmpStart && endIndex < buffer.length()) {
                        availableSpace = spaceNeeded - Layout.getDesiredWidth(buffer, tmpStart, endIndex, paint);
                    }
                    return tmpEnd - endIndex;
                }
            }
        }
        return trimCount;
    }
}
