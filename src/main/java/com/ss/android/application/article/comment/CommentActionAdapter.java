/*
 * Builds the rows of a list from a fixed array of icon-and-text action items, one row per array
 * slot. getView inflates the row layout only when no recycled view is passed in. It keeps the icon
 * and text child views in a holder on the row's tag, and every call, including ones with a
 * recycled row, uses that holder to bind the item at the requested position.
 */
package com.ss.android.application.article.comment;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;

public class CommentActionAdapter extends BaseAdapter {
    public static class ActionItem {
        final Drawable icon;
        final int textResId;

        public ActionItem(Drawable icon, int textResId) {
            this.icon = icon;
            this.textResId = textResId;
        }
    }

    private final ActionItem[] items;

    public CommentActionAdapter(ActionItem[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list, so no rows are shown.
        return items == null ? 0 : items.length;
    }

    public ActionItem getItemAt(int position) {
        return items == null ? null : items[position];
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The array index serves as the id because the final array never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_dialog_item,
                    parent, false);
            ViewHolder holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(com.facebook.ads.R.id.icon);
            holder.textView = (TextView) convertView.findViewById(com.facebook.ads.R.id.text);
            convertView.setTag(holder);
        }

        // Fresh and recycled rows both reach this point, so binding runs on every call and a
        // reused row never keeps the previous item's icon or text.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ActionItem item = getItemAt(position);
        holder.iconView.setImageDrawable(item.icon);
        holder.textView.setText(item.textResId);

        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView textView;
    }
}
