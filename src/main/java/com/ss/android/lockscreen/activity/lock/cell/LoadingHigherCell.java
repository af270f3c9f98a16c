/*
 * Placeholder renderer for the taller loading layout. It binds nothing and ignores listeners. Only
 * createView does work: it inflates the layout and finds mask. getView returns null before that
 * call.
 */
package com.ss.android.lockscreen.activity.lock.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.lock.cell.base.CellRenderer;
import com.ss.android.lockscreen.activity.lock.listener.CellListener;

public class LoadingHigherCell implements CellRenderer<Object> {
    private View root;
    public View mask;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup, Context context) {
        root = inflater.inflate(R.layout.lockscreen_cell_loading_higher, viewGroup, false);
        this.mask = this.root.findViewById(R.id.mask);
        return root;
    }

    @Override
    public void bindView(Object cell, int position) {

    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void setListener(CellListener cellListener) {

    }
}
