package com.rd.lib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * An unopened connection to the address.
     */
    public static HttpURLConnection getHttpUrlConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
