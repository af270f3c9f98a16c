/*
 * Shows the notification switches in a vertical list. Once the view exists, it finds the
 * RecyclerView and gives it a linear layout manager and a new NotificationSettingAdapter. The
 * adapter's rows read and write their preferences themselves, so the fragment holds no settings
 * state.
 */
package com.ss.android.application.app.mine.notifications;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;

public class NotificationSettingFragment extends PageFragment {

  private RecyclerView recyclerView;
  private NotificationSettingAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_notification_setting, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // A new adapter is made each time the view is created, so a recreated view reads the current
    // preference values.
    adapter = new NotificationSettingAdapter();
    recyclerView.setAdapter(adapter);
  }
}
