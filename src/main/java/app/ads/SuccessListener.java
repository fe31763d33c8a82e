package app.ads;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the app service's reply, a JSON array of {name, imageUrl, link, description}. Only a reply
 * read whole becomes AppConfig.topApps, and then the page that asked shows it.
 */
public class SuccessListener implements Response.Listener<String> {
    public final Context context;
    public final Runnable show;

    public SuccessListener(Context context, Runnable show) {
        this.context = context;
        this.show = show;
    }

    @Override
    public void onResponse(String response) {
        ArrayList<AppItem> read = new ArrayList<>();
        try {
            JSONArray apps = new JSONArray(response);
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                AppItem item = new AppItem();
                item.name = app.getString("name");
                item.imageUrl = app.getString("imageUrl");
                item.link = app.getString("link");
                item.description = app.optString("description");
                read.add(item);
            }
        } catch (JSONException e) {
            Toast.makeText(context, "The app list could not be read.", Toast.LENGTH_SHORT).show();
            return;
        }
        AppConfig.topApps = read;
        show.run();
    }
}
