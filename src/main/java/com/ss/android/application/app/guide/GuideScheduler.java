/*
 * Runs guide tips one after another and keeps a count of shown guides that canShowGuide checks
 * against the maximum from AppCore. enqueue starts a tip at once when none is active: it posts the
 * tip's action to the main handler and, after the tip's duration, clears the current tip and
 * drains the queue. Otherwise enqueue stores the tip, or replaces a queued tip with the same
 * trimmed tag. scheduleQueue posts every queued tip at growing delays, empties the queue, and
 * schedules itself again after the last tip. reset cancels all posted work and clears the queue,
 * the flag and the count.
 */
package com.ss.android.application.app.guide;

import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.utils.kit.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GuideScheduler {
    public final static String TAG = GuideScheduler.class.getSimpleName();

    private static final GuideScheduler INSTANCE = new GuideScheduler();

    /**
     * Limited to maxQueueSize entries through hasQueueRoom; while five tips are queued, enqueue
     * drops every new tip, even one that could start at once.
     */
    private List<GuideTip> queue = Collections.synchronizedList(new LinkedList<GuideTip>());
    private GuideTip currentGuide;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * While false, any tip arriving during an active current tip is queued, even one with the
     * current tag; when true, a tip with the current tag takes over immediately.
     */
    private boolean replaceable = false;
    private long maxQueueSize = 5;

    /**
     * Bound to the looper of the thread that creates the singleton, which need not be the main
     * looper.
     */
    private Handler delayHandler = new Handler(Looper.myLooper());

    private int showCount = 0;

    private GuideScheduler() {

    }

    public static GuideScheduler getInstance() {
        return INSTANCE;
    }

    public void incrementShowCount() {
        showCount = ++showCount;
        Logger.d(TAG, "onGuideShow: " + showCount);
    }

    public void resetShowCount() {
        showCount = 0;
        Logger.d(TAG, "resetGuideShowCount: " + showCount);
    }

    /**
     * With a maximum of 3, counts 0, 1 and 2 allow a guide and 3 refuses until resetShowCount or
     * reset.
     */
    public boolean canShowGuide() {
        Logger.d(TAG,"canShowGuide: " + showCount + " < " + AppCore.getInstance().getMaxGuideShowCount());
        return showCount < AppCore.getInstance().getMaxGuideShowCount();
    }

    public void enqueue(final GuideTip guideTip) {
        if (hasMainHandler() && guideTip != null && hasQueueRoom()) {
            // Queues when a tip is active and either replacement is off or the new tip has a
            // different tag; any other case starts the new tip now.
            if (isCurrentActive() && (!replaceable || !isCurrentGuide(guideTip))) {
                if (!replaceQueued(guideTip)) {
                    queue.add(guideTip);
                }
            } else {
                currentGuide = guideTip;
                long now =nowSeconds();
                // Start times are kept in whole seconds from nowSeconds, while postDelayed below
                // takes getDuration() as milliseconds.
                currentGuide.setStartTime(now);
                Runnable showGuideRunnable = currentGuide.getAction();
                if (showGuideRunnable != null) {
                    mainHandler.post(showGuideRunnable);
                }

                //delay to schedule next queue
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentGuide = null;
                        scheduleQueue();
                    }
                }, guideTip.getDuration());
            }
        }
    }

    public void reset() {
        // Passing null removes every pending runnable and message, including scheduled queue
        // drains, so nothing queued or posted runs afterwards.
        delayHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        currentGuide = null;
        queue.clear();
        replaceable = false;
        resetShowCount();
    }

    /**
     * Keeps the queued tip's place: the new tip is inserted at the old one's index, then the old
     * one is removed, so [A, B(tag x), C] plus a new tip tagged x becomes [A, new, C]. Returning
     * right after the change means the loop never continues over the modified list. A failure is
     * logged and still reported as a replacement.
     */
    private synchronized boolean replaceQueued(final GuideTip guideTip) {
        if (hasQueued() && guideTip != null) {
            for (GuideTip value : queue) {
                if (value != null && value.getTag().trim().equals(guideTip.getTag().trim())) {
                    try {
                        queue.add(queue.indexOf(value), guideTip);
                        queue.remove(value);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    return true;
                }
            }
        }
        return false;
    }


    private boolean isCurrentGuide(GuideTip guideTip) {
        return (currentGuide != null && guideTip != null && currentGuide.getTag().trim().equals(guideTip.getTag().trim()));
    }

    private boolean hasMainHandler() {
        return mainHandler != null;
    }

    /**
     * When called from the delayed runnables, currentGuide was just set to null, so the first tip
     * posts at delay 0. Each later tip is posted at the sum of the previous durations: durations
     * 1000 and 2000 post at 0 and 1000, and the next drain runs at 3000.
     */
    private synchronized void scheduleQueue() {
        if (hasQueued() && hasMainHandler()) {
            long now = nowSeconds();
            long totalDelay = 0;
            if (currentGuide != null) {
                long current = 0;
                if (now > currentGuide.getStartTime()) {
                    current = now - currentGuide.getStartTime();
                }

                if (current > 0) {
                    // The elapsed time counts only while it is shorter than the current tip's
                    // duration; otherwise the offset stays 0.
                    totalDelay = totalDelay + (current < currentGuide.getDuration() ? current : 0);
                }
            }

            // The queue's lock is held while posting and clearing, so an add from another thread
            // cannot land between the two steps and be lost.
            synchronized (queue) {
            for (final GuideTip queued: queue) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long now = nowSeconds();
                        // Each tip becomes currentGuide only when its delay expires, so
                        // isCurrentActive reflects the tip that last started.
                        currentGuide = queued;
                        currentGuide.setStartTime(nowSeconds());
                        Runnable showGuideRunnable = queued.getAction();
                        mainHandler.post(showGuideRunnable);
                    }
                }, totalDelay);
                totalDelay = totalDelay + queued.getDuration();
            }
            queue.clear();
            }

            // Runs after the last posted tip's delay, letting tips queued in the meantime start
            // only after the current batch.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long now = nowSeconds();
                    currentGuide = null;
                    //递归，调度完成后，如果队列中有数据，继续调度
                    scheduleQueue();
                }
            }, totalDelay);
        }
    }

    private long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private boolean hasQueued() {
        return queue != null && queue.size() > 0;
    }

    public boolean hasQueueRoom() {
        return queue != null && queue.size() < maxQueueSize;
    }

    /**
     * Active means a current tip exists and its end time, in seconds, has not passed.
     */
    public boolean isCurrentActive() {
        long now = nowSeconds();
        return currentGuide != null && currentGuide.getEndTime() >= now;
    }
}
