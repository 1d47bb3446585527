/*
 * Renders code-payment trade records, each row showing the goods name, a trade-type label derived
 * from the order type, a time, a success or failure label and an amount converted from hundredths.
 * The constructor keeps the caller's list itself, while setDeviceList swaps in a shallow clone.
 * The two paths therefore differ in whether later edits to the caller's list show up here. Rows
 * are recycled through a ViewHolder kept as the view's tag.
 */
package com.evdeto.jlpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdeto.jlpay.entity.CodeTrade;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CodeTradeAdapter extends BaseAdapter {
	private ArrayList<CodeTrade> TradedataLsit = new ArrayList<>();
	private LayoutInflater layoutInflater;

	public CodeTradeAdapter(ArrayList<CodeTrade> listdata, Context ctx) {
		this.TradedataLsit = listdata;
		layoutInflater = LayoutInflater.from(ctx);
	}

	/**
	 * A null list is ignored and the current rows stay. Otherwise the adapter holds a clone, so
	 * the caller can keep editing its own list without changing what is shown until the next call.
	 */
	public void setDeviceList(ArrayList<CodeTrade> list) {
		if (list != null) {
			TradedataLsit = (ArrayList<CodeTrade>) list.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the held list in place. If it is still the list passed to the constructor, the
	 * caller's list is emptied too.
	 */
	public void clearDeviceList() {
		if (TradedataLsit != null) TradedataLsit.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return TradedataLsit.size();
	}

	@Override
	public Object getItem(int position) {
		return TradedataLsit.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.codetrade_record, null);
			viewHolder.codeGoodsName_tv = (TextView) convertView.findViewById(R.id.codeGoodsName_tv);
			viewHolder.codetradeType_tv = (TextView) convertView.findViewById(R.id.codetradeType_tv);
			viewHolder.codetradeAmount_tv = (TextView) convertView.findViewById(R.id.codetradeAmount_tv);
			viewHolder.codeTradeTime_tv = (TextView) convertView.findViewById(R.id.codeTradeTime_tv);
			viewHolder.codeTradeState_tv = (TextView) convertView.findViewById(R.id.codeTradeState_tv);
			convertView.setTag(viewHolder);   //通过setTag将ViewHolder和convertView绑定
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); //通过getTag将ViewHolder取出，实现历史缓存
		}
		// Codes ending in 0, 1 and 2 share the same three labels under either the W or the A
		// prefix. Any other code sets no type text here.
		if ("W0".equals(TradedataLsit.get(position).getOrderType()) || "A0".equals(TradedataLsit.get(position).getOrderType())) {
			Utils.setText(viewHolder.codetradeType_tv, "消费");
		} else if ("W1".equals(TradedataLsit.get(position).getOrderType()) || "A1".equals(TradedataLsit.get(position).getOrderType())) {
			Utils.setText(viewHolder.codetradeType_tv, "退款");
		} else if ("W2".equals(TradedataLsit.get(position).getOrderType()) || "A2".equals(TradedataLsit.get(position).getOrderType())) {
			Utils.setText(viewHolder.codetradeType_tv, "消费撤销");
		}
		Utils.setText(viewHolder.codeGoodsName_tv, TradedataLsit.get(position).getGoodsName());
		// The pay time is preferred; the trade time is shown only when the pay time is empty.
		if (Utils.isNotEmpty(TradedataLsit.get(position).getPayTime())) {
			Utils.setText(viewHolder.codeTradeTime_tv, Utils.FormatDateTimeString(TradedataLsit.get(position).getPayTime()));
		} else {
			Utils.setText(viewHolder.codeTradeTime_tv, Utils.FormatDateTimeString(TradedataLsit.get(position).getTradeTime()));
		}
		// Only the exact string "00000" counts as success; any other value, including null, shows
		// the failure label.
		if ("00000".equals(TradedataLsit.get(position).getPayStatus()))
			viewHolder.codeTradeState_tv.setText("消费成功");
		else
			viewHolder.codeTradeState_tv.setText("消费失败");
		// The stored value is in hundredths, so "1250" becomes 12.5 after dividing by 100 and
		// 12.50 after fixing two decimal places. toPlainString keeps exponent notation out of the
		// text.
		String str = new BigDecimal(TradedataLsit.get(position).getTradeMoney()).divide(new BigDecimal(100)).setScale(2).toPlainString();
		Utils.setText(viewHolder.codetradeAmount_tv, "￥: " + str);
		return convertView;
	}

	public class ViewHolder {
		public TextView codeGoodsName_tv, codetradeAmount_tv, codetradeType_tv, codeTradeTime_tv, codeTradeState_tv;
	}

}
