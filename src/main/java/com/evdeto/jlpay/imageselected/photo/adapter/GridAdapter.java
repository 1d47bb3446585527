/*
 * Shows the confirmed images from GirdItemAdapter.selectedpicPath plus one trailing "add" cell. It
 * keeps no list of its own, so callers must call update after the static list changes.
 */
package com.evdeto.jlpay.imageselected.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdeto.jlpay.imageselected.photo.ImageLoader;
import com.evdeto.jltpay.R;

/**
 * 调单页的图片格子：已选入的图片（GirdItemAdapter.selectedpicPath），最后一格是"添加"
 */
public class GridAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** 已选图片有变化时刷新 */
	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell for "add"; with no images, the grid holds only that cell.
		return GirdItemAdapter.selectedpicPath.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The "add" cell has no data item, so getItem returns null for it.
		return position < GirdItemAdapter.selectedpicPath.size() ? GirdItemAdapter.selectedpicPath.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_grid_item, parent, false);
			// The check mark is hidden once, when the view is inflated, and recycled views keep it
			// hidden.
			convertView.findViewById(R.id.photo_item_select).setVisibility(View.GONE);
		}
		image = (ImageView) convertView.findViewById(R.id.photo_item_image);
		if (position == GirdItemAdapter.selectedpicPath.size()) {
			// Clearing the tag stops a pending image load from replacing the "add" icon in a
			// recycled view, because that load's main-thread callback checks the tag.
			image.setTag(null);
			image.setImageResource(R.drawable.add);
		} else {
			image.setImageResource(R.drawable.photo_bg);
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(GirdItemAdapter.selectedpicPath.get(position), image);
		}
		return convertView;
	}
}
