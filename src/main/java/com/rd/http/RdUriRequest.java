package com.rd.http;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A POST to an address, with form fields or with a JSON text.
 */
public class RdUriRequest {
    public final String url;
    public final RequestBody body;

    public RdUriRequest(String url, NameValuePair... params) {
        this.url = url;
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair param : params) form.add(param.getKey(), param.getValue());
        }
        body = form.build();
    }

    public RdUriRequest(String url, String json) {
        this.url = url;
        body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
    }
}
