/*
 * Logs each OkHttp call on both sides of chain.proceed: the method, URL, headers and, for
 * non-multipart bodies, the body text before sending, then the status, elapsed milliseconds and
 * response text after. Every line goes through Utils.LogShow, and the response is passed on to the
 * caller unchanged.
 */
package com.evdeto.jltpay.netutils;

import com.evdeto.jltpay.utils.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * okhttp 日志拦截器：打印请求（方法、地址、请求头、非文件请求体）与应答（状态码、耗时、内容）
 */
public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Utils.LogShow("LogInterceptor", "请求 " + request.method() + " " + request.url());
        Utils.LogShow("LogInterceptor", "请求头 " + request.headers());
        RequestBody body = request.body();
        // Multipart bodies are skipped so that file parts are not copied into memory and into the
        // log.
        if (body != null && !(body instanceof MultipartBody)) {
            Buffer buffer = new Buffer();
            // writeTo renders the body into a separate buffer, so the body is written once for the
            // log and again when proceed sends it.
            body.writeTo(buffer);
            Utils.LogShow("LogInterceptor", "请求体 " + buffer.readUtf8());
        }
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        Utils.LogShow("LogInterceptor", "应答 " + response.code() + " " + request.url() + " ("
                + (System.currentTimeMillis() - start) + "ms)");
        // peekBody copies the body without consuming it, so the caller can still read
        // response.body() afterwards.
        Utils.LogShow("LogInterceptor", "应答内容 " + response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
