package com.rd.http;

/**
 * A named value of a request: a header, a form field or a JSON member.
 */
public class NameValuePair {
    private final String key;
    private final String value;

    public NameValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
