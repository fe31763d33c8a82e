package com.rd.http;

/**
 * Hears the answer to an asynchronous request, on the main thread.
 */
public abstract class AsyncHttpResponseHandler {
    public abstract void onSuccess(String content);

    public void onFailure(Throwable error) {
    }
}
