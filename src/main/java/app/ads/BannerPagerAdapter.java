package app.ads;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The store page's banner: one page for each of the first four apps of AppConfig.topApps.
 */
public class BannerPagerAdapter extends FragmentPagerAdapter {
    public BannerPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return Math.min(4, AppConfig.topApps.size());
    }

    @Override
    public Fragment getItem(int position) {
        AppDetailFragment page = new AppDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("index", position);
        page.setArguments(arguments);
        return page;
    }
}
