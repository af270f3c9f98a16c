/*
 * Shows a list of menu items in a RecyclerView, each as either a selectable language row or a
 * title row, with the view type taken from the item's getType(). createHolder inflates one layout
 * per type, and bindHolder stores the item on the holder, fills its views and attaches listeners.
 * A tap on a language row flips the item's selected flag and mirrors it onto the row views. Only a
 * newly selected item is reported, with its adapter position, to the listener set through
 * setOnItemClickListener. The adapter copies the list given to its constructor, but it shares the
 * item objects with the caller.
 */
package com.ss.android.application.app.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.article.pagenewark.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {
  /**
   * These values must match what MineMenuItem.getType() returns, because getItemViewType passes
   * that value straight through; any other value makes createHolder return null.
   */
  private static final int TYPE_LANGUAGE_VIEW = 1;
  private static final int TYPE_LANGUAGE_DIALOG_TITLE = 2;

  private Context context;
  /**
   * Adding to or removing from the caller's list later has no effect here, but selection changes
   * made on these items are visible to the caller.
   */
  private List<MineMenuItem> items = new ArrayList<>();

  private OnLanguageSelectedListener listener;

  public LanguageAdapter(Context context, List<MineMenuItem> items) {
    this.context = context;
    this.items.addAll(items);
  }

  public interface OnLanguageSelectedListener {
    void onItemSelected(MineMenuItem item, int position);
  }

  public void setOnItemClickListener(OnLanguageSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because createHolder only ever builds LanguageViewHolder or TitleViewHolder.
    bindHolder((BaseViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    return createHolder(parent, type);
  }

  /**
   * When the type matches neither constant, holder stays null and is returned as null.
   */
  public BaseViewHolder createHolder(ViewGroup parent, int type) {
    BaseViewHolder holder = null;
    View view;
    switch (type) {
      case TYPE_LANGUAGE_VIEW:
        view = LayoutInflater.from(context).inflate(R.layout.language_check_view, parent, false);
        holder = new LanguageViewHolder(view);
        break;
      case TYPE_LANGUAGE_DIALOG_TITLE:
        view = LayoutInflater.from(context).inflate(R.layout.language_dialog_title, parent, false);
        holder = new TitleViewHolder(view);
        break;
      default:
        break;
    }
    return holder;
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  public void bindHolder(final BaseViewHolder holder, final int position) {
    int type = getItemViewType(position);
    MineMenuItem item = items.get(position);
    // The item must be set before bindListeners, because the click handler reads the holder's item
    // field and not this local one, so a recycled holder always acts on the item it was last bound
    // to.
    holder.setItem(item);
    switch (type) {
      case TYPE_LANGUAGE_VIEW:
        LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
        languageViewHolder.bindData(item);
        // Listeners are set again on every bind, and each call replaces the one already on the
        // same itemView.
        languageViewHolder.bindListeners();
        break;

      case TYPE_LANGUAGE_DIALOG_TITLE:
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        titleViewHolder.bindData(item);
        titleViewHolder.bindListeners();
      default:
        break;
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected MineMenuItem item;
    public BaseViewHolder(View itemView) {
      super(itemView);
    }

    public void setItem(MineMenuItem item) {
      this.item = item;
    }

    protected abstract void bindData(MineMenuItem item);

    protected abstract void bindListeners();
  }

  private class LanguageViewHolder extends BaseViewHolder {

    private TextView labelView;
    private LinearLayout rootView;

    public LanguageViewHolder(View itemView) {
      super(itemView);
      labelView = (TextView) itemView.findViewById(R.id.language_text);
      rootView = (LinearLayout) itemView.findViewById(R.id.language_root);
    }

    @Override
    protected void bindData(final MineMenuItem menuItem) {
      // The selected state goes to both itemView and the inner root layout, so a state-dependent
      // background on either of them follows the item.
      this.itemView.setSelected(menuItem.isSelected());
      rootView.setSelected(menuItem.isSelected());
      if (menuItem instanceof MineMenuItem) {
        labelView.setText(menuItem.getText());
      } else {
        labelView.setText("");
      }
    }

    @Override
    protected void bindListeners() {
      // Touch handling only recolors the label: c0 while pressed, and black_icon again on up or
      // cancel. Returning false leaves the event unconsumed, so the click listener still fires.
      itemView.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          int action = event.getAction();
          switch (action) {
            case MotionEvent.ACTION_DOWN:
              labelView.setTextColor(context.getResources().getColor(R.color.c0));
              break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
              labelView.setTextColor(context.getResources().getColor(R.color.black_icon));
            default:
              break;
          }
          return false;
        }
      });
      itemView.setOnClickListener(new DebouncedClickListener(400L) {
        @Override
        public void onSingleClick(View view) {
          // The tap toggles the flag; for example, false becomes true and onItemSelected is
          // called, while true becomes false and the listener is not told. Other rows keep their
          // own flags.
          item.setSelected(!item.isSelected());
          itemView.setSelected(item.isSelected());
          rootView.setSelected(item.isSelected());
          if (item.isSelected() && listener != null) {
            // getAdapterPosition gives the row's current position, which can differ from the
            // position passed to the last bind after the list has changed.
            listener.onItemSelected(item, getAdapterPosition());
          }
        }
      });
    }
  }

  private class TitleViewHolder extends BaseViewHolder {

    private TextView titleView;

    public TitleViewHolder(View itemView) {
      super(itemView);
      // Title rows reuse the language_text id, looked up in their own layout.
      titleView = (TextView)itemView.findViewById(R.id.language_text);
    }

    @Override
    protected void bindData(final MineMenuItem menuItem) {
      if (menuItem instanceof MineMenuItem) {
        titleView.setText(menuItem.getText());
      } else {
        titleView.setText("");
      }
    }

    @Override
    protected void bindListeners() {
      itemView.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {

        }
      });

    }
  }

}
