/*
 * Parses JSON after dropping every character before the first '{' or '['.
 */
package app.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**裁剪json字符串开头多余的前缀*/
public final class LenientJsonObject extends JSONObject {
    public LenientJsonObject(String source) throws JSONException {
        super(stripPrefix(source));
    }

    /**
     * "abc{\"a\":1}" becomes "{\"a\":1}". Text containing neither bracket becomes an empty string,
     * and null or empty input is passed on unchanged.
     */
    private static String stripPrefix(String json) {
        if (!TextUtils.isEmpty(json)) {
            int index;
            for (index = 0; index < json.length(); ++index) {
                char character = json.charAt(index);
                if (character == '{' || character == '[') {
                    break;
                }
            }
            if (index > 0) {
                json = json.substring(index);
            }
        }
        return json;
    }
}
