/*
 * Arbitrates which guides may be on screen at once. show passes a guide through checkShowable,
 * then either calls its show and records it as shown, or parks it on a pending list. hide calls
 * the guide's hide, drops it from the shown list and retries every pending guide. A guide is
 * showable when it is already shown, or when it neither overlaps the rectangle of any shown guide
 * nor shares its position. Both lists match guides through BaseGuide.equals, that is, by name.
 */
package com.ss.android.application.app.guide;

import android.graphics.Rect;
import android.util.Log;

import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GuideManager implements PageDelegate {
    /**
     * Guides refused by show, kept in arrival order with no two equal by name; retried on each
     * markHidden.
     */
    List<BaseGuide> pendingGuides = Collections.synchronizedList(new ArrayList<BaseGuide>());
    /**
     * Guides currently counted as on screen; canShow tests a candidate against each of them.
     */
    List<BaseGuide> shownGuides = Collections.synchronizedList(new ArrayList<BaseGuide>());


    private static GuideManager instance = new GuideManager();
    public static GuideManager getInstance() {
        return instance;
    }

    /**
     * Null and name-equal duplicates are ignored, so one entry stands for each guide name.
     */
    public void markShown(BaseGuide guide) {
        Log.d("GuideTag", "onGuideShow()  guide = " + guide);
        if (guide != null) {
            if (!shownGuides.contains(guide)) {
                shownGuides.add(guide);
            }
        }
    }

    /**
     * Removal goes by equals, so it drops the entry with the same name even when it is a different
     * instance.
     */
    public void markHidden(BaseGuide guide) {
        Log.d("GuideTag", "onGuideHide()  guide = " + guide);
        if (guide != null) {
            shownGuides.remove(guide);
            showPending();
        }
    }

    /**
     * Each pending guide is checked against the shown list as that list grows, so of two pending
     * guides that overlap each other only the first one is shown. Removing through the iterator
     * keeps the loop valid while entries are dropped.
     */
    private void showPending() {
        Log.d("GuideTag", "postFromPending()  pendingSize = " + pendingGuides.size());
        if (pendingGuides != null && pendingGuides.size() > 0) {
            Iterator it = pendingGuides.iterator();
            while (it.hasNext()) {
                BaseGuide guideHidden = (BaseGuide) it.next();
                if (checkShowable(guideHidden)) {
                    guideHidden.show();
                    markShown(guideHidden);
                    it.remove();
                    Logger.d("GuideTag", "pendingSize = " + pendingGuides.size());
                }
            }
        }
    }

    /**
     * Stops at the first shown guide that blocks. For example, with a shown BottomTabGuide, any
     * candidate passing BottomTabTip is refused even if both rectangles are null. A null rectangle
     * on either side skips only the overlap test.
     */
    public boolean canShow(Rect r, BaseGuide.GuidePosition guidePostion) {
        Log.d("GuideTag", "canShow()  guide = " + r + "     guidePosition = " + guidePostion);
        boolean showable = true;
        Rect guideItemRect = r;
        for (BaseGuide item : shownGuides) {
            Rect showingItemRect = item.getRect();
            BaseGuide.GuidePosition showingItemPosition = item.getPosition();
            Log.d("GuideTag", "showingItemRect = " + showingItemRect + "      guideItemRect = " + guideItemRect);
            // Rect.intersects treats shared edges as no overlap: a shown rect (0,0,100,50) and a
            // candidate (0,50,100,100) do not block each other.
            if (showingItemRect != null && guideItemRect != null && Rect.intersects(showingItemRect, guideItemRect)) {
                showable = false;
                break;
            }
            if (showingItemPosition != null && showingItemPosition == guidePostion) {
                showable = false;
                break;
            }
        }
        Log.d("GuideTag", "result = " + showable);

        return showable;
    }


    public boolean checkShowable(BaseGuide guide) {
        boolean ret = true;
        // A null guide is not showable, so show(null) reaches addToPending, which ignores it and
        // returns false.
        if (guide != null) {
            for (BaseGuide item : shownGuides) {
                // An equal guide already shown counts as showable, so show(guide) calls guide.show()
                // again but markShown adds no duplicate.
                if (guide.equals(item)) {
                    // an equal guide is already showing
                    Log.d("GuideTag", "the same one guide show，guide = " + guide.getRect());
                    return true;
                }
            }
            ret = canShow(guide.getRect(), guide.getPosition());
        } else {
            ret = false;
        }
        return ret;
    }

    void addToPending(BaseGuide guide) {
        Log.d("GuideTag", "before addToPendingList()  pendingSize = " + pendingGuides.size());
        if (guide != null && !pendingGuides.contains(guide)) {
            pendingGuides.add(guide);
            Log.d("GuideTag", "after addToPendingList()  pendingSize = " + pendingGuides.size());
        }
    }

    /**
     * True means the guide passed the check and was recorded as shown; false means it now waits on
     * the pending list.
     */
    public boolean show(BaseGuide guide) {
        Log.d("GuideTag", "show()    guide = " + guide);
        boolean ret = false;
        if (checkShowable(guide)) {
            guide.show();
            markShown(guide);
            ret = true;
        } else {
            ret = false;
            addToPending(guide);
        }
        return ret;
    }

    public boolean hide(BaseGuide guideItem) {
        Log.d("GuideTag", "hide()    guide = " + guideItem);
        boolean remove = false;
        if (guideItem == null) {
            return false;
        } else {
            // The guide's own hide runs first, then markHidden retries pending guides at once,
            // without waiting for any hide animation.
            guideItem.hide();
            markHidden(guideItem);
            remove = true;
        }
        return remove;
    }
}
