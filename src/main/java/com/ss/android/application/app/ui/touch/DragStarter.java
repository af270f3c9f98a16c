/*
 * Lets a caller begin a drag for a given RecyclerView view holder.
 */
package com.ss.android.application.app.ui.touch;

import android.support.v7.widget.RecyclerView;

public interface DragStarter {
  void startDrag(RecyclerView.ViewHolder viewHolder);
}
