package com.ss.android.utils.kit.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A set of listeners held weakly: a listener that is no longer used elsewhere drops out by
 * itself. Iteration goes over a copy, so listeners may be added or removed meanwhile.
 */
public class WeakContainer<T> implements Iterable<T> {

    private final Map<T, Boolean> items = Collections.synchronizedMap(new WeakHashMap<T, Boolean>());

    public void add(T item) {
        if (item != null) {
            items.put(item, Boolean.TRUE);
        }
    }

    public void remove(T item) {
        if (item != null) {
            items.remove(item);
        }
    }

    public boolean contains(T item) {
        return item != null && items.containsKey(item);
    }

    public void clear() {
        items.clear();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        List<T> copy;
        synchronized (items) {
            copy = new ArrayList<>(items.keySet());
        }
        return copy.iterator();
    }
}
