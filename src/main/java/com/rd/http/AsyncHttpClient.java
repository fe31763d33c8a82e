package com.rd.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends POSTs in the background with the default headers and the request's own; the handler
 * (if any) hears the answer on the main thread.
 */
public class AsyncHttpClient {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<NameValuePair> defaultHeaders = new ArrayList<>();

    public void setHeader(ArrayList<NameValuePair> headers) {
        defaultHeaders.clear();
        defaultHeaders.addAll(headers);
    }

    public void AsyncPostJson(Context context, String url, List<NameValuePair> headers, AsyncHttpResponseHandler handler, String json) {
        post(url, headers, RequestBody.create(json, MediaType.get("application/json; charset=utf-8")), handler);
    }

    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler handler, ArrayList<NameValuePair> headers, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) form.add(param.getKey(), param.getValue());
        post(url, headers, form.build(), handler);
    }

    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler handler, ArrayList<NameValuePair> headers, NameValuePair[] params) {
        post(url, headers, new RdUriRequest(url, params).body, handler);
    }

    private void post(String url, List<NameValuePair> headers, RequestBody body, final AsyncHttpResponseHandler handler) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        // a value that is not set (no app key yet, say) sends no header
        for (NameValuePair header : defaultHeaders) {
            if (header.getValue() != null) builder.header(header.getKey(), header.getValue());
        }
        if (headers != null) {
            for (NameValuePair header : headers) {
                if (header.getValue() != null) builder.header(header.getKey(), header.getValue());
            }
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (handler != null) mainHandler.post(() -> handler.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text = response.body() != null ? response.body().string() : "";
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                response.close();
                if (handler == null) return;
                mainHandler.post(() -> {
                    if (ok) handler.onSuccess(text);
                    else handler.onFailure(new IOException("HTTP " + code));
                });
            }
        });
    }
}
