/*
 * Caches three pixel sizes from app resources in static fields on the first initDimens call, and
 * later calls return at once. The fields hold 0 until then and are not re-read if resources
 * change.
 */
package com.ss.android.application.app.core;

import android.content.Context;
import android.content.res.Resources;

import com.ss.android.article.pagenewark.R;

public class DislikeDimens {

  private static boolean initialized = false;

  public static int dislikePopIconSpace;

  public static int dislikeArrowShift;

  public static int feedItemHorizontalMargin;

  public static void initDimens(Context applicationContext) {
    if (!initialized) {
      Resources res = applicationContext.getResources();
      dislikePopIconSpace =
          res.getDimensionPixelSize(R.dimen.dislike_dialog_to_pop_icon_space);

      dislikeArrowShift =
          res.getDimensionPixelSize(R.dimen.dislike_dialog_arrow_shift);

      feedItemHorizontalMargin =
          res.getDimensionPixelSize(R.dimen.feed_item_horizontal_margin);

      initialized = true;
    }
  }
}
