package app.ads.store.common;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The app list could not be fetched: the store page stays without its pager and grid, and
 * "My apps" does not open.
 */
public class FailureListener implements Response.ErrorListener {
    public final Context activity;

    public FailureListener(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, "Check Your Internet Connection And Try Again.", Toast.LENGTH_SHORT).show();
    }
}
