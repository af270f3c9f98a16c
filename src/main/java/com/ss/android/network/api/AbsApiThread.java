package com.ss.android.network.api;

import com.ss.android.network.threadpool.NamedThreadFactory;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A request that runs off the main thread. Subclasses do their work in {@link #run()};
 * {@link #start()} queues it by {@link Priority} on the api pool. A request that
 * {@link #needTryLocal()} first runs {@link #run4Local()}, and goes to the network only when
 * that found nothing. Responses follow the servers' form: {"message": "success", "data": ...}.
 */
public abstract class AbsApiThread implements Runnable {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ExecutorService API_POOL = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory("api-thread"));

    static {
        ((ThreadPoolExecutor) API_POOL).allowCoreThreadTimeOut(true);
    }

    private final String name;
    private final Priority priority;
    private volatile boolean canceled;

    public AbsApiThread() {
        this("ApiThread", Priority.NORMAL);
    }

    public AbsApiThread(String name) {
        this(name, Priority.NORMAL);
    }

    public AbsApiThread(Priority priority) {
        this("ApiThread", priority);
    }

    public AbsApiThread(String name, Priority priority) {
        this.name = name;
        this.priority = priority == null ? Priority.NORMAL : priority;
    }

    public String getName() {
        return name;
    }

    public Priority getPriority() {
        return priority;
    }

    /** Queues this request on the api pool, by its priority. */
    public void start() {
        API_POOL.execute(new Job(this));
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Whether {@link #run4Local()} should be tried before the network. */
    public boolean needTryLocal() {
        return false;
    }

    /** Serves the request from local data; true when that was enough. */
    public boolean run4Local() {
        return false;
    }

    private void runAll() {
        if (canceled) {
            return;
        }
        if (needTryLocal() && run4Local()) {
            return;
        }
        if (!canceled) {
            run();
        }
    }

    /** True when the response's "message" is "success". */
    public static boolean isApiSuccess(JSONObject json) {
        return json != null && "success".equals(json.optString("message"));
    }

    /** True when the response tells that the user's session is no longer valid. */
    public static boolean isSessionExpired(JSONObject json) {
        return "session_expired".equals(errorName(json));
    }

    /** True when an unbind was refused because the account is the user's last connected one. */
    public static boolean isDisconnectLastConnectError(JSONObject json) {
        return "disconnect_last_connect".equals(errorName(json));
    }

    private static String errorName(JSONObject json) {
        if (json == null || isApiSuccess(json)) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        return data != null ? data.optString("name") : json.optString("name");
    }

    /** The "has_more" flag of a response's data, which servers send as a boolean or a number. */
    public static boolean getHasMore(JSONObject data, boolean defaultValue) {
        if (data == null || !data.has("has_more")) {
            return defaultValue;
        }
        Object value = data.opt("has_more");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return data.optBoolean("has_more", defaultValue);
    }

    /** A queued request: higher priority first, then first come first served. */
    private static final class Job implements Runnable, Comparable<Job> {
        final AbsApiThread thread;
        final long sequence = SEQUENCE.incrementAndGet();

        Job(AbsApiThread thread) {
            this.thread = thread;
        }

        @Override
        public void run() {
            thread.runAll();
        }

        @Override
        public int compareTo(Job other) {
            int byPriority = other.thread.priority.ordinal() - thread.priority.ordinal();
            if (byPriority != 0) {
                return byPriority;
            }
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
    }
}
