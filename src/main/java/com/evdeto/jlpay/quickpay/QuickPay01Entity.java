/*
 * Holds the fields of a two-step card payment request and turns them into the strings that get
 * sent. getData01 and getSign1Key cover the first step, which carries cards, identity, amount and
 * order. getData02 and getSign2Key cover the second step, which carries amount, order and the SMS
 * code. Each sign-key method joins the same fields as its getData method as name=value pairs
 * separated by '&', in ascending name order, but leaves out sign. Each getData method adds sign to
 * the JSON only when it is non-empty, so a caller sets it with setSign before calling getData01 or
 * getData02. Fields are plain mutable strings and none is validated.
 */
package com.evdeto.jlpay.quickpay;

import com.evdeto.jltpay.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPay01Entity implements Serializable {
    private String mchtNo;
    private String orderNo;
    private String Money;
    /**
     * Default currency type "1". Both key strings and both JSON bodies write cur_type without an
     * emptiness check, so it is always present in the output.
     */
    private String cur_type = "1";
    private String notify_url;
    /**
     * The default memo is non-empty, so memo is part of the step-one JSON and key string unless a
     * caller clears it.
     */
    private String Memo = "交易";
    private String debit_no;
    private String credit_no;
    private String s_code;
    private String valid_date;
    private String credit_mobile;//信用卡手机号码
    private String debit_mobile;//储蓄卡手机号码
    private String cre_id;
    private String cre_type;
    private String true_name;
    private String sms_code;//短信验证码
    /**
     * Default channel "2". Like cur_type, it is written into every output of this class with no
     * emptiness check.
     */
    private String Channel = "2";
    /**
     * Neither getSign1Key nor getSign2Key reads this field. getData01 and getData02 include it
     * only when Utils.isNotEmpty passes it, so it must be set before those calls to be sent.
     */
    private String Sign;
    private String key;

    /**
     * Keeps the field defaults: cur_type "1", Channel "2" and the default Memo.
     */
    public QuickPay01Entity() {
    }

    /**
     * Assigns every field, including cur_type, Memo and Channel, so their defaults are replaced by
     * whatever is passed, even null.
     */
    public QuickPay01Entity(String mchtNo, String orderNo, String money, String cur_type, String notify_url, String memo, String debit_no, String credit_no, String s_code, String valid_date, String credit_mobile, String debit_mobile, String cre_id, String cre_type, String true_name, String sms_code, String channel, String sign, String key) {
        this.mchtNo = mchtNo;
        this.orderNo = orderNo;
        Money = money;
        this.cur_type = cur_type;
        this.notify_url = notify_url;
        Memo = memo;
        this.debit_no = debit_no;
        this.credit_no = credit_no;
        this.s_code = s_code;
        this.valid_date = valid_date;
        this.credit_mobile = credit_mobile;
        this.debit_mobile = debit_mobile;
        this.cre_id = cre_id;
        this.cre_type = cre_type;
        this.true_name = true_name;
        this.sms_code = sms_code;
        Channel = channel;
        Sign = sign;
        this.key = key;
    }

    /**
     * Prints every field as stored, including sms_code, Sign and key.
     */
    @Override
    public String toString() {
        return "QuickPay01Entity{" +
                "mchtNo='" + mchtNo + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", Money='" + Money + '\'' +
                ", cur_type=" + cur_type +
                ", notify_url='" + notify_url + '\'' +
                ", Memo='" + Memo + '\'' +
                ", debit_no='" + debit_no + '\'' +
                ", credit_no='" + credit_no + '\'' +
                ", s_code='" + s_code + '\'' +
                ", valid_date='" + valid_date + '\'' +
                ", credit_mobile='" + credit_mobile + '\'' +
                ", debit_mobile='" + debit_mobile + '\'' +
                ", cre_id='" + cre_id + '\'' +
                ", cre_type='" + cre_type + '\'' +
                ", true_name='" + true_name + '\'' +
                ", sms_code='" + sms_code + '\'' +
                ", Channel=" + Channel +
                ", Sign='" + Sign + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    /**
     * Builds the step-one JSON body. channel and cur_type are always put, and each other field
     * goes in only when Utils.isNotEmpty passes it. The JSON names match those in getSign1Key,
     * plus sign.
     */
    public String getData01() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", getChannel());
            if (Utils.isNotEmpty(getCredit_mobile())) {
                jsonObject.put("credit_mobile", getCredit_mobile());
            }
            if (Utils.isNotEmpty(getCredit_no())) {
                jsonObject.put("credit_no", getCredit_no());
            }
            if (Utils.isNotEmpty(getCre_type())) {
                jsonObject.put("cre_type", getCre_type());
            }
            if (Utils.isNotEmpty(getCre_id())) {
                jsonObject.put("cre_id", getCre_id());
            }
            jsonObject.put("cur_type", getCur_type());
            if (Utils.isNotEmpty(getDebit_mobile())) {
                jsonObject.put("debit_mobile", getDebit_mobile());
            }
            if (Utils.isNotEmpty(getDebit_no())) {
                jsonObject.put("debit_no", getDebit_no());
            }
            if (Utils.isNotEmpty(getMchtNo())) {
                jsonObject.put("mchtNo", getMchtNo());
            }
            if (Utils.isNotEmpty(getMemo())) {
                jsonObject.put("memo", getMemo());
            }
            if (Utils.isNotEmpty(getMoney())) {
                jsonObject.put("money", getMoney());
            }
            if (Utils.isNotEmpty(getOrderNo())) {
                jsonObject.put("orderNo", getOrderNo());
            }
            if (Utils.isNotEmpty(getS_code())) {
                jsonObject.put("s_code", getS_code());
            }
            if (Utils.isNotEmpty(getTrue_name())) {
                jsonObject.put("true_name", getTrue_name());
            }
            if (Utils.isNotEmpty(getValid_date())) {
                jsonObject.put("valid_date", getValid_date());
            }
            // sign is the one entry here with no counterpart in getSign1Key.
            if (Utils.isNotEmpty(getSign())) {
                jsonObject.put("sign", getSign());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Because the return sits in finally, a JSONException caught above is only printed,
            // and whatever fields were put before it are still returned. The caller never sees the
            // exception.
            return jsonObject.toString();
        }
    }

    /**
     * 获取第一步key
     */
    public String getSign1Key() {
        // Joins the step-one fields that getData01 also sends, from channel to valid_date, in
        // ascending name order. sign, sms_code, notify_url and key are not part of it. Values are
        // appended as is, without escaping. With channel "2", cur_type "1", mchtNo "M1", money
        // "100", valid_date "1230" and every other field empty, the result is
        // channel=2&cur_type=1&mchtNo=M1&money=100&valid_date=1230.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("channel=");
        // channel is appended even when null, and StringBuffer.append writes a null String as the
        // text null.
        stringBuffer.append(getChannel());
        stringBuffer.append("&");
        if (Utils.isNotEmpty(getCre_id())) {
            stringBuffer.append("cre_id=");
            stringBuffer.append(getCre_id());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getCre_type())) {
            stringBuffer.append("cre_type=");
            stringBuffer.append(getCre_type());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getCredit_mobile())) {
            stringBuffer.append("credit_mobile=");
            stringBuffer.append(getCredit_mobile());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getCredit_no())) {
            stringBuffer.append("credit_no=");
            stringBuffer.append(getCredit_no());
            stringBuffer.append("&");
        }
        // cur_type sits between credit_no and debit_mobile to keep the ascending name order.
        // Moving any block changes the string produced.
        stringBuffer.append("cur_type=");
        stringBuffer.append(getCur_type());
        stringBuffer.append("&");
        if (Utils.isNotEmpty(getDebit_mobile())) {
            stringBuffer.append("debit_mobile=");
            stringBuffer.append(getDebit_mobile());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getDebit_no())) {
            stringBuffer.append("debit_no=");
            stringBuffer.append(getDebit_no());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getMchtNo())) {
            stringBuffer.append("mchtNo=");
            stringBuffer.append(getMchtNo());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getMemo())) {
            stringBuffer.append("memo=");
            stringBuffer.append(getMemo());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getMoney())) {
            stringBuffer.append("money=");
            stringBuffer.append(getMoney());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getOrderNo())) {
            stringBuffer.append("orderNo=");
            stringBuffer.append(getOrderNo());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getS_code())) {
            stringBuffer.append("s_code=");
            stringBuffer.append(getS_code());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getTrue_name())) {
            stringBuffer.append("true_name=");
            stringBuffer.append(getTrue_name());
            stringBuffer.append("&");
        }
        // valid_date has no trailing '&'. When it is empty, the string ends with the '&' of the
        // last pair that was present.
        if (Utils.isNotEmpty(getValid_date())) {
            stringBuffer.append("valid_date=");
            stringBuffer.append(getValid_date());
        }
        return stringBuffer.toString();
    }

    /**
     * Builds the step-two JSON body. It always puts channel and cur_type, adds mchtNo, money,
     * sms_code and orderNo when non-empty, and adds sign when set. A JSONException is printed, and
     * the partial JSON is still returned from the finally block.
     */
    public String getData02() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", getChannel());
            jsonObject.put("cur_type", getCur_type());
            if (Utils.isNotEmpty(getMchtNo())) {
                jsonObject.put("mchtNo", getMchtNo());
            }
            if (Utils.isNotEmpty(getMoney())) {
                jsonObject.put("money", getMoney());
            }
            if (Utils.isNotEmpty(getSms_code())) {
                jsonObject.put("sms_code", getSms_code());
            }
            if (Utils.isNotEmpty(getOrderNo())) {
                jsonObject.put("orderNo", getOrderNo());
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
     * Joins the fields getData02 sends, minus sign, in ascending name order. With the default
     * channel and cur_type, mchtNo "M1", money "100", orderNo "O1" and sms_code "123456", it
     * yields channel=2&cur_type=1&mchtNo=M1&money=100&orderNo=O1&sms_code=123456.
     */
    public String getSign2Key() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("channel=");
        stringBuffer.append(getChannel());
        stringBuffer.append("&");
        stringBuffer.append("cur_type=");
        stringBuffer.append(getCur_type());
        stringBuffer.append("&");
        if (Utils.isNotEmpty(getMchtNo())) {
            stringBuffer.append("mchtNo=");
            stringBuffer.append(getMchtNo());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getMoney())) {
            stringBuffer.append("money=");
            stringBuffer.append(getMoney());
            stringBuffer.append("&");
        }
        if (Utils.isNotEmpty(getOrderNo())) {
            stringBuffer.append("orderNo=");
            stringBuffer.append(getOrderNo());
            stringBuffer.append("&");
        }
        // sms_code is last and has no trailing '&'. When it is empty, the string ends with the '&'
        // after the last present pair.
        if (Utils.isNotEmpty(getSms_code())) {
            stringBuffer.append("sms_code=");
            stringBuffer.append(getSms_code());
        }
        return stringBuffer.toString();
    }

    public String getMchtNo() {
        return mchtNo;
    }

    public void setMchtNo(String mchtNo) {
        this.mchtNo = mchtNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String money) {
        Money = money;
    }

    public String getCur_type() {
        return cur_type;
    }

    public void setCur_type(String cur_type) {
        this.cur_type = cur_type;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public String getDebit_no() {
        return debit_no;
    }

    public void setDebit_no(String debit_no) {
        this.debit_no = debit_no;
    }

    public String getCredit_no() {
        return credit_no;
    }

    public void setCredit_no(String credit_no) {
        this.credit_no = credit_no;
    }

    public String getS_code() {
        return s_code;
    }

    public void setS_code(String s_code) {
        this.s_code = s_code;
    }

    public String getValid_date() {
        return valid_date;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }

    public String getCredit_mobile() {
        return credit_mobile;
    }

    public void setCredit_mobile(String credit_mobile) {
        this.credit_mobile = credit_mobile;
    }

    public String getCre_id() {
        return cre_id;
    }

    public void setCre_id(String cre_id) {
        this.cre_id = cre_id;
    }

    public String getCre_type() {
        return cre_type;
    }

    public void setCre_type(String cre_type) {
        this.cre_type = cre_type;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getChannel() {
        return Channel;
    }

    public void setChannel(String channel) {
        Channel = channel;
    }

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDebit_mobile() {
        return debit_mobile;
    }

    public void setDebit_mobile(String debit_mobile) {
        this.debit_mobile = debit_mobile;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }
}
