/*
 * Holds a result query made of merchant number, trade date, type and version, and renders it as a
 * name=value string and as JSON. getKey joins mchtNo, trandate, type and ver with '&' in ascending
 * name order. getData puts the same values plus sign, so sign has to be set before getData for it
 * to be sent.
 */
package com.evdeto.jlpay.quickpay;

import com.evdeto.jltpay.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayResultRequset02Entity implements Serializable{
    private String mchtNo;
    private String tradedate;
    private String type;
    private String sign;
    private String ver;

    public QuickPayResultRequset02Entity() {
    }

    public QuickPayResultRequset02Entity(String mchtNo, String tradedate, String type, String sign, String ver) {
        this.mchtNo = mchtNo;
        this.tradedate = tradedate;
        this.type = type;
        this.sign = sign;
        this.ver = ver;
    }

    /**
     * Each pair is appended only when Utils.isNotEmpty passes its value, and tradedate is written
     * under the name trandate. ver ends the string with no trailing '&'. For example, mchtNo "M1",
     * type "1" and ver "2" with tradedate empty give mchtNo=M1&type=1&ver=2.
     */
    public String getKey() {
        StringBuffer stringBuffer = new StringBuffer();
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
        if (Utils.isNotEmpty(getVer())) {
            stringBuffer.append("ver=");
            stringBuffer.append(getVer());
        }
        return stringBuffer.toString();
    }

    /**
     * Every field here is optional, including mchtNo. A JSONException is printed, and the JSON
     * built so far is still returned from the finally block.
     */
    public String getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (Utils.isNotEmpty(getMchtNo())) {
                jsonObject.put("mchtNo", getMchtNo());
            }
            if (Utils.isNotEmpty(getTradedate())) {
                jsonObject.put("trandate", getTradedate());
            }
            if (Utils.isNotEmpty(getType())) {
                jsonObject.put("type", getType());
            }
            if (Utils.isNotEmpty(getVer())) {
                jsonObject.put("ver", getVer());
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

    public String getMchtNo() {
        return mchtNo;
    }

    public void setMchtNo(String mchtNo) {
        this.mchtNo = mchtNo;
    }

    public String getTradedate() {
        return tradedate;
    }

    public void setTradedate(String tradedate) {
        this.tradedate = tradedate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
