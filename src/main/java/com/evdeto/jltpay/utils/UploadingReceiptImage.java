/*
 * Sends an image file to the agent server's UploadImg endpoint in one HTTP POST and reports
 * whether the server accepted it. The constructor stores the file and the transaction fields.
 * upload() then puts those fields into request headers, streams the raw file bytes as the body
 * followed by a closing boundary marker, reads the response and reduces it to 0 or 1. Each
 * upload() call opens its own connection.
 */
package com.evdeto.jltpay.utils;

import com.evdeto.jlpay.entity.Construction;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传签名与小票图片
 */

public class UploadingReceiptImage {
    /**
     * String forms of the result codes; upload() itself returns the int values 0 and 1.
     */
    public static final String SUCCESS = "0";
    public static final String FAILURE = "1";
    /**
     * Built once when the class loads from Construction.HOST, using plain http on port 80.
     */
    private static final String URL =
            "http://" + Construction.HOST + ":80/jlagent/UploadImg";
    private static final String CHARSET = "utf-8";
    /**
     * In milliseconds, applied to both connecting and reading, so each phase can block for up to
     * 30 seconds.
     */
    private static final int TIME_OUT = 30000; // 超时时间
    private File file;
    private String MchntNo;
    private String MchntNM;
    private String ReferNo;
    private String Amoumt;
    private String TermNo;
    private String Time;

    /**
     * Values are stored as given, without checks; they are only read later, when upload() sets its
     * headers.
     */
    public UploadingReceiptImage(File file, String MchntNo, String mchntNM, String referNo, String amoumt,
                                 String termNo, String time) {
        this.file = file;
        this.MchntNo = MchntNo;
        MchntNM = mchntNM;
        ReferNo = referNo;
        Amoumt = amoumt;
        TermNo = termNo;
        Time = time;
    }

    /**
     * Returns 0 only when the status is 200 and the HttpResult header equals "0"; every other
     * outcome, any exception included, gives 1. For example, status 200 with HttpResult "2"
     * returns 1.
     */
    public int upload() {
        String BOUNDARY = "------WebKitFormBoundary"; // 数据分隔线
        // The body is the raw file bytes, then CRLF, then this end marker; no opening boundary or
        // part headers are written.
        String SDir = "--" + BOUNDARY + "--\r\n"; // 数据结束标志
        StringBuilder sb = new StringBuilder();
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        BufferedReader br = null;
        FileInputStream in = null;
        int res = -1;
        try {
            // 建立链接，设置参数
            URL url = new URL(URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("content-type", "text/html");
            // The transaction fields travel as headers, not in the body, and must be set before
            // connect() fixes the request headers.
            conn.setRequestProperty("uploadRequstMchntNo", MchntNo);
            conn.setRequestProperty("uploadRequestMchntNM", MchntNM);
            conn.setRequestProperty("uploadRequestTermNo", TermNo);
            conn.setRequestProperty("uploadRequestReferNo", ReferNo);
            conn.setRequestProperty("uploadRequestAmoumt", Amoumt);
            conn.setRequestProperty("uploadRequestTime", Time);

            conn.connect();

            outStream = new DataOutputStream(conn.getOutputStream());
            // 数据准备
            in = new FileInputStream(file);
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            // Copies up to 1024 bytes per read and writes only the count read, so a 2500-byte file
            // goes out as 1024, 1024 and 452 bytes.
            while ((bytes = in.read(bufferOut, 0, bufferOut.length)) != -1) {
                outStream.write(bufferOut, 0, bytes);
            }
            outStream.write("\r\n".getBytes());
            outStream.write(SDir.getBytes()); // 数据结束标志
            outStream.flush();
            // Closing the output ends the request body before the response is read.
            outStream.close();

            // 读取请求返回的数据
            br = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), CHARSET));
            String line;
            // Each response line is appended with a trailing newline.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

            // For error statuses such as 404, getInputStream() has already thrown an IOException,
            // so those cases reach the catch block instead.
            if (conn.getResponseCode() == 200) {
                // The server gives its verdict in the custom HttpResult header, where "0" means
                // accepted.
                if (conn.getHeaderField("HttpResult").equals("0")) {
                    res = 0;
                    Utils.LogShow("\ufffd\u03f4\ufffd\ufffd\ufffd\ufffd", "\ufffd\u03f4\ufffd\ufffd\u0279\ufffd");
                } else {
                    res = 1;
                    Utils.LogShow("\ufffd\u03f4\ufffd\ufffd\ufffd\ufffd", "\ufffd\u03f4\ufffd\u02a7\ufffd\ufffd");
                }
            } else {
                res = 1;
                Utils.LogShow("\ufffd\u03f4\ufffd\ufffd\ufffd\ufffd",
                        "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd");
            }


            br.close();
            outStream.close();
        } catch (Exception e) {
            // Any failure in connecting, writing or reading is reported as 1.
            res = 1;
            Utils.LogShow("\ufffd\ucce3", "" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Each close has its own try, so one failing close does not skip the others.
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            try {
                if (br != null) br.close();
            } catch (IOException ignored) {
            }
            try {
                if (outStream != null) outStream.close();
            } catch (IOException ignored) {
            }
            conn.disconnect();
        }

        return res;
    }
}
