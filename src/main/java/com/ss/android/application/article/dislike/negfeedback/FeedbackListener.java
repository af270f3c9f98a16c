/*
 * Callback contract for getting a whole replaced item list or one changed item.
 */
package com.ss.android.application.article.dislike.negfeedback;

import com.ss.android.application.article.dislike.DislikeItem;

import java.util.List;

public interface FeedbackListener {
  void onItemsChanged(List<DislikeItem> items);

  void onItemChanged(DislikeItem itemAdded);
}
