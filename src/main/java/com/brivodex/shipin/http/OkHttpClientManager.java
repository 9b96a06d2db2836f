/*
 * Builds a form POST, or a GET with its own User-Agent, tags the request with the caller's Context
 * and runs it on one shared OkHttp client. deliver reads the body in the background, rejects
 * non-2xx codes, can detect the not-logged-in answer and converts the body to the callback's type.
 * post then hands either the value or the exception to the callback on the main looper, so
 * callbacks may update views.
 */
package com.brivodex.shipin.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.brivodex.shipin.exception.MyException;
import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.model.BaseInfoModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Form posts and GETs on OkHttp; every answer reaches its callback on the main thread.
 */
public class OkHttpClientManager {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // These timeouts are set once for the shared client, so they apply to every request made
        // here.
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static void postAsyn(Context context, String url, Map<String, String> params, BaseDelegate.ResultCallback callback) {
        // Without checkLogin, a not-logged-in answer is parsed like any other and reaches
        // onResponse.
        postAsyn(context, url, params, callback, false);
    }

    /**
     * @param checkLogin when true, the server's not-logged-in answer goes to onError as a
     *                   NoLoginException instead of to onResponse
     */
    public static void postAsyn(Context context, String url, Map<String, String> params, BaseDelegate.ResultCallback callback, boolean checkLogin) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are sent as empty fields rather than left out, and null params gives
                // an empty form.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        deliver(new Request.Builder().url(url).tag(context).post(form.build()).build(), callback, checkLogin);
    }

    public static void getAsyn_agent(Context context, String url, String userAgent, BaseDelegate.ResultCallback callback, boolean checkLogin) {
        deliver(new Request.Builder().url(url).tag(context).header("User-Agent", userAgent).build(), callback, checkLogin);
    }

    private static void deliver(final Request request, final BaseDelegate.ResultCallback callback, final boolean checkLogin) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                post(request, callback, null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read in full first, which also closes it, even when the status
                    // check below then rejects the response.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx code becomes an IOException such as "HTTP 500", so
                        // ExceptionHelper shows its network-failure text.
                        throw new IOException("HTTP " + response.code());
                    }
                    // Only bodies that look like a JSON object are checked. An array or plain text
                    // skips the login test, and a parse error here goes to onError.
                    if (checkLogin && body.trim().startsWith("{")) {
                        BaseInfoModel model = JSON.parseObject(body, BaseInfoModel.class);
                        if (model.isNoLogin()) {
                            throw new NoLoginException(model);
                        }
                    }
                    // mType comes from the callback's type argument: String gets the raw body, and
                    // any other type is parsed by fastjson. A null parse result is turned into
                    // MyException.
                    Object result = callback.mType == String.class ? body : JSON.parseObject(body, callback.mType);
                    if (result == null) {
                        throw new MyException("服务器返回为空");
                    }
                    post(request, callback, result, null);
                } catch (Exception e) {
                    post(request, callback, null, e);
                }
            }
        });
    }

    /**
     * The callback is a raw type, so the result is passed unchecked; its runtime type follows
     * mType. The tag handed on is the Context the caller gave.
     */
    @SuppressWarnings("unchecked")
    private static void post(final Request request, final BaseDelegate.ResultCallback callback, final Object result, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    callback.onError(request, request.tag(), e);
                } else {
                    callback.onResponse(result, request.tag());
                }
            }
        });
    }
}
