/*
 * Holds the front page's tabs as two index-aligned lists, one of fragments and one of titles.
 * addFragment appends to both, so the order of the calls is the tab order.
 */
package com.garrevik.nextfashion.activities.frontpage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The front page tabs: each fragment with its title, in the order they were added.
 */
public class SectionsPageAdapter extends FragmentPagerAdapter {

    /**
     * Kept the same length by addFragment. A position at or past getCount() makes get throw
     * IndexOutOfBoundsException.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public SectionsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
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
