/*
 * Backs a tabbed ViewPager with two parallel lists, fragments and titles, which the pager reads by
 * position through getItem, getCount and getPageTitle.
 */
package com.elvanex.movie.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager with tabs: fragments and their titles, in the order they are added.
 */
public class Tab_Adapter extends FragmentPagerAdapter {
    /**
     * Index-aligned with titles: addFragmentTitle is the only writer and appends to both, so
     * position i names the same page in each list.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public Tab_Adapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragmentTitle(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
