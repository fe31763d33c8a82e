/*
 * Supplies the two tabs of the video pager: position 0 is EditVideoFragment and position 1 is
 * GlitchVideoFragment, with titles from string resources. getCount fixes the page count at two.
 */
package video.creation.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

/** Pages between the edited videos and the glitch videos. */
public class VideoPagerAdapter extends FragmentPagerAdapter {

    public EditVideoFragment editFragment;
    public GlitchVideoFragment glitchFragment;
    public Context context;

    public VideoPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment and records it in the matching field. Any position other
        // than 0 gets a GlitchVideoFragment.
        if(position==0){
            editFragment = new EditVideoFragment();
            return editFragment;
        }else if(position == 1){
            glitchFragment = new GlitchVideoFragment();
            return glitchFragment;
        }
        else{
            glitchFragment = new GlitchVideoFragment();
            return glitchFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Return the page title for the tab position
        switch (position) {
            case 0:
                return context.getString(R.string.video_edit);
            case 1:
                return context.getString(R.string.video_glitch);
        }
        // Positions other than 0 and 1 fall back to the glitch title.
        return context.getString(R.string.video_glitch);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
