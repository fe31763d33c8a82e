/*
 * Builds the glitch-videos tab. Each time its view is created it rescans the GlitchVideo subfolder
 * under DCIM/GlitchVideoEffect, fills the static videoPaths list and hands that same list to a
 * GlitchVideoListAdapter in a two-column grid. A delete click opens a Yes/No dialog. Its Yes
 * handler, GlitchDeleteConfirmListener, edits videoPaths and reads adapter, emptyView and
 * recyclerView directly, so these fields are set before any dialog can appear.
 */
package video.creation.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.utils.SysAlertDialog;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Lists the videos saved in the glitch video folder. */
public class GlitchVideoFragment extends Fragment {

    /**
     * Static and shared with GlitchDeleteConfirmListener. It is cleared on each onCreateView so
     * that rescans never duplicate entries.
     */
    public static ArrayList<String> videoPaths = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayout emptyView;
    public GlitchVideoListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.creation_fragment, container, false);
        recyclerView = root.findViewById(R.id.rv_videolist);
        emptyView = root.findViewById(R.id.notcreated);
        videoPaths.clear();
        File appDirectory = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/GlitchVideoEffect/GlitchVideo" );
        // Null when the folder does not exist yet. In that case the list stays empty and the empty
        // view shows.
        File[] videoFiles = appDirectory.listFiles();
        if (videoFiles != null) {
            for ( int i = videoFiles.length - 1; i >= 0; i-- ) {
                String path = videoFiles[i].toString();
                File file = new File(path);
                // check for video file length
                long length = file.length();

                // Only files larger than 1024 bytes whose path contains .mp4 are listed, and all
                // others are skipped.
                if(length > 1024 && file.toString().contains(".mp4")) {
                    videoPaths.add(path);
                }
                System.out.println(path);
            }
        }
        else{
            System.out.println("Empty Folder");
        }

        // sort paths in descending order
        Collections.sort(videoPaths);
        // Sorting and then reversing gives descending string order, for example g_2.mp4, g_10.mp4,
        // g_1.mp4, no matter how the loop walked the folder.
        Collections.reverse(videoPaths);

        //Set empty view or recyclerView according to size
        if(videoPaths.size()==0){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        adapter = new GlitchVideoListAdapter(getContext(), videoPaths, new GlitchVideoListAdapter.GlitchItemListener() {
            @Override
            public void onGlitchDeleteClicked(int pos) {
                // The captured pos is the row's index when it was clicked, and Yes deletes that
                // entry.
                SysAlertDialog.showAlertDialog(getContext(), "", "Do you want to delete this video ?", "No",
                        new GlitchDismissListener(GlitchVideoFragment.this), "Yes",
                        new GlitchDeleteConfirmListener(GlitchVideoFragment.this, pos)).show();
            }
        });

        GridLayoutManager layoutmanager=new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(layoutmanager);
        recyclerView.setAdapter(adapter);
        return root;
    }
}
