/*
 * Adapts a list of image URLs to grid cells, reusing recycled cells and loading each URL into the
 * cell's image through ViewFactory.
 */
package com.dravolor.demo.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravolor.R;
import com.dravolor.util.ViewFactory;

import java.util.ArrayList;

/** Grid cells showing the pictures at urls (the list is read, not copied). */
public class MyGridAdapter extends BaseAdapter {
	/**
	 * The list is read on every call, so changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<String> urls;
	private final Context context;

	public MyGridAdapter(ArrayList<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing convertView is inflated. A recycled cell just receives the new URL, so
		// the image must be set on every call.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_published_grida, parent, false);
		ViewFactory.getImageView((ImageView) convertView.findViewById(R.id.item_grida_image), urls.get(position));
		return convertView;
	}
}
