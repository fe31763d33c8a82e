/*
 * Makes a span of text act as a link. On click it opens AppConfig.privacyPolicyUrl in a viewer
 * app, started through the MainActivity passed in.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;

public class LinkClickableSpan extends ClickableSpan {
    public final MainActivity activity;
    public LinkClickableSpan(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View widget) {
        try {
            Uri webpage = Uri.parse(AppConfig.privacyPolicyUrl);
            Intent goToWebpage = new Intent(Intent.ACTION_VIEW, webpage);
            // The NEW_TASK flag starts the viewer in its own task. Any failure, such as no app
            // being able to open the URL, is only logged through printStackTrace.
            goToWebpage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(goToWebpage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
