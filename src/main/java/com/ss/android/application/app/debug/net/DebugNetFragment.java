/*
 * Shows a vertical, divided list backed by DebugNetAdapter inside the debug_net_fragment layout.
 * onCreateView inflates the layout and onViewCreated then wires the list, so the RecyclerView
 * exists before its adapter is attached.
 */
package com.ss.android.application.app.debug.net;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.app.divider.DividerItemDecoration;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;

public class DebugNetFragment extends PageFragment {
    private RecyclerView recyclerView;
    private DebugNetAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment framework, which adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.debug_net_fragment, container, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter is built with the fragment's current context, so a new one is made each time
        // the view is created.
        adapter = new DebugNetAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each view creation adds one divider decoration to the freshly inflated RecyclerView.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
    }
}
