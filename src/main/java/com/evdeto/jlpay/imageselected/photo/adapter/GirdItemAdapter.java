/*
 * Backs the picker grid and owns the static lists through which picked images move between
 * screens. select toggles a path in mSelectedImage, confirmSelected appends the picks to the two
 * confirmed lists, and GridAdapter reads those lists. Because the lists are static, they outlive
 * any one activity and every screen sees the same contents.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片页的图片格子：点一下勾选，再点取消（select）。
 * mSelectedImage 是本次勾选的图片路径；确定后并入 selectedpicPath / selectedpicName（已选入调单的全部图片的路径和文件名）
 */
public class GirdItemAdapter extends BaseAdapter {

	/** 本次勾选的图片（完整路径） */
	public static List<String> mSelectedImage = new ArrayList<String>();
	/** 已选入的全部图片（完整路径） */
	public static List<String> selectedpicPath = new ArrayList<String>();
	/** 已选入的全部图片（文件名），与 selectedpicPath 一一对应 */
	public static List<String> selectedpicName = new ArrayList<String>();

	/**
	 * Held by reference: the activity fills this list later and then calls notifyDataSetChanged.
	 */
	private List<String> mDatas;
	private LayoutInflater mInflater;

	public GirdItemAdapter(Context context, List<String> datas) {
		this.mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	/** 勾选或取消第 position 张图片，返回本次已勾选的张数 */
	public int select(int position) {
		String path = mDatas.get(position);
		// Paths are matched by equals. Tapping the same cell twice adds and then removes the path,
		// returning 1 and then 0.
		if (mSelectedImage.contains(path)) {
			mSelectedImage.remove(path);
		} else {
			mSelectedImage.add(path);
		}
		// The refresh redraws the tapped cell's check mark.
		notifyDataSetChanged();
		return mSelectedImage.size();
	}

	/** 确定：把本次勾选的图片并入已选列表 */
	public static void confirmSelected() {
		// Nothing checks for duplicates, so a path confirmed in two passes appears twice in both
		// lists; the two lists stay the same length.
		for (String path : mSelectedImage) {
			selectedpicPath.add(path);
			selectedpicName.add(new File(path).getName());
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_grid_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.photo_item_image);
			viewHolder.mSelect = (ImageView) convertView.findViewById(R.id.photo_item_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String path = mDatas.get(position);
		// The placeholder is set first, because a recycled view would otherwise show the previous
		// cell's image until the new load finishes.
		viewHolder.mImageView.setImageResource(R.drawable.photo_bg);
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, viewHolder.mImageView);
		// The check mark is worked out again from the pick list on every bind, because views are
		// recycled between positions.
		viewHolder.mSelect.setImageResource(mSelectedImage.contains(path) ? R.drawable.check_yes : R.drawable.check_no);
		return convertView;
	}

	private class ViewHolder {
		ImageView mImageView;
		ImageView mSelect;
	}
}
