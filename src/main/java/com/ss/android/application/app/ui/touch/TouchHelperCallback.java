/*
 * Adapts RecyclerView's ItemTouchHelper to a SwipeMoveListener. Long-press drags and swipes are
 * both enabled, and each accepted move or swipe is passed on as adapter positions. Swiped items
 * fade as they slide, and clearView restores their alpha when the gesture ends. View holders that
 * implement DragStateListener are told when a gesture starts and ends.
 */
package com.ss.android.application.app.ui.touch;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class TouchHelperCallback extends ItemTouchHelper.Callback {
  private final SwipeMoveListener listener;

  public TouchHelperCallback(SwipeMoveListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return true;
  }

  @TargetApi(android.os.Build.VERSION_CODES.ECLAIR_MR1)
  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Grids drag in all four directions and cannot be swiped. Other layouts drag vertically and
    // swipe horizontally, with START and END following layout direction.
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    } else {
      return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    // Only items of the same view type may swap; mixed types refuse the move.
    if (source.getItemViewType() != target.getItemViewType()) {
      return false;
    }

    // The listener's boolean result is ignored, and an accepted move is reported as done.
    listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());

    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDirection) {
    listener.onItemSwiped(viewHolder.getAdapterPosition());
  }

  @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    // During a swipe the view is moved and faded here instead of by the default drawing. Example:
    // width 400 and dX -100 gives alpha 0.75, and at dX 400 the item is fully transparent.
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // fade out the view as it is swiped out of the parent's bounds
      float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
      viewHolder.itemView.setAlpha(alpha);
      viewHolder.itemView.setTranslationX(dX);
    } else {
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // Any non-idle state counts as a start, so swipes also trigger onDragStart.
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragStateListener) {
      ((DragStateListener) viewHolder).onDragStart();
    }

    super.onSelectedChanged(viewHolder, actionState);
  }

  @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);

    // Needed because onChildDraw lowered the alpha; without it a recycled view could stay faded.
    viewHolder.itemView.setAlpha(1.0f);

    if (viewHolder instanceof DragStateListener) {
      ((DragStateListener) viewHolder).onDragEnd();
    }
  }
}
