/*
 * Backs a selection dialog whose items may be provinces, districts, banks, organizations or plain
 * strings, with the constructor's type number choosing which cast and getter supplies each row's
 * text. A parallel list of integers marks selected rows, which are drawn red with a check image,
 * while others are drawn black without it. A click on a row is passed to the subclass through
 * viewOnclickCallback with the row's position, so the subclass decides what a selection does.
 */
package com.evdeto.jlpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.entity.CityDistrict;
import com.evdeto.jlpay.entity.OrganizationEntity;
import com.evdeto.jlpay.entity.ProviceCity;
import com.evdeto.jlpay.entity.SettleBank;
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jltpay.R;

import java.util.ArrayList;

public abstract class DialogListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<Object> objData;//数据源
	/**
	 * Needs at least as many entries as objData, because getView reads it at every position. 0
	 * means unselected and any other value means selected.
	 */
	private ArrayList<Integer> selected;   // 选中相应数据,为1时加对号
	/**
	 * Chooses the element class used in getView. Values 1 to 5 are handled, and any other value
	 * sets no text on the row.
	 */
	private int type;

	public DialogListViewAdapter(Context contenxt, ArrayList<Object> data, ArrayList<Integer> select, int type) {
		selected = select;
		this.context = contenxt;
		layoutInflater = LayoutInflater.from(contenxt);
		objData = data;
		this.type = type;
	}

	@SuppressWarnings("unchecked")
	public void setDeviceList(ArrayList<Object> list1, ArrayList<Integer> select) {
		if (list1 != null) {
			objData = (ArrayList<Object>) list1.clone();
			selected = (ArrayList<Integer>) select.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return objData.size();
	}

	@Override
	public Object getItem(int position) {
		return objData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.dialog_item_listview_layout, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.dialog_list_item_tv);
			viewHolder.selectFlag = (ImageView) convertView.findViewById(R.id.dialog_list_item_img);
			convertView.setTag(viewHolder);   //通过setTag将ViewHolder和convertView绑定
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); //通过getTag将ViewHolder取出，实现历史缓存
		}

		switch (type) {
			case 1:
				viewHolder.content.setText(((ProviceCity) objData.get(position)).getVALUE());
				break;
			case 2:
				viewHolder.content.setText(((CityDistrict) objData.get(position)).getVALUE());
				break;
			case 3:
				viewHolder.content.setText(((SettleBank) objData.get(position)).getBankName());
				break;
			case 4:
				viewHolder.content.setText(((OrganizationEntity) objData.get(position)).getMchtNm());
				break;
			case 5:
				// When the global AppType is 2, every row shows the same fixed text instead of its
				// own string.
				if (TradeTpyeEntity.AppType == 2)
					viewHolder.content.setText("11210001");
				else
					viewHolder.content.setText((String) objData.get(position));
				break;
		}

		// A new listener is set on each bind because a recycled view would otherwise report the
		// position it was first bound to.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewOnclickCallback(position);
			}
		});

		if (selected.get(position) == 0) {
			viewHolder.content.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.selectFlag.setVisibility(View.GONE);
		} else {
			viewHolder.content.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.selectFlag.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public abstract void viewOnclickCallback(int postion);

	private class ViewHolder {
		public TextView content;
		public ImageView selectFlag;
	}

}
