package app.ads;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.PlayStoreActivity;

/**
 * Reads the app service's reply, a JSON array of {name, imageUrl, link, description}, into
 * AppConfig.topApps and builds the store page from it.
 */
public class SuccessListener implements Response.Listener<String> {
    public final PlayStoreActivity activity;
    public final PlayStoreActivity context;

    public SuccessListener(PlayStoreActivity activity, PlayStoreActivity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray apps = new JSONArray(response);
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                AppItem item = new AppItem();
                item.name = app.getString("name");
                item.imageUrl = app.getString("imageUrl");
                item.link = app.getString("link");
                item.description = app.optString("description");
                AppConfig.topApps.add(item);
            }
        } catch (JSONException e) {
            Toast.makeText(context, "The app list could not be read.", Toast.LENGTH_SHORT).show();
            return;
        }
        PlayStoreActivity.initViews(activity);
    }
}
