/*
 * Tracks impressions for a view whose window covers two adjacent indexes, keeping one Impression
 * per index. ensureItems grows the list. updateVisibleRange compares the new window with the last
 * one to find indexes that became shown or hidden. The two dispatch methods then resume or pause
 * those Impressions through the ImpressionController. The lifecycle methods gate dispatching
 * through the resumed flag and pause or resume the whole group.
 */
package com.ss.android.framework.impression;

import android.content.Context;
import android.view.View;

import com.ss.android.framework.page.PageLifecycle;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImpressionListAdapter implements ImpressionGroup, PageLifecycle {

    public final ImpressionController tracker;
    public boolean paused;
    public String tag;
    public Context context;
    public int type;
    /**
     * The last dispatched window runs from lastFirstVisible to lastLastVisible and is always one
     * apart after updateVisibleRange. Both start at 0, which updateVisibleRange treats as no
     * window yet.
     */
    public int lastFirstVisible;
    public int lastLastVisible;
    /**
     * Indexes shown by the last update. They are kept after dispatch so isImpressionActive can
     * consult them, and only the next update or onDestroy clears them.
     */
    final List<Integer> visibleIndexes;
    /**
     * Indexes that left the window. They are emptied after a dispatch while resumed; otherwise
     * they stay until the next update clears them.
     */
    final List<Integer> scrapIndexes;
    public final List<Impression> items;
    private EventParams statisticRecorder;
    boolean resumed;

    public ImpressionListAdapter(Context context, String tag, int showType, EventParams statisticRecorder) {
        if (Logger.isDebug()) {
            Logger.i("ImpressionListAdapter", "ImpressionListAdapter :" + tag);
        }
        this.statisticRecorder = statisticRecorder;
        this.context = context;
        this.tag = tag;
        this.type = showType;
        items = new ArrayList<>();
        tracker = ImpressionManager.getInstance().createRecorder(context, showType, tag, statisticRecorder);
        paused = false;
        lastFirstVisible = 0;
        lastLastVisible = 0;
        visibleIndexes = new ArrayList<>();
        scrapIndexes = new ArrayList<>();
        resumed = true;
    }

    /**
     * Active means the position is in the last recorded range or the current visible list,
     * whether or not the page is resumed.
     */
    @Override
    public boolean isImpressionActive(int position, Impression impression) {
        return (position >= lastFirstVisible && position <= lastLastVisible) || visibleIndexes.contains(position);
    }

    @Override
    public boolean canResume() {
        return resumed;
    }

    @Override
    public List<Impression> getImpressions() {
        return items;
    }

    /**
     * Appends Impressions keyed by their index as a string until the list holds cnt items. When
     * the list was empty, index 0 is marked visible and dispatched at once. A cnt that is not
     * above the current size changes nothing.
     */
    public void ensureItems(int cnt, int type, View view) {
        if (cnt > 0) {
            int s = items.size();
            if (s < cnt) {
                for (int i = s; i < cnt; i++) {
                    Impression item = new Impression();
                    item.setImpression(type, String.valueOf(i));
                    items.add(item);
                }
                if (s == 0) {
                    visibleIndexes.add(0);
                    dispatchVisibleImpressions();
                }
            }
        }
    }

    public void updateVisibleRange(int firstVisible) {
        // Skips negative input and a repeat of the current window. The second check lets the first
        // call with 0 through, since both bounds still equal 0 then.
        if (firstVisible < 0 || ( firstVisible == lastFirstVisible && lastLastVisible != lastFirstVisible)) {
            return;
        }
        visibleIndexes.clear();
        scrapIndexes.clear();
        int lastVisible = firstVisible + 1;
        // Scrolling back: for window 5,6 and firstVisible 4, index 4 shows and 6 hides; for
        // firstVisible 2, indexes 2 and 3 show and 6 and 5 hide.
        if (firstVisible < lastFirstVisible) {
            visibleIndexes.add(firstVisible);
            scrapIndexes.add(lastLastVisible);
            if (lastVisible < lastFirstVisible) {
                visibleIndexes.add(lastVisible);
                scrapIndexes.add(lastFirstVisible);
            }
        } else if (firstVisible > lastFirstVisible) {
            visibleIndexes.add(lastVisible);
            scrapIndexes.add(lastFirstVisible);
            if (firstVisible > lastLastVisible) {
                visibleIndexes.add(firstVisible);
                scrapIndexes.add(lastLastVisible);
            }
        } else {
            visibleIndexes.add(firstVisible);
            visibleIndexes.add(firstVisible + 1);
        }
        dispatchVisibleImpressions();
        dispatchScrapImpressions();
        lastFirstVisible = firstVisible;
        lastLastVisible = firstVisible + 1;
    }

    private void dispatchVisibleImpressions() {
        if (!resumed) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.i("ImpressionListAdapter", "getView : " + visibleIndexes.toString());
        }
        if (!visibleIndexes.isEmpty()) {
            for (int i = 0; i < visibleIndexes.size(); i++) {
                int visibleIdx = visibleIndexes.get(i);
                if (visibleIdx >= 0 && visibleIdx < items.size()) {
                    Impression impression = items.get(visibleIdx);
                    if (impression == null) {
                        continue;
                    }
                    // Indexes outside the items list are ignored, and Impressions that already
                    // report active are not resumed again.
                    if (!impression.isActive()) {
                        tracker.resumeImpression(items.get(visibleIdx));
                    }
                }
            }
        }
    }

    private void dispatchScrapImpressions() {
        if (!resumed) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.i("ImpressionListAdapter", "onMovedToScrapHeap : " + scrapIndexes.toString());
        }
        if (!scrapIndexes.isEmpty()) {
            for (int i = 0; i < scrapIndexes.size(); i++) {
                int scrapIdx = scrapIndexes.get(i);
                if (scrapIdx >= 0 && scrapIdx < items.size()) {
                    Impression impression = items.get(scrapIdx);
                    if (impression == null) {
                        continue;
                    }
                    // Only active Impressions are paused. The list is then emptied so a later call
                    // does not pause them a second time.
                    if (impression.isActive()) {
                        tracker.pauseImpression(items.get(scrapIdx));
                    }
                }
            }
            scrapIndexes.clear();
        }
    }

    @Override
    public void onResume() {
        if (Logger.isDebug()) {
            Logger.i("ImpressionListAdapter", "onResume :" + tag);
        }
        resumed = true;
        if (tracker != null) {
            tracker.resumeGroup(this);
            paused = false;
        }
    }

    @Override
    public void onPause() {
        if (Logger.isDebug()) {
            Logger.i("ImpressionListAdapter", "onPause :" + tag);
        }
        resumed = false;
        // paused keeps repeated onPause calls from pausing the group more than once. onStop only
        // clears resumed and does not pause the group.
        if (!paused && tracker != null) {
            tracker.pauseGroup(this);
            paused = true;
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * Drops all Impressions and both index lists, so later dispatches find every index out of
     * range. The window bounds are left as they were.
     */
    @Override
    public void onDestroy() {
        resumed = false;
        visibleIndexes.clear();
        scrapIndexes.clear();
        items.clear();
    }

    @Override
    public void onStop() {
        resumed = false;
    }

    @Override
    public void onCreate() {

    }
}
