/*
 * Keeps the question's pictures in a list and shows each one as a square ImageView in a grid.
 * setImages replaces the list and addImage appends to it, and each is followed by
 * notifyDataSetChanged. getView picks each picture's source, using its local path first and its
 * url otherwise.
 */
package com.ss.android.wenda.ask.adapter;

import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ss.android.framework.image.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures added to a question, shown in a grid: a local picture from its file, an uploaded
 * one from its url.
 */
public class AskImageAdapter extends BaseAdapter {
    private final FragmentManager fragmentManager;
    /**
     * The order of this list is the order of the grid cells, and getImages hands out this same
     * list.
     */
    private final ArrayList<Image> images = new ArrayList<>();

    public AskImageAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setImages(List<Image> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addImage(Image image) {
        if (image != null) {
            images.add(image);
            notifyDataSetChanged();
        }
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Image getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        if (convertView == null) {
            // Each cell is a quarter of the screen width on each side, so a 1080 px wide screen
            // gives 270 by 270. Only a newly made view is sized; a recycled one keeps its params.
            int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Image image = getItem(position);
        // A picture still on the device is shown from local_uri even after it also has a url.
        String source = !TextUtils.isEmpty(image.local_uri) ? image.local_uri : image.url;
        if (TextUtils.isEmpty(source)) {
            view.setImageDrawable(null);
        } else if (source.startsWith("/")) {
            view.setImageURI(Uri.fromFile(new java.io.File(source)));
        } else {
            view.setImageURI(Uri.parse(source));
        }
        return view;
    }
}
