/*
 * A single background thread drains the queue it shares with its producers: it waits on that
 * list's monitor, takes one entry at a time and does the network work outside the lock, so
 * producers are never blocked by a send. Producers add entries and notify the queue, and they stop
 * the thread by setting the shared shuttingDown flag. The setters only replace volatile fields
 * that the thread reads on its next batch. In the batch path a stored row is deleted only after
 * the server accepts the post that carried it, so a failed post leaves everything for the next
 * attempt.
 */
package com.ss.android.framework.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.framework.impression.ImpressionItem;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The thread that sends the log. It works through the event queue: an event entry is sent at
 * once on its own; a session change, a resumed session or a flush request sends what the
 * EventStore holds (launch of the current session, terminate of ended sessions with their pages
 * and impressions, stored events and misc logs) in batches, and deletes what the server took.
 * With nothing queued it wakes every session-time interval and sends what is stored.
 */
public class LogReaper extends Thread {
    /**
     * Batch caps: a batch takes at most 200 stored events and 50 misc logs, and a full batch of
     * either means another batch follows at once.
     */
    private static final String TAG = "LogReaper";
    private static final int MAX_EVENTS_PER_BATCH = 200;
    private static final int MAX_MISC_PER_BATCH = 50;
    private static final long DEFAULT_SESSION_TIME_SECONDS = 60;

    private final Context context;
    /**
     * Shared with the producers; its monitor is both the lock and the wake-up signal for the wait
     * in run.
     */
    private final LinkedList<QueueEntry> queue;
    /**
     * Shared stop flag, checked before each wait, after each wake-up and before each batch.
     */
    private final AtomicBoolean shuttingDown;
    private final AppLog.SessionObserver sessionObserver;
    private volatile JSONObject commonInfo;
    private volatile JSONObject serverTime;
    private volatile Session currentSession;
    private volatile long sessionTimeMillis = DEFAULT_SESSION_TIME_SECONDS * 1000;
    private volatile int reportInterval;
    /**
     * Set by sendStored: true after a batch that hit a cap, false once the store is found empty.
     */
    private volatile boolean busy;
    /**
     * Set when a session update brings a new current session; a batch whose only content is a
     * launch is sent just while this is set, and a successful post clears it.
     */
    private volatile boolean launchPending;

    public LogReaper(Context context, JSONObject commonInfo, LinkedList<QueueEntry> queue, AtomicBoolean shuttingDown,
                     AppLog.SessionObserver sessionObserver, Session currentSession) {
        super("LogReaper");
        this.context = context;
        this.commonInfo = commonInfo;
        this.queue = queue;
        this.shuttingDown = shuttingDown;
        this.sessionObserver = sessionObserver;
        this.currentSession = currentSession;
    }

    /** The interval (seconds) at which stored events are sent while nothing else happens. */
    public void setSessionTime(long seconds) {
        // Zero or negative values are ignored; for example, 30 gives a 30,000 ms wait at the next
        // idle wait, not the one already in progress.
        if (seconds > 0) {
            sessionTimeMillis = seconds * 1000;
        }
    }

    /** With a value above 0 a new session's launch is sent as soon as the session starts. */
    public void setReportInterval(int value) {
        reportInterval = value;
    }

    public void updateCommonInfo(JSONObject info) {
        if (info != null) {
            commonInfo = info;
        }
    }

    public void setServerTime(JSONObject json) {
        serverTime = json;
    }

    /** True while more is stored than one batch took. */
    public boolean isBusy() {
        return busy;
    }

    /** Keeps a crash in the store (the process is about to end); it goes with the next batch. */
    public void reportCrash(JSONObject info) {
        // The session row id is 0 when there is no current session; info must not be null, because
        // it is turned into text here.
        Session session = currentSession;
        EventStore.getInstance(context).saveMiscLog(session != null ? session.id : 0, "crash", info.toString());
    }

    @Override
    public void run() {
        while (!shuttingDown.get()) {
            QueueEntry entry;
            synchronized (queue) {
                // The thread waits only on an empty queue, so queued entries are handled back to
                // back; the wait ends on a notify or after sessionTimeMillis.
                if (queue.isEmpty()) {
                    try {
                        queue.wait(sessionTimeMillis);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread for good.
                        return;
                    }
                }
                // Checked after waking so that a shutdown notify exits without sending anything.
                if (shuttingDown.get()) {
                    return;
                }
                // After a timeout with nothing queued this is null, and handle then goes straight
                // to the stored batch, which gives the periodic send.
                entry = queue.poll();
            }
            try {
                handle(entry);
            } catch (Exception e) {
                // Any failure in one entry is only logged; the loop goes on with the next entry.
                Logger.d(TAG, "send failed: " + e);
            }
        }
    }

    /**
     * Dispatch: an event entry posts only its own event and never touches the store. A session
     * update replaces currentSession first, so the batch that follows carries the new launch.
     * Every other entry, including SessionStart and the null from an idle timeout, falls through
     * to sendStored.
     */
    private void handle(QueueEntry entry) {
        if (entry instanceof EventQueueEntry) {
            EventQueueEntry eventEntry = (EventQueueEntry) entry;
            if (!eventEntry.cancelled && eventEntry.event != null) {
                sendSingleEvent(eventEntry.event, eventEntry.session);
            }
            return;
        }
        if (entry instanceof SessionUpdate) {
            SessionUpdate update = (SessionUpdate) entry;
            currentSession = update.current;
            // A session that only started, with none ending, is not sent at once unless
            // reportInterval is above 0; it waits for a later batch.
            if (update.previous == null && reportInterval <= 0) {
                return;
            }
            launchPending = update.current != null;
        }
        sendStored();
    }

    private void sendSingleEvent(PendingEvent event, Session session) {
        JSONArray events = new JSONArray();
        events.put(toJson(event));
        // The event is not saved or deleted here: a failed post drops it.
        JSONObject body = newBody();
        try {
            body.put("event", events);
            if (session != null) {
                body.put("session_id", session.sessionId);
            }
        } catch (JSONException e) {
            return;
        }
        post(body);
    }

    /** Sends stored data in batches until the store is empty or a post fails. */
    private void sendStored() {
        // Without a network nothing is loaded and busy keeps its last value.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        EventStore store = EventStore.getInstance(context);
        boolean more = true;
        while (more && !shuttingDown.get()) {
            JSONObject body = newBody();
            List<PendingEvent> events = store.loadEvents(MAX_EVENTS_PER_BATCH);
            // A one-element array that loadMiscLogs can use to hand back the highest misc row id
            // it returned; while it stays 0, no misc logs are deleted.
            long[] maxMiscId = new long[]{0};
            JSONArray misc = store.loadMiscLogs(MAX_MISC_PER_BATCH, maxMiscId);
            Session current = currentSession;
            // Every stored session except the current one counts as ended; with no current
            // session, -1 matches no row.
            List<Session> ended = store.loadOtherSessions(current != null ? current.id : -1);
            try {
                // The launch of the current session goes into every batch, but it does not by
                // itself make a batch worth sending (see the empty check below).
                if (current != null) {
                    JSONArray launch = new JSONArray();
                    JSONObject l = new JSONObject();
                    l.put("session_id", current.sessionId);
                    l.put("datetime", AppLog.formatTime(current.startTime));
                    launch.put(l);
                    body.put("launch", launch);
                }
                JSONArray terminate = new JSONArray();
                for (Session s : ended) {
                    JSONObject t = new JSONObject();
                    t.put("session_id", s.sessionId);
                    t.put("datetime", AppLog.formatTime(s.startTime));
                    // Seconds of activity, clamped at 0; for example, start 1,000 and last active
                    // 61,000 give 60.
                    t.put("duration", Math.max(0, (s.lastActiveTime - s.startTime) / 1000));
                    t.put("pages", store.loadPages(s.id));
                    JSONArray impressions = loadImpressions(s.id);
                    if (impressions.length() > 0) {
                        t.put("item_impression", impressions);
                    }
                    terminate.put(t);
                }
                if (terminate.length() > 0) {
                    body.put("terminate", terminate);
                }
                JSONArray eventArray = new JSONArray();
                long maxEventId = 0;
                for (PendingEvent e : events) {
                    eventArray.put(toJson(e));
                    maxEventId = Math.max(maxEventId, e.id);
                }
                if (eventArray.length() > 0) {
                    body.put("event", eventArray);
                }
                if (misc.length() > 0) {
                    body.put("log_data", misc);
                }
                // Nothing to send: the store is empty, so the loop ends and busy is cleared.
                if (eventArray.length() == 0 && misc.length() == 0 && terminate.length() == 0
                        && !(launchPending && current != null)) {
                    busy = false;
                    return;
                }
                // A rejected or failed post returns before any delete, so the same rows are loaded
                // again next time.
                if (!post(body)) {
                    return;
                }
                launchPending = false;
                if (maxEventId > 0) {
                    // Events are deleted by the highest id that was in this batch, not row by row.
                    store.deleteEventsUpTo(maxEventId);
                }
                if (maxMiscId[0] > 0) {
                    store.deleteMiscLogsUpTo(maxMiscId[0]);
                }
                // Ended sessions are removed once they have been reported, so later batches of
                // this loop do not send their terminate again.
                for (Session s : ended) {
                    store.deleteSession(s.id);
                }
            } catch (JSONException e) {
                return;
            }
            // Another batch follows only when a cap was reached: 200 events, or 199 events with 50
            // misc logs, both continue; 199 events with 49 misc logs stops.
            more = events.size() >= MAX_EVENTS_PER_BATCH || misc.length() >= MAX_MISC_PER_BATCH;
            busy = more;
        }
    }

    /** The impressions the app recorded in a session, one entry per list. */
    private JSONArray loadImpressions(long sessionRowId) {
        JSONArray result = new JSONArray();
        AppLog.SessionObserver observer = sessionObserver;
        if (observer == null) {
            return result;
        }
        // An absent observer, a null list, an item without data, or a list that fails to convert
        // each just leave that part out, so terminate still goes out.
        List<ImpressionItem> items = observer.getImpressions(sessionRowId, null, 0);
        if (items == null) {
            return result;
        }
        for (ImpressionItem item : items) {
            if (item == null || item.dataArray == null) {
                continue;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("key_name", item.impressionKey);
                json.put("list_type", item.position);
                json.put("impression", item.dataArray);
                if (!TextUtils.isEmpty(item.extraInfo)) {
                    json.put("extra", item.extraInfo);
                }
                result.put(json);
            } catch (JSONException e) {
                // skip this list
            }
        }
        return result;
    }

    private JSONObject newBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("magic_tag", "ss_app_log");
            // The header and time sync are read anew for each body, so updates made through the
            // setters apply from the next post.
            body.put("header", commonInfo);
            if (serverTime != null) {
                body.put("time_sync", serverTime);
            }
        } catch (JSONException e) {
            // the body stays as far as it was filled
        }
        return body;
    }

    private static JSONObject toJson(PendingEvent e) {
        JSONObject json;
        try {
            // The stored parameters form the base object, so they sit at the top level of the
            // event; unparsable text gives an empty object instead of dropping the event.
            json = TextUtils.isEmpty(e.paramsJson) ? new JSONObject() : new JSONObject(e.paramsJson);
        } catch (JSONException ex) {
            json = new JSONObject();
        }
        try {
            // These are put after the parameters, so they overwrite any parameter with the same
            // name; label, value and ext_value are left out when empty or 0.
            json.put("category", e.category);
            json.put("tag", e.tag);
            if (!TextUtils.isEmpty(e.label)) {
                json.put("label", e.label);
            }
            if (e.value != 0) {
                json.put("value", e.value);
            }
            if (e.extValue != 0) {
                json.put("ext_value", e.extValue);
            }
            json.put("event_index", e.eventIndex);
            json.put("datetime", AppLog.formatTime(e.timestamp));
        } catch (JSONException ex) {
            // the fields put so far are sent
        }
        return json;
    }

    private boolean post(JSONObject body) {
        try {
            String response = RetrofitApiClient.getInstance().postAppLog(body.toString(), 0);
            // Success requires a non-empty response that isApiSuccess accepts; any exception,
            // including a response that is not JSON, counts as failure.
            return !TextUtils.isEmpty(response) && AbsApiThread.isApiSuccess(new JSONObject(response));
        } catch (Exception e) {
            Logger.d(TAG, "post failed: " + e);
            return false;
        }
    }
}
