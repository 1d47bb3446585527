/*
 * Lists cards with their holder name, card number and a verification state taken from the check
 * flag. The name and number are partly passed through Replace2Asterisks before display. Rows are
 * recycled with a ViewHolder that also remembers the status view's layout colour, so a recycled
 * row can return to that colour while a card is still being verified.
 */
package com.evdeto.jlpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdeto.jlpay.entity.T0CardEntity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

import java.util.ArrayList;

public class T0CardListAdapter extends BaseAdapter {
    private ArrayList<T0CardEntity> dataLsit = new ArrayList<T0CardEntity>();
    private LayoutInflater layoutInflater;
    private Context context;
    public T0CardListAdapter(ArrayList<T0CardEntity> listdata, Context ctx) {
        this.dataLsit = listdata;
        this.context=ctx;
        layoutInflater = LayoutInflater.from(ctx);

    }

    @Override
    public int getCount() {
        return dataLsit.size();
    }

    @Override
    public Object getItem(int position) {
        return dataLsit.get(position);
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
            convertView = layoutInflater.inflate(R.layout.t0cardlist, null);
            viewHolder.t0Cardholder_tv = (TextView) convertView.findViewById(R.id.t0Cardholder_tv);
            viewHolder.t0CardId_tv = (TextView) convertView.findViewById(R.id.t0CardId_tv);
            viewHolder.t0VaildateState_tv = (TextView) convertView.findViewById(R.id.t0VaildateState_tv);
            // Read once at inflation, before any bind changes the colour, so it holds the colour
            // from the layout.
            viewHolder.t0VaildateState_defaultColor = viewHolder.t0VaildateState_tv.getCurrentTextColor();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String cardholder = dataLsit.get(position).getCardUserName();
        String cardId = dataLsit.get(position).getCardId();
        String vaildateState = dataLsit.get(position).getCheckFlag();
        // "0" shows the verified label in the pass colour, and "2" shows the failed label with the
        // refuse reason in brackets. Any other value, null included, shows the in-progress label.
        if ("0".equals(vaildateState)) {
            Utils.setText(viewHolder.t0VaildateState_tv, "已验证");
            viewHolder.t0VaildateState_tv.setTextColor(context.getResources().getColor(R.color.pass));
        } else if ("2".equals(vaildateState)) {
            Utils.setText(viewHolder.t0VaildateState_tv, "验证失败["+dataLsit.get(position).getRefuseReason()+"]");
            viewHolder.t0VaildateState_tv.setTextColor(context.getResources().getColor(R.color.title_text_color));
        } else {
            // The layout's original colour is restored here, since the row may be recycled.
            Utils.setText(viewHolder.t0VaildateState_tv, "正在验证");
            viewHolder.t0VaildateState_tv.setTextColor(viewHolder.t0VaildateState_defaultColor);
        }
        int cardholder_len = cardholder.length();
        int cardId_len = cardId.length();
        // Everything except the final character is passed for replacement with the count length -
        // 1. For a three-character name, the first two characters and the count 2 are passed.
        cardholder = Utils.Replace2Asterisks(cardholder, cardholder.substring(0, cardholder_len - 1), (cardholder_len - 1));
        // For numbers longer than ten characters, the span from index 6 to four before the end is
        // passed for replacement; 16 digits give indices 6 to 12 and the count 6. Shorter numbers
        // are shown as they are.
        if (cardId_len > 10) {
            cardId = Utils.Replace2Asterisks(cardId, cardId.substring(6, cardId_len - 4), (cardId_len - 10));
        }
        viewHolder.t0CardId_tv.setText( cardId);
        viewHolder.t0Cardholder_tv.setText(cardholder);
        return convertView;
    }

    private class ViewHolder {
        private TextView t0Cardholder_tv;
        private TextView t0CardId_tv;
        private TextView t0VaildateState_tv;
        private int t0VaildateState_defaultColor;
    }
}
