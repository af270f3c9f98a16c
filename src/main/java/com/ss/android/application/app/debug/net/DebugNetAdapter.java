/*
 * Shows a read-only list of network settings on the debug screen. The constructor reads the net
 * SDK type and the configured hosts once into strings, and the adapter binds each string to a
 * padded, full-width TextView. The values are a snapshot, so changes made after the adapter is
 * built show only when it is built again.
 */
package com.ss.android.application.app.debug.net;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.retrofit.NetModelPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the network debug screen: the network library in use and the hosts the app talks to.
 */
public class DebugNetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * One string per row, in display order; all rows share one view type.
     */
    private final List<String> rows = new ArrayList<String>();

    public DebugNetAdapter(Context context) {
        this.context = context;
        rows.add("Net SDK type: " + NetModelPrefs.getNetSdkType());
        rows.add("i host: " + UrlConfig.iHost);
        rows.add("isub host: " + UrlConfig.isubHost);
        rows.add("ichannel host: " + UrlConfig.ichannelHost);
        rows.add("log host: " + UrlConfig.logHost);
        rows.add("monitor host: " + UrlConfig.monHost);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 16dp converted to pixels for the screen density, e.g. 48 px at density 3.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
