/*
 * Backs a flat list of cities that is kept sorted by listName, with an optional click callback.
 * setItems sorts and redraws the whole list. Each bound row shows the city's listName and, when a
 * listener is set, reports the row's position and city on click.
 */
package com.ss.android.application.article.local;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter {

  private LayoutInflater inflater;

  private List<City> items;

  private ItemClickListener itemClickListener;

  public CityListAdapter(Context context) {

    items = new ArrayList<>();

    inflater = LayoutInflater.from(context);
  }

  /**
   * Set this before rows are bound: bindItem attaches a click handler only when a listener is
   * present, so rows bound earlier stay unclickable until they are rebound.
   */
  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ItemViewHolder) holder, position);
  }

  public ItemViewHolder createItemViewHolder(ViewGroup parent, int type) {
    View v = inflater.inflate(R.layout.city_content_item, parent, false);
    return new ItemViewHolder(v);
  }

  /**
   * The click handler keeps the position from bind time and checks it against the current size, so
   * a click after the list has shrunk cannot index past its end.
   */
  public void bindItem(ItemViewHolder viewHolder, final int position) {
    TextView textView = viewHolder.textView;
    textView.setText(items.get(position).listName);
    if (itemClickListener != null) {
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (position >= 0 && position < items.size()) {
            itemClickListener.onItemClick(v, position, items.get(position));
          }
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Keeps and sorts the caller's list in place rather than a copy, so the caller sees the new
   * order; the list must be non-null for Collections.sort.
   */
  public void setItems(List<City> items) {
    this.items = items;
    Collections.sort(this.items, new ListNameComparator());
    notifyDataSetChanged();
  }

  class ItemViewHolder extends RecyclerView.ViewHolder {

    private TextView textView;

    public ItemViewHolder(View itemView) {
      super(itemView);

      textView = (TextView) itemView.findViewById(com.facebook.ads.R.id.text);
    }
  }

  /**
   * Also the callback type CityPickFragment hands to its search result page, so both lists lead to
   * the same city selection.
   */
  public interface ItemClickListener {
    void onItemClick(View v, int position, City city);
  }
}
