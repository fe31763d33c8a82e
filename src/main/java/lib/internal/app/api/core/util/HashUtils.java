/*
 * Hashes text with SHA-1 over its UTF-8 bytes and writes the 20-byte digest as hex.
 */
package lib.internal.app.api.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * The SHA-1 digest of the text, as 40 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads with a zero and formats a Byte unsigned, so 0x0a gives "0a" and -1
                // gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
