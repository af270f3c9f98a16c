/*
 * Removes entries from a list of cells in place and returns that same list. One method checks only
 * the first entries, position by position, against an id array; the other scans the whole list for
 * dropped articles.
 */
package com.ss.android.application.article.liked;

import com.ss.android.application.article.article.CellRef;

import java.util.ArrayList;
import java.util.List;

public class LikedListUtils {

    /**
     * Returns src untouched if either input is null or empty or src is shorter than ids. Entry i
     * matches when its item id equals ids[i] or it is dropped: ids [5, 7] against items 5, 9
     * removes the first.
     */
    public static List<CellRef> removeByIdsOrDropped(long[] ids, List<CellRef> src) {
        List<CellRef> toRemoves = new ArrayList<>();
        if (
                src == null ||
                        ids == null||
                        src.size() == 0 ||
                        ids.length == 0 ||
                        src.size() < ids.length
                ) {
            //异常情况
            return src;
        } else {
            //当做顺序来做

            for (int i = 0; i < ids.length; i++) {
                CellRef ref = src.get(i);
                if (ref.article != null && (ref.article.mItemId == ids[i] || ref.article.mDropped)) {
                    toRemoves.add(ref);
                }
            }

            src.removeAll(toRemoves);
            return src;
        }
    }

    /**
     * 移除已经下架的
     */
    public static List<CellRef> removeDropped(List<CellRef> src) {
        List<CellRef> toRemoves = new ArrayList<>();
        if (
                src == null ||
                        src.size() == 0
                ) {
            //异常情况
            return src;
        } else {
            for (int i = 0; i < src.size(); i++) {
                CellRef ref = src.get(i);
                if (ref.article != null && ref.article.mDropped) {
                    toRemoves.add(ref);
                }
            }

            src.removeAll(toRemoves);
            return src;
        }
    }
}
