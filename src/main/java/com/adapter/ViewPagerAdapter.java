/*
 * Supplies a pager with six fixed pages, each a TutorialFragment made by onCreateInstanceFragment
 * for its position 0 to 5.
 */
package com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ui.fragment.TutorialFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialFragment.onCreateInstanceFragment(position);
    }

    @Override
    public int getCount() {
        return 6;
    }

}
