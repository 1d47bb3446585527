/*
 * Holds a result query whose channel defaults to "2" and renders it for sending. getKey joins
 * channel, mchtNo, trandate and type as name=value pairs with '&' in ascending name order. getData
 * sends the same values as JSON plus sign, so sign must be set beforehand to be included.
 */
package com.evdeto.jlpay.quickpay;

import com.evdeto.jltpay.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayResultRequsetEntity implements Serializable {
    private String mchtNo;
    private String type;
    private String tradedate;
    /**
     * Default channel. The constructor with arguments overwrites it, even with null.
     */
    private String channel = "2";
    private String sign;

    public QuickPayResultRequsetEntity() {
    }

    public QuickPayResultRequsetEntity(String mchtNo, String type, String tradedate, String channel, String sign) {
        this.mchtNo = mchtNo;
        this.type = type;
        this.tradedate = tradedate;
        this.channel = channel;
        this.sign = sign;
    }

    /**
     * Every pair, including the last one, is followed by '&'. channel is skipped here when empty,
     * while getData always puts it. With channel "2", mchtNo "M1", tradedate "D1" and type "3",
     * the result is channel=2&mchtNo=M1&trandate=D1&type=3&.
     */
    public String getKey() {
        StringBuffer stringBuffer = new StringBuffer();
        if (Utils.isNotEmpty(getChannel())) {
            stringBuffer.append("channel=");
            stringBuffer.append(getChannel());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getMchtNo())) {
            stringBuffer.append("mchtNo=");
            stringBuffer.append(getMchtNo());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getTradedate())) {
            stringBuffer.append("trandate=");
            stringBuffer.append(getTradedate());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getType())) {
            stringBuffer.append("type=");
            stringBuffer.append(getType());
            stringBuffer.append("&");
        }
        return stringBuffer.toString();
    }

    /**
     * channel is put without an emptiness check, and the other fields only when non-empty. On
     * JSONException the trace is printed, and the finally block returns what was put so far.
     */
    public String getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", getChannel());
            if (Utils.isNotEmpty(getMchtNo())) {
                jsonObject.put("mchtNo", getMchtNo());
            }
            if (Utils.isNotEmpty(getTradedate())) {
                jsonObject.put("trandate", getTradedate());
            }
            if (Utils.isNotEmpty(getType())) {
                jsonObject.put("type", getType());
            }
            if (Utils.isNotEmpty(getSign())) {
                jsonObject.put("sign", getSign());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return jsonObject.toString();
        }
    }

    /**
     * Shows tradedate under its field name, while getKey and getData use the name trandate.
     */
    @Override
    public String toString() {
        return "QuickPayResultRequsetEntity{" +
                "mchtNo='" + mchtNo + '\'' +
                ", type='" + type + '\'' +
                ", tradedate='" + tradedate + '\'' +
                ", channel='" + channel + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    public String getMchtNo() {
        return mchtNo;
    }

    public void setMchtNo(String mchtNo) {
        this.mchtNo = mchtNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTradedate() {
        return tradedate;
    }

    public void setTradedate(String tradedate) {
        this.tradedate = tradedate;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
