/*
 * Binds a list of Trade records to list rows showing each record's masked card number, type label,
 * short timestamp and amount. setDeviceList replaces the rows wholesale and clearDeviceList
 * empties them, and both trigger a redraw.
 */
package com.evdeto.jlpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdeto.jlpay.entity.Trade;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TradeAdapter extends BaseAdapter {

	private ArrayList<Trade> TradedataLsit = new ArrayList<Trade>();

	private LayoutInflater layoutInflater;
	
	public TradeAdapter(ArrayList<Trade> tradedataLsit, Context context) {
		super();
		TradedataLsit = tradedataLsit;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setDeviceList(ArrayList<Trade> mTradedataLsit) {
		if(mTradedataLsit != null){
			// This is a shallow clone, so later adds or removes on the caller's list do not change
			// the rows until the next call. A null argument leaves the current rows in place.
			TradedataLsit =  (ArrayList<Trade>) mTradedataLsit.clone();
		    notifyDataSetChanged();
		}
    }
	
	public void clearDeviceList() {
		if(TradedataLsit != null){
			// Clears whatever list is held. Right after construction that is the caller's own
			// list, not a copy.
			TradedataLsit.clear();
		}
		notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return TradedataLsit.size();
	}

	@Override
	public Object getItem(int position) {
		return  TradedataLsit.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// Rows are inflated once and their TextViews cached in a ViewHolder tag, so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.trade_record, null);
			viewHolder.amount_tv = (TextView) convertView.findViewById(R.id.trade_amount_tv);
			viewHolder.cardNo_tv = (TextView) convertView.findViewById(R.id.trade_cardNo_tv);
			viewHolder.type_tv = (TextView) convertView.findViewById(R.id.trade_type_tv);
			viewHolder.time_tv = (TextView) convertView.findViewById(R.id.trade_time_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String cardNo = TradedataLsit.get(position).getPan();
		String temp = cardNo;
		// The guard keeps substring(6, length-4) valid and leaves numbers of 10 characters or
		// fewer unmasked. For a 16-digit number the hidden span is characters 6 to 11, and the
		// count passed is 6.
		if(cardNo.length() > 10){
			// mask everything between the first 6 and the last 4 digits
			temp = Utils.Replace2Asterisks(cardNo, cardNo.substring(6,cardNo.length()-4), cardNo.length()-10);
		}
		Utils.setText(viewHolder.cardNo_tv, temp);

		if("消费".equals(TradedataLsit.get(position).getTxnNum())){
			Utils.setText(viewHolder.type_tv, "消　　费");
		}else{
			Utils.setText(viewHolder.type_tv, TradedataLsit.get(position).getTxnNum());
		}

		StringBuffer stringBuffer = new StringBuffer(TradedataLsit.get(position).getInstTime());
		stringBuffer.insert(2, ":");
		stringBuffer.insert(5, ":");
		String time = Utils.FormatDateTimeString(
				TradedataLsit.get(position).getInstDate()+TradedataLsit.get(position).getInstTime(),
				"yyyy/MM/dd HH:mm:ss"
				);
		// A yyyy/MM/dd HH:mm:ss string is 19 characters, so characters 5 to 18 give MM/dd HH:mm:ss
		// without the year. A shorter result would throw.
		Utils.setText(viewHolder.time_tv,time.substring(5,19));
		// Divides the stored amount by 100 and fixes two decimals, so 1250 becomes 12.50 and 7
		// becomes 0.07.
		String amountYuan = new BigDecimal(TradedataLsit.get(position).getAmtTrans()).divide(new BigDecimal(100)).setScale(2).toPlainString();
		Utils.setText(viewHolder.amount_tv, "￥: "+amountYuan);
		return convertView;
	}
	
	private class ViewHolder{
		public TextView amount_tv;
		public TextView cardNo_tv;
		public TextView cardNo_orderId_tv;
		public TextView time_tv;
		public TextView type_tv;
		
	}

}
