package com.ss.android.lockscreen.activity.lock.cell.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.lockscreen.activity.lock.listener.CellListener;

/**
 * Renders one kind of lock screen cell: it inflates its view once and then binds data to it.
 */
public interface CellRenderer<T> {

    View createView(LayoutInflater inflater, ViewGroup viewGroup, Context context);

    void bindView(T cell, int position);

    /**
     * The view made by createView, or null before it ran.
     */
    View getView();

    void setListener(CellListener cellListener);
}
