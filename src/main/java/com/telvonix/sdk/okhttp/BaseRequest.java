/*
 * Builds an OkHttp request from a subclass's url, headers and body, sends it asynchronously on one
 * shared client, and posts the outcome to the callback on the main looper. post sends the postBody
 * JSON; get sends no body and adds queryBody as query parameters instead. Subclasses override only
 * the hooks they need, since header, postBody and queryBody default to empty.
 */
package com.telvonix.sdk.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.util.OkHttpUtil;
import com.telvonix.sdk.util.TPFLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request: a subclass gives the url, headers, body and callback. A 2xx answer goes to
 * onSuccess, any other to onFailure with its status, and an IOException or a request that can't be
 * built (bad url, null header) to onFailure(-1, message), each on the main thread.
 */
public abstract class BaseRequest {

    private static final String TAG = "TPF_Http";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every request; built on the first send from OkHttpUtil's builder, under the class
     * lock.
     */
    private static OkHttpClient client;

    public abstract String url();

    public abstract TPFHttpCallback callback();

    public Map<String, String> header() {
        return new HashMap<>();
    }

    public String postBody() {
        return "{}";
    }

    public Map<String, String> queryBody() {
        return new HashMap<>();
    }

    public void post() {
        try {
            // url() and header() are read inside the try, so a malformed url or a header OkHttp
            // rejects becomes onFailure(-1, message) instead of an exception for the caller.
            Request.Builder builder = new Request.Builder().url(url()).headers(Headers.of(header()));
            send(builder.post(RequestBody.create(JSON, postBody())).build());
        } catch (IllegalArgumentException e) {
            reply(callback(), -1, e.getMessage());
        }
    }

    public void get() {
        try {
            // HttpUrl.get throws IllegalArgumentException on a url it can't parse, which the catch
            // below turns into onFailure(-1, message).
            HttpUrl.Builder url = HttpUrl.get(url()).newBuilder();
            for (Map.Entry<String, String> entry : queryBody().entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
            send(new Request.Builder().url(url.build()).headers(Headers.of(header())).get().build());
        } catch (IllegalArgumentException e) {
            reply(callback(), -1, e.getMessage());
        }
    }

    private void send(Request request) {
        TPFLog.d(TAG, request.method() + " " + request.url());
        synchronized (BaseRequest.class) {
            if (client == null) {
                client = OkHttpUtil.getOkHttpClientBuilder().build();
            }
        }
        // Read once and captured, so both outcomes of this call go to the same callback instance
        // even when a subclass builds a new one on each call.
        final TPFHttpCallback callback = callback();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string and the response closed before the hop to the
                // main thread; a response without a body reports "".
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                reply(callback, response.code(), body);
            }
        });
    }

    /**
     * On the main thread: onSuccess for a 2xx code, onFailure otherwise.
     */
    private static void reply(final TPFHttpCallback callback, final int code, final String body) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only 200 to 299 succeed: a 204 goes to onSuccess, a 404 to onFailure(404, body),
                // and the -1 of a failed call also lands in onFailure.
                if (code >= 200 && code < 300) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(code, body);
                }
            }
        });
    }
}
