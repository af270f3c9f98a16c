/*
 * Shared base for TPoint feed view holders. Subclasses set cell and article and then call
 * bindTitle, which highlights keyword ranges from cell.listIds and shows dislike, dropped and read
 * state on the title. The static helpers pass an ImageInfo between binding steps through a view
 * tag. bindExtra is an empty hook for subclass-specific views.
 */
package com.ss.android.application.app.mine.tpoints.holder;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.media.R;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public abstract class BaseTaskViewHolder extends RecyclerView.ViewHolder {

  protected CellRef cell;
  protected Article article;

  public BaseTaskViewHolder(View itemView) {
    super(itemView);
  }

  public void bindTitle(Context context, TextView textView) {
    if (textView == null || article == null) {
      return;
    }
    String title = article.mTitle;
    // Only titles with another video source are trimmed; a null or empty title hides the view.
    if (article.hasOtherVideoSource() && title != null) {
      title = title.trim();
    }
    if (StringUtils.isEmpty(title)) {
      ViewUtils.setVisibility(textView, View.GONE);
    } else {
      ViewUtils.setVisibility(textView, View.VISIBLE);

      // cell must be set whenever article is, because cell.listIds is read here.
      textView.setText(highlightKeywords(context, title, cell.listIds, false));
      int flags = textView.getPaintFlags();
      if (article.mUserDislike) {
        textView.setPaintFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);
      } else {
        textView.setPaintFlags(flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
      }

      // A dropped article is marked selected and skips the enabled update, so it keeps its earlier
      // enabled state. Otherwise the title is enabled only while mReadTimestamp is 0 or less.
      if (article.mDropped) {
        textView.setSelected(true);
      } else {
        textView.setSelected(false);
        textView.setEnabled(article.mReadTimestamp <= 0);
      }
    }
  }


  protected void bindExtra() {}

  protected static CharSequence highlightKeywords(Context context, String text, int[] listIds,
      boolean useBoldTypeface) {
    // listIds holds flat (start, end) pairs that must be ascending and non-overlapping, and one
    // bad pair returns the plain text with no highlights. For example, "hello world" with
    // {0,5,6,11} highlights "hello" and "world", while {6,11,0,5} fails at the second pair because
    // 0 is before prev, which is 11.
    if (text != null && text.length() > 0 && listIds != null && listIds.length > 0 && (
        listIds.length % 2) == 0) {
      // listIds is in pair
      int len = text.length();
      int loopCount = listIds.length;
      int prev = 0;

      if (loopCount > 20) {
        loopCount = 20; // at most 10 (startIndex, endIndex) pairs
      }

      SpannableString ss = new SpannableString(text);
      for (int i = 1; i < loopCount; i += 2) {
        int start = listIds[i - 1];
        int end = listIds[i];
        if (start < prev || start >= len || end <= start || end > len) {
          return text;
        }
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
            R.color.search_keyword_highlight)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        prev = end;
      }
      return ss;
    } else {
      return text;
    }
  }

  public void setTextIfPresent(TextView textView, String text) {
    if(!TextUtils.isEmpty(text) && textView != null) {
      textView.setText(text);
    }
  }

  protected static ImageInfo getImageInfo(ImageView image) {
    if (image != null && image.getVisibility() == View.VISIBLE) {
      // Returns the tag only for a visible view, so the INVISIBLE branch of setImageInfo makes
      // this return null.
      Object tag = image.getTag(R.id.tag_image_info);
      if (tag instanceof ImageInfo) {
        return (ImageInfo) tag;
      }
    }

    return null;
  }

  protected static void setImageInfo(ImageView image, ImageInfo imageInfo) {
    if (image != null) {
      image.setImageDrawable(null);
      // A null ImageInfo or a null mKey blanks and hides the view while keeping its layout space.
      // Otherwise the info is stored under tag_image_info for getImageInfo.
      if (imageInfo == null || imageInfo.mKey == null) {
        image.setTag(null);
        ViewUtils.setVisibility(image, View.INVISIBLE);
      } else {
        ViewUtils.setVisibility(image, View.VISIBLE);
        image.setEnabled(true);
        image.setTag(R.id.tag_image_info, imageInfo);
      }
    }
  }
}
