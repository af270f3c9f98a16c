/*
 * Carries statistics event parameters for a page and passes them to the pages it opens. Only a
 * numeric key id travels through Intent extras or Bundles, while the values stay in ParamRegistry.
 * Each instance owns a ParamKey whose parent chain leads back to the key of the page it came from,
 * so a lookup can search the sources, or this page and then its sources. The sender calls
 * attachToBundle, directly or through appendToIntent, which keeps its key registered for five
 * seconds. The receiver's Bundle constructor then finds that key by id and makes it its parent.
 * saveToBundle and the same constructor carry the key across re-creation.
 */
package com.ss.android.framework.statistic.params;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.framework.page.AbsActivity;

import java.util.Map;

public class EventParams {
    
    public CategoryItem categoryItem;

    private static final String KEY_EVENT_PARAM_KEY = "event_param_key";

    private static final String KEY_EVENT_PARAM_SOURCE_KEY = "event_param_source_key";

    /**
     * Identifies this instance's parameters in ParamRegistry, whose map holds them weakly by this
     * key. They stay reachable while this object, a child key's parent link or the registry's
     * registered table still refers to the key.
     */
    private final ParamRegistry.ParamKey key;

    /**
     * Starts a root key with no parent and records the owner's class name under the new id.
     */
    public EventParams(Class ownerClass) {
        key = ParamRegistry.instance.createKey();
        ParamRegistry.instance.classNames.put(key.id, ownerClass.getName());
    }

    /**
     * Links the new key to the parent's key, so level-1 lookups from here search the parent's
     * parameters; a null parent gives a root key.
     */
    public EventParams(EventParams parent, Class ownerClass) {
        key = ParamRegistry.instance.createKey();
        if (parent != null && parent.key != null) {
            key.parent = parent.key;
        }
    }

    /**
     * Restores the key saved in savedState on re-creation; otherwise creates a new key
     * whose parent is the key carried by extras.
     *
     * @param extras     A bundle that may carry the source key.
     * @param savedState (optional) The bundle the key was saved to.
     */
    public EventParams(Bundle extras, Bundle savedState, Class ownerClass) {
        if (savedState != null) {
            ParamRegistry.ParamKey restored = restoreFromBundle(savedState);
            if (restored != null) {  // restored in recreation.
                // restoreFromBundle has already relinked the parent from the saved source id, so
                // extras are not read on re-creation.
                key = restored;
                // Unregister it anyway.
                ParamRegistry.instance.unregisterKey(key.id);
                return;
            }
        }
        key = ParamRegistry.instance.createKey();
        // Take the source key only on a fresh start.
        key.parent = takeKeyFromBundle(extras);
    }

    public void setTag(String tag) {}

    /**
     * Returns null when the bundle has no key id, since 0 means none. Otherwise it takes the live
     * key with that id or, if none is alive, a new empty key with the same id. It then relinks the
     * parent from the saved source id. An exception while reading is reported, and whatever key
     * was found so far is returned.
     */
    private ParamRegistry.ParamKey restoreFromBundle(Bundle extras) {
        ParamRegistry.ParamKey key = null;
        if (extras != null) {
            try {
                long keyId = extras.getLong(KEY_EVENT_PARAM_KEY, 0L);
                if (0L != keyId) {
                    key = ParamRegistry.instance.getOrCreateKey(keyId);
                    if (key == null) {
                        return key;
                    }
                } else {
                    return key;
                }
                keyId = extras.getLong(KEY_EVENT_PARAM_SOURCE_KEY, 0L);
                if (0L != keyId) {
                    key.parent = ParamRegistry.instance.getOrCreateKey(keyId);
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
        return key;
    }

    /**
     * Finds the sender's key by id and unregisters it, which ends the hold set by attachToBundle;
     * from then on the new key's parent field keeps it reachable. An id of 0, as written by
     * markIntent, yields null.
     */
    private ParamRegistry.ParamKey takeKeyFromBundle(Bundle bundle) {
        ParamRegistry.ParamKey key = null;
        if (bundle != null) {
            try {
                long keyId = bundle.getLong(KEY_EVENT_PARAM_KEY, 0L);
                if (0L != keyId) {
                    key = ParamRegistry.instance.getOrCreateKey(keyId);
                    ParamRegistry.instance.unregisterKey(keyId);
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
        return key;
    }

    /**
     * Registers the key so its params survive until the restoring constructor unregisters it, then
     * writes the key id and, if there is one, the parent id.
     */
    public void saveToBundle(Bundle bundle) {
        ParamRegistry.instance.registerKey(key);
        bundle.putLong(KEY_EVENT_PARAM_KEY, key.id);
        if (key.parent != null) {
            bundle.putLong(KEY_EVENT_PARAM_SOURCE_KEY, key.parent.id);
        }
    }

    /**
     * Puts this key into the bundle and keeps it registered for 5 seconds.
     */
    public Bundle attachToBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putLong(KEY_EVENT_PARAM_KEY, key.id);
        // If the key has been collected by the time a late receiver looks it up, getOrCreateKey
        // gives that receiver a new empty key with the same id.
        ParamRegistry.instance.scheduleRelease(key, 5000);
        return bundle;
    }

    public boolean hasParam(String key) {
        Map<String, Object> ps = ParamRegistry.instance.getParams(this.key);
        return ps != null && ps.containsKey(key);
    }

    public void putString(final String key, final String value) {
        putObject(key, value);
    }

    public void putInt(final String key, final int value) {
        putObject(key, value);
    }

    public void putLong(final String key, final long value) {
        putObject(key, value);
    }

    public void putDouble(final String key, final double value) {
        putObject(key, value);
    }

    /**
     * A null value removes the name. String values are stored lowercased, so putString("src",
     * "Feed") stores "feed".
     */
    public void putObject(final String key, final Object value) {
        Map<String, Object> ps = ParamRegistry.instance.getParams(this.key);
        if (ps != null) {
            if (value == null) {
                ps.remove(key);
            } else {
                ps.put(key,
                        value instanceof String ? ((String) value).toLowerCase() : value);
            }
        }
    }

    /** Hands the params of an AbsActivity on to the intent it starts; other contexts only mark it. */
    public static void appendToIntent(Intent intent, Context context) {
        if (context instanceof AbsActivity && ((AbsActivity) context).getEventParamHelper() != null) {
            // attachToBundle writes into the intent's current extras, or a new Bundle if there are
            // none, and putExtras merges the result back into the intent.
            intent.putExtras(((AbsActivity) context).getEventParamHelper().attachToBundle(intent.getExtras()));
        } else {
            markIntent(intent, context);
        }
    }

    public boolean removeParam(final String key) {
        Map<String, Object> ps = ParamRegistry.instance.getParams(this.key);
        // True when a non-null mapping was removed.
        return ps == null || ps.remove(key) != null;
    }

    public Object getParam(final String key, final int sourceLevel) {
        return getTypedParamOr(Object.class, key, null, sourceLevel);
    }

    public Object getParamOr(final String key, final Object defaultValue,
            final int sourceLevel) {
        return getTypedParamOr(Object.class, key, defaultValue, sourceLevel);
    }

    @SuppressWarnings("unchecked")
    public <T> T getTypedParam(Class<T> type, final String key, final int sourceLevel) {
        // Uses a zero-like default, so getTypedParam(Long.class, "n", 2) gives 0L on a miss.
        return getTypedParamOr(type, key, defaultValueFor(type), sourceLevel);
    }

    @SuppressWarnings("unchecked")
    private static <T> T defaultValueFor(Class<T> type) {
        // The tests run in order against isAssignableFrom, so a supertype such as Object or Number
        // matches the first one and gets Integer 0. A type matching none, such as String, gets
        // null.
        if (type.isAssignableFrom(Integer.class) || type.isAssignableFrom(int.class)) {
            return (T) new Integer(0);
        } else if (type.isAssignableFrom(Long.class) || type.isAssignableFrom(long.class)) {
            return (T) new Long(0);
        } else if (type.isAssignableFrom(Double.class) || type.isAssignableFrom(double.class)) {
            return (T) new Double(0);
        } else if (type.isAssignableFrom(Boolean.class) || type.isAssignableFrom(boolean.class)) {
            return (T) new Boolean(false);
        }
        return (T) null;
    }

    /**
     * sourceLevel 1 searches the parent chain only, 2 searches this key and then its
     * parents; any other level yields null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getTypedParamOr(Class<T> type, final String key, final T defaultValue,
            final int sourceLevel) {
        // Returns null rather than defaultValue when there is no key.
        ParamRegistry.ParamKey rk = this.key;
        if (rk == null) {
            return null;
        }
        if (sourceLevel == 1) {   // source
            rk = rk.parent;
            while (rk != null) {
                // A null default makes a miss fall through to the next parent. Only a value of
                // the given type, or any value when type is String, counts as a hit.
                T val = readFromKey(key, type, null, rk);
                if (val != null) {
                    return val;
                }
                rk = rk.parent;
            }
            return defaultValue;
        } else if (sourceLevel == 2) { // attached and source
            while (rk != null) {
                T val = readFromKey(key, type, null, rk);
                if (val != null) {
                    return val;
                }
                rk = rk.parent;
            }
            return defaultValue;
        }
        // Any other sourceLevel returns null even when a default was given.
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> T readFromKey(final String key, Class<T> type, T defaultValue,
            final ParamRegistry.ParamKey rk) {
        // Returns the stored value when it is an instance of type. For String.class any other
        // value is converted, so Integer 3 becomes "3". A value of another type counts as a miss,
        // and the caller goes on to the next parent.
        Map<String, Object> params = ParamRegistry.instance.getParams(rk);
        if (params != null) {
            Object val = params.get(key);
            if (val != null) {
                if (type.isInstance(val)) {
                    defaultValue = (T) val;
                } else if (type == String.class) {
                    defaultValue = (T) String.valueOf(val);
                }
            }
        }
        return defaultValue;
    }

    /**
     * True when the fragment's arguments contain the key name, including the 0 written by
     * markIntent. If reading the arguments throws, they are replaced with an empty Bundle, the
     * exception is reported and false is returned.
     */
    public static boolean hasParamsInFragment(Fragment fragment) {
        boolean ret = false;
        if (fragment != null) {
            try {
                Bundle args = fragment.getArguments();
                ret = args != null && args.containsKey(KEY_EVENT_PARAM_KEY);
            } catch (Exception ex) {
                fragment.setArguments(new Bundle());
                Crashlytics.logException(ex);
            }
        }
        return ret;
    }

    /**
     * A marked intent also counts. If reading the extras throws, they are replaced with an empty
     * Bundle and false is returned.
     */
    public static boolean hasParamsInIntent(Intent intent) {
        boolean ret = false;
        if (intent != null) {
            try {
                if (intent.hasExtra(KEY_EVENT_PARAM_KEY)) {
                    ret = true;
                }
            } catch (Exception ex) {
                intent.replaceExtras(new Bundle());
                Crashlytics.logException(ex);
            }
        }
        return ret;
    }

    /**
     * Only for AbsActivity contexts, this puts 0 under the key name. hasParamsInIntent then
     * reports true, while takeKeyFromBundle reads 0 and takes no source key.
     */
    public static void markIntent(Intent intent, Context context) {
        if (AbsActivity.class.isInstance(context)) {
            intent.putExtra(KEY_EVENT_PARAM_KEY, 0);
        }
    }
}
