/*
 * Turns a list of dislike and report items into RecyclerView rows, picking each row's layout from
 * the item's kind: kind 1 inflates a toggleable check row, kind 2 an arrow row and kind 3 a text
 * row. onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindItemHolder.
 * Each bind first stores the item in the holder through setItem, so the holder's click listener
 * acts on the item now at that position. Check-row taps flip the item's selected flag and pass
 * running tap counts to the FeedbackItemListener, and getCheckedItems later reads those flags
 * back.
 */
package com.ss.android.application.article.dislike.negfeedback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.article.dislike.DislikeConfig;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.article.report.ReportReason;
import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter {
  private Context context;
  private FeedbackItemListener itemListener;
  /**
   * Holds references to the caller's items, so toggling selection here changes the same objects
   * the caller holds.
   */
  private List<DislikeItem> items = new ArrayList<DislikeItem>();
  /**
   * Counts of check and uncheck taps since construction; they only ever grow, so checking and then
   * unchecking one row leaves both at 1.
   */
  private int checkedCount = 0;
  private int uncheckedCount = 0;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because every holder here comes from createItemHolder.
    bindItemHolder((ItemHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  public void setItemListener(FeedbackItemListener itemListener) {
    this.itemListener = itemListener;
  }

  /**
   * Only the elements are copied, so later adds or removes on itemList don't reach the adapter;
   * itemList must be non-null because addAll is called on it.
   */
  public FeedbackAdapter(Context mContext, List<DislikeItem> itemList) {
    this.context = mContext;
    items.addAll(itemList);
    checkedCount = 0;
    uncheckedCount = 0;
  }

  /**
   * Keeps, in adapter order, the items whose selected flag is set; an empty result means no row is
   * checked.
   */
  public List<DislikeItem> getCheckedItems() {
    List<DislikeItem> checkedItems = new ArrayList<DislikeItem>();
    for (DislikeItem item : items) {
      if (item.getSelected()) {
        checkedItems.add(item);
      } else {
        continue;
      }
    }
    return checkedItems;
  }

  /**
   * Returns the backing list itself, not a copy.
   */
  public List<DislikeItem> getItems() {
    return items;
  }

  /**
   * A viewType other than 1, 2 or 3 falls through every case and returns null.
   */
  public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
    ItemHolder itemViewHolder = null;
    switch (viewType) {
      case 1:
        View checkHolder = LayoutInflater.from(context)
            .inflate(R.layout.negtive_feedback_item_check, parent, false);
        itemViewHolder = new CheckHolder(checkHolder);
        break;
      case 2:
        View arrowHolder = LayoutInflater.from(context)
            .inflate(R.layout.negtive_feedback_item_arrow, parent, false);
        itemViewHolder = new ArrowHolder(arrowHolder);
        break;
      case 3:
        View copyrightHolder = LayoutInflater.from(context)
            .inflate(R.layout.negtive_feedback_item_text, parent, false);
        itemViewHolder = new CopyrightHolder(copyrightHolder);
        break;
    }
    return itemViewHolder;
  }

  /**
   * setItem runs before the listener is attached, and a fresh listener replaces the old one on
   * every bind, so a recycled row acts on its new item.
   */
  public void bindItemHolder(ItemHolder holder, int position) {
    int viewType = getItemViewType(position);
    DislikeItem item = items.get(position);
    holder.setItem(item);
    switch (viewType) {
      case 1:
        CheckHolder checkHolder = ((CheckHolder) holder);
        checkHolder.bindItem(item);
        checkHolder.attachClickListener();
        break;
      case 2:
        ArrowHolder arrowHolder = ((ArrowHolder) holder);
        arrowHolder.bindItem(item);
        arrowHolder.attachClickListener();
        break;
      case 3:
        CopyrightHolder copyrightHolder = ((CopyrightHolder) holder);
        copyrightHolder.bindItem(item);
        copyrightHolder.attachClickListener();
        break;
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The item's kind serves directly as the view type, so it has to be one of the cases
    // createItemHolder handles.
    return items.get(position).getKind();
  }

  /**
   * Base for the three row holders; setItem must run before a tap so that the click handlers see
   * the right item.
   */
  abstract class ItemHolder<T extends DislikeItem> extends RecyclerView.ViewHolder {
    protected T item;

    public ItemHolder(View itemView) {
      super(itemView);
    }

    protected abstract void bindItem(T item);

    protected abstract void attachClickListener();

    public void setItem(T item) {
      this.item = item;
    }
  }

  private class CheckHolder extends ItemHolder<DislikeItem> {
    private TextView titleView;
    private IconFontImageView checkIcon;

    public CheckHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.text);
      checkIcon = (IconFontImageView) itemView.findViewById(R.id.check_icon);
    }

    @Override
    protected void bindItem(DislikeItem item) {
      // Selection visuals are reapplied on every bind so that a recycled row doesn't keep the
      // previous item's checked look.
      itemView.setSelected(item.getSelected());
      checkIcon.setSelected(item.getSelected());
      if (item.getSelected()) {
        checkIcon.setImageViewIcSrc(R.style.FontIcon_CheckedIcon);
        titleView.setTextColor(context.getResources().getColor(R.color.c3));
      } else {
        checkIcon.setImageViewIcSrc(R.style.FontIcon_NormalIcon);
        titleView.setTextColor(context.getResources().getColor(R.color.black_icon));
      }
      // The label comes from an option's title or a reason's text, and any other item type gets an
      // empty label.
      if (item instanceof DislikeConfig.DislikeOption) {
        titleView.setText(((DislikeConfig.DislikeOption) item).title);
      } else if (item instanceof ReportReason) {
        titleView.setText(((ReportReason) item).reasonText);
      } else {
        titleView.setText("");
      }
    }

    @Override
    protected void attachClickListener() {
      // Updates the row in place instead of asking the adapter to rebind, so the views and the
      // item flag have to be changed together.
      itemView.setOnClickListener(new DebouncedClickListener(400) {
        @Override
        public void onSingleClick(View v) {
          // The flag is flipped first, so a row that was unselected takes the checked branch
          // below.
          item.setSelected(!item.getSelected());
          itemView.setSelected(item.getSelected());
          checkIcon.setSelected(item.getSelected());
          if (item.getSelected()) {
            checkedCount++;
            titleView.setTextColor(context.getResources().getColor(R.color.c3));
            checkIcon.setImageViewIcSrc(R.style.FontIcon_CheckedIcon);
            if (itemListener != null) {
              itemListener.onItemChecked(item, getAdapterPosition(), checkedCount);
            }
          } else {
            uncheckedCount++;
            checkIcon.setImageViewIcSrc(R.style.FontIcon_NormalIcon);
            titleView.setTextColor(context.getResources().getColor(R.color.black_icon));
            if (itemListener != null) {
              itemListener.onItemUnchecked(item, getAdapterPosition(), uncheckedCount);
            }
          }
        }
      });
    }
  }

  private class ArrowHolder extends ItemHolder<DislikeItem> {
    private TextView titleView;
    private ImageView arrowIcon;

    public ArrowHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.text);
      arrowIcon = (ImageView) itemView.findViewById(R.id.arrow_icon);
    }

    @Override
    protected void bindItem(DislikeItem item) {
      if (item instanceof DislikeConfig.DislikeOption) {
        titleView.setText(((DislikeConfig.DislikeOption) item).title);
      } else if (item instanceof ReportReason) {
        titleView.setText(((ReportReason) item).reasonText);
      } else {
        titleView.setText("");
      }
    }

    @Override
    protected void attachClickListener() {
      // Arrow rows keep no selection state; a tap only tells the listener which item and position
      // were chosen.
      itemView.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
          if (itemListener != null) {
            itemListener.onItemSelected(item, getAdapterPosition());
          }
        }
      });
    }
  }

  private class CopyrightHolder extends ItemHolder<DislikeItem> {
    private TextView titleView;

    public CopyrightHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.copyright);
    }

    @Override
    protected void bindItem(DislikeItem item) {
      if (item instanceof DislikeConfig.DislikeOption) {
        titleView.setText(((DislikeConfig.DislikeOption) item).title);
      } else if (item instanceof ReportReason) {
        titleView.setText(((ReportReason) item).reasonText);
      } else {
        String[] bindKinds = new String[1];
        bindKinds[0] = "copyright@site.example";
        String copyRightText = context.getString(R.string.feedback_copyright, bindKinds);
        titleView.setText(copyRightText);
      }
    }

    @Override
    protected void attachClickListener() {
      // The listener does nothing, so tapping this row has no effect.
      itemView.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
        }
      });
    }
  }

  /**
   * onItemChecked and onItemUnchecked get the adapter's running tap counts, not the number of rows
   * checked right now.
   */
  public interface FeedbackItemListener {
    void onItemSelected(DislikeItem item, int position);

    void onItemChecked(DislikeItem item, int position, int checkedCount);

    void onItemUnchecked(DislikeItem item, int position, int uncheckedCount);
  }
}
