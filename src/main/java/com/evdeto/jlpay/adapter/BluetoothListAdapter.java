/*
 * Supplies rows for a list of device identifier strings, each showing the string with a label
 * chosen by its length, plus a check image on the row whose string equals the selected item given
 * at construction. Rows are inflated once and then recycled through a ViewHolder stored as the
 * view's tag.
 */
package com.evdeto.jlpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

import java.util.List;

public class BluetoothListAdapter extends BaseAdapter {
	private List<String> Stringlist;
	private LayoutInflater layoutInflater;
	/**
	 * Compared with each row's string using equals; the two-argument constructor leaves it null,
	 * so with that constructor no row is marked.
	 */
	private String selectItem;

	public BluetoothListAdapter(List<String> list, Context ctx, String selectItem) {
		Stringlist = list;
		layoutInflater = LayoutInflater.from(ctx);
		this.selectItem = selectItem;
		Utils.LogShow("选择", selectItem + "");
	}

	public BluetoothListAdapter(List<String> list, Context ctx) {
		Stringlist = list;
		layoutInflater = LayoutInflater.from(ctx);

	}

	@Override
	public int getCount() {
		return Stringlist.size();
	}

	@Override
	public Object getItem(int position) {
		return Stringlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.stringlist, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.stringtitle);
			viewHolder.select = (ImageView) convertView.findViewById(R.id.item_selected);
			convertView.setTag(viewHolder);   //通过setTag将ViewHolder和convertView绑定
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); //通过getTag将ViewHolder取出，实现历史缓存
		}
		// Exactly eight characters selects the terminal-number label; any other length, including
		// an empty string, gets the SN label. For example "12345678" gets the first label and a
		// twelve-character string gets the second.
		if (Stringlist.get(position).length() == 8) {
			viewHolder.content.setText("设备终端号：" + Stringlist.get(position).toString());
			if (Stringlist.get(position).toString().equals(selectItem)) {
				// Visibility is set in every branch because a recycled row may still show the mark
				// from the position it held before.
				viewHolder.select.setVisibility(View.VISIBLE);
			} else {
				viewHolder.select.setVisibility(View.GONE);
			}
		} else {
			viewHolder.content.setText("SN号：" + Stringlist.get(position).toString());
			if (Stringlist.get(position).toString().equals(selectItem)) {
				viewHolder.select.setVisibility(View.VISIBLE);
			} else {
				viewHolder.select.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView content;
		public ImageView select;
	}
}
