/*
 * Supplies the row views for the indexed city list. The IndexableAdapter base asks for title rows
 * and content rows; this adapter inflates a layout for each and fills in the index title or the
 * city's listName. Both holder types look up the same text view id, each in its own layout.
 */
package com.ss.android.application.article.local;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.article.local.indexableview.IndexableAdapter;
import com.ss.android.article.pagenewark.R;

public class CityAdapter extends IndexableAdapter<City> {

  private LayoutInflater inflater;

  public CityAdapter(Context context) {
    inflater = LayoutInflater.from(context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
    View view = inflater.inflate(R.layout.city_title_item, parent, false);
    return new TitleViewHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
    View view = inflater.inflate(R.layout.city_content_item, parent, false);
    return new ContentViewHolder(view);
  }

  @Override
  public void onBindTitle(RecyclerView.ViewHolder holder, String indexTitle) {
    // The cast holds because the base adapter binds title rows with holders made by
    // onCreateTitleViewHolder; a holder from any other factory would throw ClassCastException.
    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
    titleViewHolder.titleView.setText(indexTitle);
  }

  @Override
  public void onBindContent(RecyclerView.ViewHolder holder, City entity) {
    ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
    // Rows show listName, while onCityClick in CityPickFragment uses the name field for the
    // category title.
    contentViewHolder.contentView.setText(entity.listName);
  }

  private class TitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public TitleViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(com.facebook.ads.R.id.text);
    }
  }

  private class ContentViewHolder extends RecyclerView.ViewHolder {

    private TextView contentView;

    public ContentViewHolder(View itemView) {
      super(itemView);
      contentView = (TextView) itemView.findViewById(com.facebook.ads.R.id.text);
    }
  }
}
