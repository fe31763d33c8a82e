package app.ads.store.common;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.PlayStoreActivity;

/**
 * The app list could not be fetched: the page stays without its pager and grid.
 */
public class FailureListener implements Response.ErrorListener {
    public final PlayStoreActivity activity;

    public FailureListener(PlayStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, "Check Your Internet Connection And Try Again.", Toast.LENGTH_SHORT).show();
    }
}
