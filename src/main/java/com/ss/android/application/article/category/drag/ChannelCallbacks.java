/*
 * Lets the rows of a RecyclerView be dragged up or down, never swiped, and only while
 * setDragEnabled(true) is in force. ItemTouchHelper reports each step of a drag to onMove, which
 * hands it to the adapter when the adapter implements ItemDragListener; the drop reaches the
 * adapter through clearView. Changes of the helper's action state go to an optional
 * DragStateListener.
 */
package com.ss.android.application.article.category.drag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag-to-reorder for the channel editor. Drags start from the adapter (startDrag on touch), not
 * from a long press; the adapter, as ItemDragListener, decides which moves are allowed.
 */
public class ChannelCallbacks extends ItemTouchHelper.Callback {

    /**
     * Implemented by the adapter of the list being reordered.
     */
    public interface ItemDragListener {
        /**
         * onMove calls this with the adapter positions of the dragged row and of the row it passes
         * over, and always with a null category.
         */
        void moveItem(int fromPosition, int toPosition, String category);

        void onDragStarted(int startPosition);

        /**
         * Called from clearView with the released row's adapter position, which is
         * RecyclerView.NO_POSITION if that row is being removed.
         */
        void onItemReleased(int position);
    }

    public interface DragStateListener {
        /**
         * dragStatus is an ItemTouchHelper action state, such as ACTION_STATE_DRAG when a drag
         * begins and ACTION_STATE_IDLE when the row is dropped.
         */
        void onDragStateChanged(int dragStatus);
    }

    private final Context context;
    /**
     * False until setDragEnabled(true); it is read on each getMovementFlags call, so a change
     * applies from the next drag on.
     */
    private boolean dragEnabled;
    private DragStateListener dragStateListener;

    public ChannelCallbacks(Context context) {
        this.context = context;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setDragStateListener(DragStateListener listener) {
        this.dragStateListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Vertical drags only; the swipe flags passed next are 0.
        int dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // If the adapter is no ItemDragListener, false tells ItemTouchHelper the move was refused
        // and the row stays.
        if (recyclerView.getAdapter() instanceof ItemDragListener) {
            ((ItemDragListener) recyclerView.getAdapter()).moveItem(viewHolder.getAdapterPosition(),
                    target.getAdapterPosition(), null);
            // True tells ItemTouchHelper the row now stands at the target's position, so moveItem
            // must have moved it in the adapter.
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is off (isItemViewSwipeEnabled), so no row is ever swiped away.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (dragStateListener != null) {
            // Passed on after super so the helper's own handling has already run.
            dragStateListener.onDragStateChanged(actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Super first resets what the helper applied to the row's view before the adapter is told.
        super.clearView(recyclerView, viewHolder);
        if (recyclerView.getAdapter() instanceof ItemDragListener) {
            ((ItemDragListener) recyclerView.getAdapter()).onItemReleased(viewHolder.getAdapterPosition());
        }
    }
}
