/*
 * Serves pager pages from a fixed list of fragments, reporting the page count given to the
 * constructor rather than the list size.
 */
package com.lorlatia.horuph.ztdateconverter.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    /**
     * getItem is asked for positions below this count, so fragments must hold at least count
     * entries.
     */
    int count;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, int count) {
        super(fm);
        this.count = count;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
