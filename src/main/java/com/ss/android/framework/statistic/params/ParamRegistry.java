/*
 * Process-wide store that maps ParamKey objects to their parameter maps and keeps a strong
 * id-to-key table that pins keys while their ids travel in Bundles. The parameter maps sit in a
 * WeakHashMap, so a key's map goes away once nothing refers to the key. registerKey and
 * scheduleRelease add that reference. unregisterKey drops it, whether called directly or by a
 * delayed task on the keys_keep thread.
 */
package com.ss.android.framework.statistic.params;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 事件参数注册中心
 *
 */
class ParamRegistry {
    /**
     * Ids carry the process id in the upper bits and the counter in the low 16 bits: for pid 1234
     * and counter 1, id = (1234 << 16) | 1 = 80871425.
     */
    private static final long pidKeyBase = ((long) android.os.Process.myPid()) << 16;
    public static final ParamRegistry instance = new ParamRegistry();
    private static final HandlerThread keepThread = new HandlerThread("keys_keep");

    private static final Handler keepHandler;
    
    private final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * ParamKey does not override equals, so entries match by object identity, and finding a key by
     * id means scanning the keys, as getOrCreateKey does.
     */
    private final Map<ParamKey, Map<String, Object>> paramsByKey =
            new WeakHashMap<ParamKey, Map<String, Object>>();

    // Class names of the owners of created keys.
    public final Map<Long, String> classNames = new HashMap<Long, String>();

    private final Map<Long,ParamKey> keysById = new HashMap<Long, ParamKey>();

    static {
        keepThread.start();
        keepHandler = new Handler(keepThread.getLooper());
    }

    private ParamRegistry(){}
    
    public ParamKey createKey() {
        ParamKey key = new ParamKey(pidKeyBase | nextId.getAndAdd(1));
        paramsByKey.put(key, new LinkedHashMap<String, Object>());
        return key;
    }

    public Map<String, Object> getParams(ParamKey key) {
        if (key == null) {
            return null;
        }
        Map<String, Object> ps = paramsByKey.get(key);
        if (ps == null) {
            ps = new LinkedHashMap<String, Object>();
            paramsByKey.put(key, ps);
        }
        return ps;
    }

    /**
     * When no live key has the id, a new key with that id, no parent and an empty map is made;
     * earlier parameters for that id are not recovered.
     */
    public ParamKey getOrCreateKey(long id) {
        Iterator<ParamKey> iterator = paramsByKey.keySet().iterator();
        while (iterator.hasNext()) {
            ParamKey rk = iterator.next();
            if (rk.id == id) {
                return rk;
            }
        }
        ParamKey key = new ParamKey(id);
        paramsByKey.put(key, new LinkedHashMap<String, Object>());
        return key;
    }

    /**
     * Synchronized because scheduleRelease unregisters on the keys_keep thread while other threads
     * register.
     */
    public synchronized void registerKey(ParamKey key) {
        keysById.put(key.id, key);
    }

    public synchronized ParamKey unregisterKey(long id) {
        return keysById.remove(id);
    }

    public void scheduleRelease(final ParamKey key, long delayMillis) {
        registerKey(key);
        keepHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unregisterKey(key.id);
            }
        }, delayMillis);
    }

    public static class ParamKey {

        final long id;

        ParamKey parent;

        ParamKey(long id) {
            this.id = id;
        }
    }
}
