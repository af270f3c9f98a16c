/*
 * Keeps preferences in one in-memory map, loaded from an xml file when constructed or reloaded and
 * written back whole by each editor commit. Reads look in the map under this object's lock and
 * return the default when the key is missing or holds another type. An editor gathers puts and
 * removals in its own map. Its commit applies them to the shared map under the same lock, writes a
 * temporary file that is renamed over the real one, and then tells each registered listener about
 * every key the editor touched.
 */
package com.ss.android.application.app.core.compat;

import android.content.SharedPreferences;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * SharedPreferences kept in a file of the platform's own xml format, for devices whose own
 * implementation cannot be used. Every commit writes the whole file.
 */
public class CompatSharedPreferences implements SharedPreferences {
    /**
     * The write goes to this path with .tmp appended, which is then renamed onto this file.
     */
    private final File file;
    /**
     * Passed on with the path after each successful write, unchanged since construction.
     */
    private final int mode;
    /**
     * Values by key: String, Integer, Long, Float, Boolean or a Set of String, guarded by the lock
     * on this object.
     */
    private final Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Listeners are weak keys, so one nobody else holds drops out; commit copies the keys before
     * calling them.
     */
    private final WeakHashMap<OnSharedPreferenceChangeListener, Object> listeners =
            new WeakHashMap<OnSharedPreferenceChangeListener, Object>();

    public CompatSharedPreferences(File file, int mode) {
        this.file = file;
        this.mode = mode;
        // Loads before the object is handed out, so the first reads see the stored values.
        reload();
    }

    /** Reads the file again, dropping values only held in memory. */
    public synchronized void reload() {
        // Cleared first, so a missing file gives empty preferences and keys gone from the file do
        // not survive.
        map.clear();
        if (!file.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // While a set element is open, set is non-null and string elements inside it become
            // its members, not entries; setName keeps the key until the set closes.
            String setName = null;
            Set<String> set = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    // String entries take their value from the element text, the numeric and
                    // boolean ones from the value attribute.
                    if ("string".equals(tag)) {
                        if (set != null) {
                            set.add(parser.nextText());
                        } else {
                            map.put(name, parser.nextText());
                        }
                    } else if ("int".equals(tag)) {
                        // A malformed number throws, which ends the parse with only the entries
                        // read before it.
                        map.put(name, Integer.parseInt(value));
                    } else if ("long".equals(tag)) {
                        map.put(name, Long.parseLong(value));
                    } else if ("float".equals(tag)) {
                        map.put(name, Float.parseFloat(value));
                    } else if ("boolean".equals(tag)) {
                        map.put(name, Boolean.parseBoolean(value));
                    } else if ("set".equals(tag)) {
                        setName = name;
                        set = new HashSet<String>();
                    }
                } else if (event == XmlPullParser.END_TAG && "set".equals(parser.getName()) && set != null) {
                    map.put(setName, set);
                    set = null;
                }
            }
        } catch (Exception e) {
            // an unreadable file leaves what was read so far
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Holds the lock for the whole write. The bytes are synced before the rename, so a failure
     * partway leaves the old file in place. It returns false on any exception or a failed rename,
     * and the map stays as it is either way.
     */
    private synchronized boolean writeToFile() {
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            File tmp = new File(file.getPath() + ".tmp");
            out = new FileOutputStream(tmp);
            XmlSerializer s = Xml.newSerializer();
            s.setOutput(out, "UTF-8");
            s.startDocument("UTF-8", true);
            s.startTag(null, "map");
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Object v = e.getValue();
                if (v instanceof String) {
                    s.startTag(null, "string").attribute(null, "name", e.getKey()).text((String) v).endTag(null, "string");
                } else if (v instanceof Set) {
                    s.startTag(null, "set").attribute(null, "name", e.getKey());
                    for (Object item : (Set<?>) v) {
                        // Members go out as unnamed string children, which reload adds to the open
                        // set.
                        s.startTag(null, "string").text(String.valueOf(item)).endTag(null, "string");
                    }
                    s.endTag(null, "set");
                } else {
                    // Any value that is not an Integer, Long or Float gets the boolean tag; the
                    // value is its String.valueOf text, e.g. Long 42 becomes value="42".
                    String tag = v instanceof Integer ? "int" : v instanceof Long ? "long"
                            : v instanceof Float ? "float" : "boolean";
                    s.startTag(null, tag).attribute(null, "name", e.getKey()).attribute(null, "value", String.valueOf(v)).endTag(null, tag);
                }
            }
            s.endTag(null, "map");
            s.endDocument();
            out.flush();
            out.getFD().sync();
            out.close();
            // A failed rename leaves the old file untouched and the .tmp file behind.
            if (!tmp.renameTo(file)) {
                return false;
            }
            CompatContextWrapper.applyPrefsFlags(file.getPath(), mode, 0);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    // The stream is already closed on success; closing it again here only matters
                    // on the exception path, and errors from it are dropped.
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        // A copy, so callers iterating it don't see later commits.
        return new HashMap<String, Object>(map);
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        Object v = map.get(key);
        // A key holding another type returns the default rather than throwing, e.g. getString on
        // an int entry.
        return v instanceof String ? (String) v : defValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        Object v = map.get(key);
        return v instanceof Set ? (Set<String>) v : defValues;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        Object v = map.get(key);
        return v instanceof Integer ? (Integer) v : defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        Object v = map.get(key);
        return v instanceof Long ? (Long) v : defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        Object v = map.get(key);
        return v instanceof Float ? (Float) v : defValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object v = map.get(key);
        return v instanceof Boolean ? (Boolean) v : defValue;
    }

    @Override
    public synchronized boolean contains(String key) {
        return map.containsKey(key);
    }

    @Override
    public Editor edit() {
        // Each call gets a fresh editor; nothing reaches the map until its commit.
        return new CompatEditor();
    }

    @Override
    public synchronized void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.put(listener, this);
    }

    @Override
    public synchronized void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    private class CompatEditor implements Editor {
        /**
         * Pending changes by key: a value identical to this editor marks a removal, and any other
         * value is put as given.
         */
        private final Map<String, Object> changes = new HashMap<String, Object>();
        /**
         * When set, commit empties the map before applying the changes, so puts made on the same
         * editor survive the clear.
         */
        private boolean clear;

        @Override
        public Editor putString(String key, String value) {
            // A null string is recorded as a removal, with the same marker that remove uses.
            changes.put(key, value != null ? value : this);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            // Copies the caller's set, so later edits to it don't change what is committed; null
            // means removal.
            changes.put(key, values != null ? new HashSet<String>(values) : this);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            // the editor itself marks a removal
            changes.put(key, this);
            return this;
        }

        @Override
        public Editor clear() {
            clear = true;
            return this;
        }

        @Override
        public boolean commit() {
            Set<OnSharedPreferenceChangeListener> toTell;
            // Only the map update and the listener snapshot are done in this block; writeToFile
            // takes the lock again itself.
            synchronized (CompatSharedPreferences.this) {
                if (clear) {
                    map.clear();
                }
                for (Map.Entry<String, Object> e : changes.entrySet()) {
                    if (e.getValue() == this) {
                        map.remove(e.getKey());
                    } else {
                        map.put(e.getKey(), e.getValue());
                    }
                }
                // Snapshot of the listeners, so registrations made during the callbacks don't
                // disturb the loop.
                toTell = new HashSet<OnSharedPreferenceChangeListener>(listeners.keySet());
            }
            // Listeners are called whether or not the write succeeded; only the return value
            // reports a failure.
            boolean ok = writeToFile();
            for (OnSharedPreferenceChangeListener l : toTell) {
                // Each listener hears once per key in this editor, removed keys included; a clear
                // with no other changes tells no one.
                for (String key : changes.keySet()) {
                    l.onSharedPreferenceChanged(CompatSharedPreferences.this, key);
                }
            }
            return ok;
        }

        @Override
        public void apply() {
            // Runs commit on the calling thread, so the file is written before apply returns; the
            // result is dropped.
            commit();
        }
    }
}
