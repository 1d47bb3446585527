/*
 * Sends a quick-pay request as a URL-encoded form POST on a new thread and reports the outcome
 * through XmlHttpCallBack. startXmlHttpRequest fixes the parameter set and its order, then post
 * builds the body, opens the connection, writes the body, reads the reply and calls one of the
 * callback methods. The callbacks run on that worker thread, so an implementer must move any UI
 * work to the main thread.
 */
package com.evdeto.jltpay.payutils;

import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jltpay.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 快捷支付请求：把 charset、data、mch_id、service、version、signtype、sign 以表单 POST 到
 * FinalConstant.QUICKPAYSERVICE，应答（XML 文本）在子线程回调给 XmlHttpCallBack。
 */
public class XmlHttpManager {

    /**
     * A connect timeout of 20 s and a read timeout of 60 s; when either expires, the exception is
     * reported through requestException.
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    public void startXmlHttpRequest(final XmlHttpCallBack callBack, String service, String data, String mchId, String sign) {
        // LinkedHashMap keeps insertion order, so the form body always lists charset, data,
        // mch_id, service, version, signtype and sign in that order.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("charset", "utf-8");
        params.put("data", data);
        params.put("mch_id", mchId);
        params.put("service", service);
        params.put("version", "1.0");
        params.put("signtype", "MD5");
        params.put("sign", sign);
        // Each request gets its own thread, which keeps network I/O off the caller's thread;
        // nothing limits how many requests run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(callBack, params);
            }
        }).start();
    }

    private void post(XmlHttpCallBack callBack, Map<String, String> params) {
        HttpURLConnection con = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append("&");
                }
                // Each value is URL-encoded as UTF-8, and a null value is sent as an empty field;
                // e.g. a null mch_id becomes "mch_id=".
                body.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            Utils.LogShow("XmlHttpManager", FinalConstant.QUICKPAYSERVICE + " " + body);

            con = (HttpURLConnection) new URL(FinalConstant.QUICKPAYSERVICE).openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            int status = con.getResponseCode();
            // For a non-200 status the body is not read; only the status code reaches the caller.
            if (status != HttpURLConnection.HTTP_OK) {
                callBack.requestFailure(status);
                return;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. The chunks are
            // collected as bytes and decoded once, so a multi-byte UTF-8 character split across
            // two chunks stays intact.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            callBack.requestSuccess(new String(bytes.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // The message passed on can be null, because not every exception carries one.
            callBack.requestException(e.getMessage());
        } finally {
            if (con != null) {
                // disconnect in finally releases the connection on every path, including the early
                // return for a non-200 status.
                con.disconnect();
            }
        }
    }

    /**
     * 快捷支付请求回调（在请求线程上调用）。
     */
    public interface XmlHttpCallBack {
        /** HTTP 200，参数为应答正文 */
        void requestSuccess(String obj);

        /** HTTP 状态非 200 */
        void requestFailure(int status);

        /** 网络异常 */
        void requestException(String msg);
    }
}
