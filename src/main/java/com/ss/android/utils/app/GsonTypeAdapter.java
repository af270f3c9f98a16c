package com.ss.android.utils.app;

/**
 * A lazily made value: {@link #get()} makes it on first use with {@link #create()} and then
 * keeps it. Most holders give a Gson TypeToken (an anonymous subclass keeps the generic type that
 * erasure would hide); others a singleton or a view.
 *
 * <p>The app's holders name their factory method in several ways (createValue, createType,
 * getTypeToken, createTypeToken, typeToken, load); all of them are the same hook, and the default
 * {@link #create()} takes the first of them that gives a value.
 */
public abstract class GsonTypeAdapter<T> {

    private volatile boolean created;
    private T value;

    public T get() {
        if (!created) {
            synchronized (this) {
                if (!created) {
                    value = create();
                    created = true;
                }
            }
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    protected T create() {
        Object result = createValue();
        if (result == null) {
            result = createType();
        }
        if (result == null) {
            result = getTypeToken();
        }
        if (result == null) {
            result = createTypeToken();
        }
        if (result == null) {
            result = typeToken();
        }
        if (result == null) {
            result = load();
        }
        return (T) result;
    }

    protected Object createValue() {
        return null;
    }

    protected Object createType() {
        return null;
    }

    protected Object getTypeToken() {
        return null;
    }

    protected Object createTypeToken() {
        return null;
    }

    protected Object typeToken() {
        return null;
    }

    protected Object load() {
        return null;
    }
}
