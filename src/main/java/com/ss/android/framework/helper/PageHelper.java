package com.ss.android.framework.helper;

import com.ss.android.framework.handler.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what a page registers while it lives and disposes of all of it on release().
 */
public class PageHelper {
    private final List<Disposable> disposables = new ArrayList<>();

    public void add(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public void release() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        disposables.clear();
    }
}
