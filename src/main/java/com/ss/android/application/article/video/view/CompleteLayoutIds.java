/*
 * Identifies views of the completion layout by resource id: whether an id is one of its three
 * child controls, or is the container itself.
 */
package com.ss.android.application.article.video.view;

import com.ss.android.article.pagenewark.R;

public class CompleteLayoutIds {
  private static final int[] COMPLETE_LAYOUT_IDS = new int[] {
      R.id.complete_layout_title, R.id.complete_layout_button, R.id.complete_layout_icon_layout};

  /**
   * Linear scan over three ids; any id not in the array, including a missing id, gives false.
   */
  public static boolean containsId(int id) {
    boolean contained = false;
    for (int i : COMPLETE_LAYOUT_IDS) {
      if (i == id) {
        contained = true;
        break;
      }
    }

    return contained;
  }

  public static boolean isVideoCompleteLayout(int id) {
    return id == R.id.video_complete_layout;
  }
}
