package com.ss.android.application.app.ui.touch;

/**
 * TouchHelperCallback calls these only on view holders that implement this interface.
 */
public interface DragStateListener {
  /**
   * Called when the item is selected for a drag or swipe interaction
   */
  void onDragStart();

  /**
   * Called when the drag or swipe interaction is over
   */
  void onDragEnd();
}
