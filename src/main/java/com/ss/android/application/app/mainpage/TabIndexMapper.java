/*
 * Maps a tab name to its fixed tab index, returning -1 for an empty, null or unknown name.
 */
package com.ss.android.application.app.mainpage;

import android.text.TextUtils;

public class TabIndexMapper {
    public static int indexOfTab(String tab) {
        int index = -1;
        if(TextUtils.isEmpty(tab)) {
            index = -1;
        } else {
            // Matching is exact and case-sensitive, so "video" gives -1. No name maps to 8;
            // "Fantasy" maps to 9.
            switch(tab) {
                case "General":
                    index = 0;
                    break;
                case "Video":
                    index = 1;
                    break;
                case "Subscribe":
                    index = 2;
                    break;
                case "Me":
                    index = 3;
                    break;
                case "Gif":
                    index = 4;
                    break;
                case "Local":
                    index = 5;
                    break;
                case "Funny":
                    index = 6;
                    break;
                case "Stories":
                    index = 7;
                    break;
                case "Fantasy":
                    index = 9;
                    break;
            }
        }

        return index;
    }
}
