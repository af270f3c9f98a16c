/*
 * Reads and writes the system clipboard through manager, which gives null for a null context;
 * copyText sets one plain-text clip and reports whether that worked, and getClipboardTexts returns
 * the text of each item of the current clip.
 */
package com.ss.android.utils.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The system clipboard. */
public class ClipboardUtils {

    private static ClipboardManager manager(Context context) {
        return context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * False when there is no clipboard, the text is null or setting the clip throws.
     */
    public static boolean copyText(Context context, String label, String text) {
        ClipboardManager clipboard = manager(context);
        if (clipboard == null || text == null) {
            return false;
        }
        try {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The texts of the clip on the clipboard; empty when there is none. */
    public static List<String> getClipboardTexts(Context context) {
        List<String> texts = new ArrayList<>();
        ClipboardManager clipboard = manager(context);
        if (clipboard == null) {
            return texts;
        }
        try {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    // coerceToText turns items that hold a uri or intent rather than text into
                    // text; items that still come out empty are skipped, so the list can be
                    // shorter than the item count.
                    CharSequence text = clip.getItemAt(i).coerceToText(context);
                    if (text != null && text.length() > 0) {
                        texts.add(text.toString());
                    }
                }
            }
        } catch (Exception e) {
            // the clipboard can refuse in the background
        }
        return texts;
    }
}
