/*
 * Holds a merchant number, version and signature and renders them two ways: a key-value string of
 * the non-empty mchtNo and ver for signing, and a JSON string that also carries any non-empty sign
 * for submission.
 */
package com.evdeto.jlpay.quickpay;

import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class QpBankNOEntity {
    private String mchtNo;
    private String ver;
    /**
     * Left out of getKey, so the signed string never contains the signature itself.
     */
    private String sign;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getMchtNo() {
        return mchtNo;
    }

    public void setMchtNo(String mchtNo) {
        this.mchtNo = mchtNo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * 签名用键值对
     */
    public String getKey() {
        // With mchtNo "M1" and ver "1.0" this builds "mchtNo=M1&ver=1.0"; fields that are empty
        // are skipped.
        StringBuffer buffer = new StringBuffer();
        if (Utils.isNotEmpty(getMchtNo())) {
            buffer.append("mchtNo=");
            buffer.append(getMchtNo());
            buffer.append("&");
        }
        if (Utils.isNotEmpty(getVer())) {
            buffer.append("ver=");
            buffer.append(getVer());
        }
        return buffer.toString();
    }

    /**
     * 提交用json数据
     */
    public String getData() {
        // Only non-empty fields become JSON keys, so absent values are omitted rather than sent as
        // empty strings.
        JSONObject jsonObject = new JSONObject();
        try {
            if (Utils.isNotEmpty(getMchtNo())) {
                jsonObject.put("mchtNo", getMchtNo());
            }
            if (Utils.isNotEmpty(getVer())) {
                jsonObject.put("ver", getVer());
            }
            if (Utils.isNotEmpty(getSign())) {
                jsonObject.put("sign", getSign());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally yields whatever fields were added, even if a put throws
            // part-way.
            return jsonObject.toString();
        }
    }
}
