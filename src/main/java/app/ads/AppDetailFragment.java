/*
 * Builds one pager page for a promoted app. The view reads the AppConfig.topApps entry at the
 * index given in the fragment arguments, loads its image with Glide, and fills in its name and
 * description. The install button opens the app's link in a viewer app. The shared list is read
 * each time the view is created, so the page shows whatever topApps holds at that moment.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

/**
 * Page that shows the entry of AppConfig.topApps at its "index" argument, 2 without one.
 */
public class AppDetailFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager_top_view, container, false);

        final ImageView img = view.findViewById(R.id.thumb);
        TextView titleView = view.findViewById(R.id.txt_title);
        TextView starView = view.findViewById(R.id.txt_star);
        Button installButton = view.findViewById(R.id.txt_install);
        TextView descriptionView = view.findViewById(R.id.txt_description);
        // The index defaults to 2 both when no arguments were set and when the bundle has no
        // "index" key. For example, an empty bundle also yields 2.
        final int index = getArguments() == null ? 2 : getArguments().getInt("index", 2);
        // Views are filled when the app at this index exists. Otherwise the page keeps its layout
        // defaults and the button has no click handler.
        if(AppConfig.topApps != null && AppConfig.topApps.size() > index){
            Glide.with(getContext()).load(AppConfig.topApps.get(index).imageUrl).into(img);
            titleView.setText(AppConfig.topApps.get(index).name);
            descriptionView.setText(AppConfig.topApps.get(index).description);
            // The star text is fixed here rather than taken from the item.
            starView.setText("4.4");

            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked on every click. Without a network, only a toast is
                    // shown.
                    if (AppConfig.isNetworkAvailable(getActivity())) {
                        try {
                            // topApps is read again at click time, so the link comes from whatever
                            // entry sits at this index then.
                            Uri webpage = Uri.parse(AppConfig.topApps.get(index).link);
                            Intent goToWebpage = new Intent(Intent.ACTION_VIEW, webpage);
                            // The NEW_TASK flag starts the viewer in its own task. Any exception
                            // from parsing the link or starting the viewer is caught, and the
                            // click then has no effect.
                            goToWebpage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(goToWebpage);
                        } catch (Exception ex) {}
                    } else {
                        Toast.makeText(getActivity(), "Check Your Internet Connection And Try Again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return view;
    }

}
