package app.util;

import lib.internal.app.api.core.util.HashUtils;

public class SignUtils {
    /**
     * The signature of a request: the hash of secret + nonce + timestamp.
     */
    public static String sign(String text) {
        return HashUtils.hash(text);
    }
}
