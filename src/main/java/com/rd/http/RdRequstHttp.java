package com.rd.http;

import android.content.Context;

import com.rd.lib.utils.CoreUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request synchronously with the given headers.
 */
public class RdRequstHttp {

    /**
     * The answer's text. Without a network (when a context is given to check it) the request is
     * not sent; a non-2xx answer is an IOException. The tag marks the request for cancelling.
     */
    public static String doMake(Context context, OkHttpClient client, List<NameValuePair> headers, RdUriRequest request, Object tag) throws IOException {
        if (context != null && CoreUtils.checkNetworkInfo(context) == 0) {
            throw new IOException("no network");
        }
        Request.Builder builder = new Request.Builder().url(request.url).post(request.body).tag(tag);
        if (headers != null) {
            for (NameValuePair header : headers) {
                if (header.getValue() != null) builder.addHeader(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url);
            }
            return response.body() != null ? response.body().string() : "";
        }
    }
}
