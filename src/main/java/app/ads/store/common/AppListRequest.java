package app.ads.store.common;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import app.ads.AppConfig;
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

    /**
     * Queues the request to AppConfig.serviceUrl; show runs once the reply is read whole.
     */
    public static void send(Context context, Runnable show) {
        Volley.newRequestQueue(context).add(new AppListRequest(context, Method.POST, AppConfig.serviceUrl, new SuccessListener(context, show), new FailureListener(context)));
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("package", activity.getPackageName());
        return params;
    }
}
