/*
 * Sends one HTTP request per start through OkHttp and reports the outcome to an OkhttpResponse
 * listener. The caller first stores a request type, URL and payload with a sendParams overload,
 * then calls startOkhttpRequest. That starts a new thread running postJson, which builds a form,
 * multipart, header-only or JSON request from the stored fields and passes it to getResponse to
 * enqueue on the client built in the constructor. The overloads set only the fields they take, so
 * fields from an earlier call keep their values. Listener callbacks arrive on background threads,
 * not on the caller's thread.
 */
package com.evdeto.jltpay.netutils;

import android.content.Context;

import com.evdeto.jltpay.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class MyOkhttpManager {
    public static final String SERVICEREQUESTERROR = "请求服务器失败,请稍后重试";
    //协议表单提交
    public static final MediaType FORM_CONTENT_TYPE
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Set once in the constructor; every outcome of every request started by this instance goes to
     * this one listener.
     */
    private OkhttpResponse mOkhttpResponse;

    private String url;
    private String requestbody;
    private Map<String, String> params;
    private Map<String, File> fileList;
    /**
     * A value outside 0–3 matches no branch in postJson, so nothing is sent and no callback fires.
     */
    private int requestDataType;//0表单body 1post多文件上传 2header带参数 3post的json
    /**
     * Built once by ConfigureTimeouts in the constructor; it stays null only if the builder threw,
     * and getResponse then reports onFailure.
     */
    private OkHttpClient okHttpClient;


    private Context mContext;

    public MyOkhttpManager(Context mContext, OkhttpResponse mOkhttpResponse) {
        this.mContext = mContext;
        this.mOkhttpResponse = mOkhttpResponse;
        ConfigureTimeouts();
    }

    /**
     * 无参的传递方法
     *
     * @param requestDataType
     * @param url
     * @param requestbody
     */
    public void sendParams(int requestDataType, String url, String requestbody) {
        // Fills requestbody, which types 0 and 3 read; params and fileList keep whatever an
        // earlier call stored.
        this.requestDataType = requestDataType;
        this.requestbody = requestbody;
        this.url = url;
    }

    /**
     * 有参的传递方法Map
     *
     * @param requestDataType
     * @param url
     * @param params
     */
    public void sendParams(int requestDataType, String url, Map<String, String> params) {
        // Fills params, which type 2 sends as headers and type 1 sends as text parts.
        this.requestDataType = requestDataType;
        this.params = params;
        this.url = url;
    }

    /**
     * 带文件的传递方法
     *
     * @param requestDataType
     * @param url
     * @param params
     */
    public void sendParams(int requestDataType, String url, Map<String, String> params, Map<String, File> fileList) {
        // Used for type 1: params become text parts and fileList becomes file parts of one
        // multipart body.
        this.requestDataType = requestDataType;
        this.params = params;
        this.url = url;
        this.fileList = fileList;
    }

    /**
     * 用来开启线程进行联网请求
     */
    public void startOkhttpRequest() {
        // Each call starts a fresh thread; the request is built on that thread from the fields as
        // they are when it runs.
        new Thread(runnable).start();
    }

    /**
     * One Runnable shared by every thread this instance starts, so each run reads the same
     * instance fields.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            postJson();
        }
    };

    /**
     * 初始化OkHttpClient
     */
    private void ConfigureTimeouts() {
        try {
            Utils.LogShow("MyOkhttpManager", "正在初始化请求...");
            // Only reached from the constructor, so the client is still null here and is always
            // built.
            if (okHttpClient == null) {
                //创建一个OkHttpClient
                okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(new LogInterceptor())
                        //设置超时
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();
            }
        } catch (Exception e) {
            // A builder failure is only logged; later requests then see a null client and report
            // onFailure.
            e.printStackTrace();
        }
    }

    /**
     * 按请求类型发送请求
     */
    private void postJson() {
        try {
            Utils.LogShow("MyOkhttpManager", "正在发送请求...");
            Utils.LogShow("url",url);
            // Type 0 sends requestbody verbatim under the form content type, so it must already be
            // form-encoded, e.g. "a=1&b=x%20y".
            if (requestDataType == 0) {
                //参数以表单的形式提交
                RequestBody formBody = RequestBody.create(FORM_CONTENT_TYPE, requestbody);
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                getResponse(request);
            } else if (requestDataType == 1) {//文件
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                if (null != params) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Each text field becomes its own part with a hand-built
                        // Content-Disposition header and no content type of its own.
                        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""),
                                RequestBody.create(null, entry.getValue()));
                    }
                }
                if (null != fileList) {
                    for (Map.Entry<String, File> entry : fileList.entrySet()) {
                        File file = entry.getValue();
                        String fileName = file.getName();
                        // The part's content type is guessed from the file name; the file's bytes
                        // are read when OkHttp writes the body.
                        RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);
                        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\"; filename=\"" + fileName + "\""),
                                fileBody);
                    }
                }
                MultipartBody multipartBody = builder.build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(multipartBody)
                        .build();
                getResponse(request);
            } else if (requestDataType == 2) {//参数放在请求头
                // Type 2 sets no body, so the builder's default GET method is used. A null params
                // map throws inside the try and is reported through onFailure.
                Request.Builder build = new Request.Builder();
                for (Map.Entry<String, String> item : params.entrySet()) {
                    Utils.LogShow(item.getKey(), getValueEncoded(item.getValue()));
                    // OkHttp rejects header values holding control or non-ASCII characters, so
                    // values go through getValueEncoded first.
                    build.addHeader(item.getKey(), getValueEncoded(item.getValue()));
                }
                build.url(url);
                getResponse(build.build());
            } else if (requestDataType == 3) {//带json参数
                RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestbody);
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Utils.LogShow("请求参数",requestbody);
                getResponse(request);
            }
        } catch (Exception e) {
            // Any exception while building the request reaches the listener here, on the worker
            // thread, with no detail.
            mOkhttpResponse.onFailure();
            e.printStackTrace();
        }
    }

    /**
     * 回调结果
     *
     * @param request
     */
    private void getResponse(Request request) {
        try {
            if (okHttpClient == null) {
                mOkhttpResponse.onFailure();
                return;
            }
            //new call
            Call call = okHttpClient.newCall(request);
            //请求加入调度
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Utils.LogShow("返回", "请求服务器异常 onFailure()" + e.getMessage());
                    mOkhttpResponse.onFailure();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The whole body is read into memory and closed before the status check, so
                    // error responses also pass their body text to the listener.
                    final String responseStr = response.body().string();
                    Utils.LogShow("服务器返回", response.isSuccessful() + responseStr);
                    // isSuccessful holds for status codes 200–299; any other status that still
                    // returned a response goes to onResponseFailure.
                    if (response.isSuccessful()) {
                        mOkhttpResponse.onResponseSuccess(responseStr);
                    } else {
                        mOkhttpResponse.onResponseFailure(responseStr);
                    }
                }
            });
        } catch (Exception e) {
            mOkhttpResponse.onFailure();
            e.printStackTrace();
        }
    }

    /**
     * 获取文件类型
     *
     * @param path
     * @return
     */
    private String guessMimeType(String path) {
        // Looks up a content type by the name's extension in the platform's file name map; an
        // unmapped extension falls back to application/octet-stream.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * 对值进行编码
     */
    private String getValueEncoded(String value) {
        if (value == null) {
            // A null value becomes the four-character text "null", so the header is still added.
            return "null";
        }
        // Newlines are removed first, so "ab\ncd" becomes "abcd" and is not URL-encoded when no
        // other control or non-ASCII character is left.
        value = value.replace("\n", "");
        try {
            for (int i = 0, length = value.length(); i < length; i++) {
                char c = value.charAt(i);
                // The first character outside printable ASCII makes the whole stripped value
                // URL-encoded, e.g. "a bé" becomes "a+b%C3%A9", while "a b" is returned unchanged.
                if (c <= '\u001f' || c >= '\u007f') {
                    return URLEncoder.encode(value, "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this catch is not expected to run; if it
            // did, the stripped value would be returned unencoded.
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 将请求体转为字符串
     *
     * @param request
     * @return
     */
    private String bodyToString(final Request request) {

        try {
            // Writes the body of a rebuilt copy of the request into an okio Buffer and decodes it
            // as UTF-8; an IOException yields the fixed text "did not work".
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * 请求回调的接口
     */
    public interface OkhttpResponse {
        /**
         * Receives the body text of a 2xx response.
         */
        void onResponseSuccess(final String response);

        /**
         * Receives the body text of a response with a status outside 200–299.
         */
        void onResponseFailure(final String response);

        /**
         * Called with no detail for a network error, a null client or an exception while building
         * or enqueueing the request.
         */
        void onFailure();
    }
}
