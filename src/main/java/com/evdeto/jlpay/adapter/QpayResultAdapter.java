/*
 * Binds quick-pay result records to rows inflated from trade_record. Each row shows a success or
 * failure label, the amount with two decimals, the card number with its middle passed to
 * Replace2Asterisks, and the formatted creation time. The list and click listener are kept from
 * the constructor, and rows are bound by position.
 */
package com.evdeto.jlpay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdeto.jlpay.interfaceimp.RecycerViewItemOnclicker;
import com.evdeto.jlpay.quickpay.QPayResultEntity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class QpayResultAdapter extends RecyclerView.Adapter<QpayResultAdapter.QpayResultViewHolder> {
    private ArrayList<QPayResultEntity> data;
    private Context mContext;
    private RecycerViewItemOnclicker itemOnclicker;

    public QpayResultAdapter(Context context, ArrayList<QPayResultEntity> list, RecycerViewItemOnclicker itemOnclicker) {
        data = list;
        mContext = context;
        this.itemOnclicker = itemOnclicker;
    }

    @NonNull
    @Override
    public QpayResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.trade_record, parent, false);
        return new QpayResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull QpayResultViewHolder holder, int position) {
        if (holder == null) return;
        // Only status "1" is treated as success; every other value, null included, shows the
        // failure label.
        holder.trade_type_tv.setText("1".equals(data.get(position).getStatus()) ? "消费成功" : "消费失败");
        // Dividing the hundredths value by 100 and fixing scale 2 turns "5" into 0.05 and "12000"
        // into 120.00.
        String str = new BigDecimal(data.get(position).getMoney()).divide(new BigDecimal(100)).setScale(2).toPlainString();
        holder.trade_amount_tv.setText(str);
        String trade_cardNo = data.get(position).getPaymentCardNum();

        // For a 19-digit number, the substring from index 6 to index 15 (9 characters) is passed
        // with the count 19 - 10 = 9. Numbers of ten characters or fewer are shown unchanged.
        if (trade_cardNo.length() > 10) {
            String trade_cardNo_old = trade_cardNo.substring(6, trade_cardNo.length() - 4);
            trade_cardNo = Utils.Replace2Asterisks(trade_cardNo, trade_cardNo_old, trade_cardNo.length() - 10);
        }
        Utils.setText(holder.trade_cardNo_tv, trade_cardNo);
        Utils.setText(holder.trade_time_tv, Utils.FormatDateTimeString(data.get(position).getCreationTime()));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (data == null) return 0;
        return data.size();
    }

    static class QpayResultViewHolder extends RecyclerView.ViewHolder {
        private TextView trade_amount_tv, trade_cardNo_tv, trade_type_tv, trade_time_tv;

        public QpayResultViewHolder(View itemview) {
            super(itemview);
            trade_type_tv = itemview.findViewById(R.id.trade_type_tv);
            trade_amount_tv = itemview.findViewById(R.id.trade_amount_tv);
            trade_cardNo_tv = itemview.findViewById(R.id.trade_cardNo_tv);
            trade_time_tv = itemview.findViewById(R.id.trade_time_tv);
        }
    }
}
