package com.ss.android.application.app.ui.touch;

/**
 * TouchHelperCallback calls both methods with adapter positions and ignores the onItemMoved return
 * value.
 */
public interface SwipeMoveListener {
  /**
   * Called when an item is moved
   *
   * @param fromPosition initial position
   * @param toPosition final position
   * @return true if the item was moved to the new position
   */
  boolean onItemMoved(int fromPosition, int toPosition);

  /**
   * Called when an item is swiped away
   *
   * @param position the position of the removed item
   */
  void onItemSwiped(int position);
}
