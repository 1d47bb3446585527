/*
 * Binds TradeDispatchEntity records to list rows showing the amount, card number, update time, an
 * upload label and a review label. The review label's text colour depends on the record's check
 * flag. Each row's ViewHolder therefore remembers the colour its layout started with and restores
 * it for unreviewed records. setDeviceList swaps in a shallow copy of a new list and triggers a
 * redraw.
 */
package com.evdeto.jlpay.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdeto.jlpay.entity.TradeDispatchEntity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

import java.util.ArrayList;

public class TradeDispatchListAdapter extends BaseAdapter {

	/**
	 * Holds the constructor's list by reference until setDeviceList replaces it with a copy.
	 */
	private ArrayList<TradeDispatchEntity> mdata;
	private Context context;
	private LayoutInflater layoutInflater;

	public class ViewHolder{
		public TextView tradedispatchAmount_tv;
		public TextView tradedispatchPan_tv; 
		public TextView tradedispatchTradeTime_tv;
		public TextView tradedispatchUploadState_tv; 
		public TextView tradedispatchVerifyState_tv;
		public ColorStateList tradedispatchVerifyStateDefaultColors;
		
	}

	public TradeDispatchListAdapter(ArrayList<TradeDispatchEntity> data,
			Context context) {
		super();
		mdata = data;
		layoutInflater = LayoutInflater.from(context);
		// Kept only to look up colour resources in getView.
		this.context = context;
	}

	public void setDeviceList(ArrayList<TradeDispatchEntity> data) {
	    if (data!= null){
	    	// A null argument is ignored, leaving the current rows shown.
	    	mdata = (ArrayList<TradeDispatchEntity>) data.clone();
	    	notifyDataSetChanged();
	    }
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.tradedispatch_list, null);
			holder.tradedispatchAmount_tv = (TextView) convertView.findViewById(R.id.tradedispatchAmount_tv);
			holder.tradedispatchPan_tv = (TextView) convertView.findViewById(R.id.tradedispatchPan_tv);
			holder.tradedispatchTradeTime_tv = (TextView) convertView.findViewById(R.id.tradedispatchTradeTime_tv);
			holder.tradedispatchUploadState_tv = (TextView) convertView.findViewById(R.id.tradedispatchUploadState_tv);
			holder.tradedispatchVerifyState_tv = (TextView) convertView.findViewById(R.id.tradedispatchVerifyState_tv);
			// Captured once at inflation, before any branch below recolours the view. Without it,
			// a recycled row that had shown a pass or reject colour would keep that colour for an
			// unreviewed record.
			holder.tradedispatchVerifyStateDefaultColors = holder.tradedispatchVerifyState_tv.getTextColors();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The amount is shown as stored, with no scaling or formatting.
		holder.tradedispatchAmount_tv.setText("￥ "+mdata.get(position).getAmtTrans());
		holder.tradedispatchPan_tv.setText(mdata.get(position).getPan());
		holder.tradedispatchTradeTime_tv.setText(Utils.FormatDateTimeString(mdata.get(position).getUpdtDate()));
		// Only the string "0" selects the uploaded label. Any other value, including null, shows
		// the other label.
		if ("0".equals(mdata.get(position).getUploadFlag())){
			holder.tradedispatchUploadState_tv.setText("已上传");
		}else{
			holder.tradedispatchUploadState_tv.setText("未上传");
		}
		// "0" and "2" each set an explicit colour. Every other check flag, null included, falls to
		// the default branch.
		if ("0".equals(mdata.get(position).getCheckFlag())){
			holder.tradedispatchVerifyState_tv.setText("审核通过");
			holder.tradedispatchVerifyState_tv.setTextColor(context.getResources().getColor(R.color.pass));
		}else if ("2".equals(mdata.get(position).getCheckFlag())){
			holder.tradedispatchVerifyState_tv.setText("审核拒绝");
			holder.tradedispatchVerifyState_tv.setTextColor(context.getResources().getColor(R.color.title_text_color));
		}else{
			holder.tradedispatchVerifyState_tv.setText("未审核");
			holder.tradedispatchVerifyState_tv.setTextColor(holder.tradedispatchVerifyStateDefaultColors);
		}
		return convertView;
	}

}
