/*
 * Keeps a RecyclerView adapter's rows in a list and, whenever the list is replaced or changed,
 * runs DiffUtil against a snapshot of the previous contents before taking a new snapshot. Each
 * snapshot stores the item and its hash at that moment, so an item mutated in place is seen as
 * changed. Subclasses supply the binding and may supply view types.
 */
package com.ss.android.application.article.detail.view;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DiffListAdapter<D, VH extends RecyclerView.ViewHolder> extends
    RecyclerView.Adapter<VH> {

  /**
   * Snapshots taken at the last applyDiff; they serve as the old side of the next diff.
   */
  private final List<Snapshot<D>> oldItems = new ArrayList<>();

  protected final List<D> items = new ArrayList<>();

  private final DiffUtil.Callback diffCallback = new DiffUtil.Callback() {

    @Override
    public int getOldListSize() {
      return oldItems.size();
    }

    @Override
    public int getNewListSize() {
      return items.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
      return oldItems.get(oldPosition).item.equals(items.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
      // Compares the hash recorded at snapshot time with the item's current hash, so an item that
      // passes equals but whose hash changed since the last diff still gets a change notification.
      return oldItems.get(oldPosition).itemHash == items.get(newPosition).hashCode();
    }
  };

  public final void setItems(Collection<D> items) {
    this.items.clear();
    this.items.addAll(items);
    applyDiff();
  }

  /**
   * Call after changing items in place. Updates must be dispatched before oldItems is rebuilt,
   * because the diff callback reads oldItems as the previous state.
   */
  public final void applyDiff() {
    DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);
    oldItems.clear();
    for (D item : items) {
      oldItems.add(new Snapshot<>(item));
    }
  }

  @Override
  public final void onBindViewHolder(VH holder, int position) {
    bindItem(holder, items.get(position), position);
  }

  @Override
  public final int getItemViewType(int position) {
    return resolveViewType(items.get(position), position);
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }

  /**
   * 默认使用父类的 view type，子类可覆盖
   *
   * @param item item
   * @param position position
   * @return view type
   */
  protected int resolveViewType(D item, int position) {
    return super.getItemViewType(position);
  }

  protected abstract void bindItem(VH holder, D item, int position);

  static class Snapshot<D> {

    final D item;
    final int itemHash;

    Snapshot(D item) {
      this.item = item;
      itemHash = item.hashCode();
    }
  }
}
