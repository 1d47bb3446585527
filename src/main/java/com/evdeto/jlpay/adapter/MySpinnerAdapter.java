/*
 * Feeds a spinner or list with bank entries, each row showing the bank name followed by its code.
 * A fresh row is inflated on every getView call and convertView is ignored, so no row is recycled.
 */
package com.evdeto.jlpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdeto.jlpay.entity.BankBean;
import com.evdeto.jltpay.R;

import java.util.ArrayList;

public class MySpinnerAdapter extends BaseAdapter {

    private Context mCtx;
    private ArrayList<BankBean> bankBeans;

    public MySpinnerAdapter(Context ctx, ArrayList<BankBean> bankBeans) {
        this.mCtx = ctx;
        this.bankBeans = bankBeans;
    }

    public int getCount() {
        return bankBeans.size();
    }

    public BankBean getItem(int position) {
        return bankBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(mCtx).inflate(R.layout.bank_item, null);

        if (v != null) {
            TextView nameTv = (TextView) v.findViewById(R.id.bankNoNameTv);
            // The uppercase %S conversion prints the code in upper case, three spaces after the
            // name, so a code "abc" appears as "ABC".
            nameTv.setText(String.format("%s   %S", bankBeans.get(position).getBankName(), bankBeans.get(position).getCode()));
        }
        return v;
    }

}
