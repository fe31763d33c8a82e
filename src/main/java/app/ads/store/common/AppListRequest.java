package app.ads.store.common;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.ads.SuccessListener;

/**
 * Asks the app service for its list of apps, naming this app's package.
 */
public class AppListRequest extends StringRequest {
    public final Context activity;

    public AppListRequest(Context activity, int method, String url, SuccessListener listener, FailureListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("package", activity.getPackageName());
        return params;
    }
}
