/*
 * Performs one blocking form POST carrying bankName and returns the response text, so it must run
 * off the main thread. The connection, the output stream and the reader are each closed in nested
 * finally blocks, so the connection is released on every path.
 */
package com.evdeto.jltpay.utils;

import android.content.Context;

import com.evdeto.jlpay.entity.FinalConstant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 按开户行名称查询支行联行号（同步，在工作线程调用）
 */
public class GetBankNo {

    /**
     * 表单 POST bankName 到 GETOPENBANKNO，返回服务器应答的 JSON 字符串
     */
    public static String getBankNoJson(Context context, String bankName) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(FinalConstant.GETOPENBANKNO).openConnection();
        // The connect step times out after 5 s and the read after 30 s; either timeout throws to
        // the caller.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try {
            OutputStream out = conn.getOutputStream();
            try {
                // bankName is URL-encoded as UTF-8, so a name with spaces or Chinese characters
                // stays one form value; a null name throws.
                out.write(("bankName=" + URLEncoder.encode(bankName, "UTF-8")).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // For an error status getInputStream throws an IOException, so only successful replies
            // are returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line reply is joined into a single
                    // line.
                    json.append(line);
                }
            } finally {
                reader.close();
            }
            Utils.LogShow("GetBankNo", json.toString());
            return json.toString();
        } finally {
            conn.disconnect();
        }
    }
}
