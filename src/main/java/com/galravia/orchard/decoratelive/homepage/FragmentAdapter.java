/*
 * Feeds a ViewPager from the caller's list of fragments, one page per element in list order. The
 * list is kept by reference, so getCount reads its size each time the pager asks.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager的页面，依次为fragmentArray中的fragment
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentArray = null;

    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentArray) {
        super(fm);
        this.fragmentArray = fragmentArray;
    }

    @Override
    public Fragment getItem(int index) {
        return fragmentArray.get(index);
    }

    @Override
    public int getCount() {
        return fragmentArray.size();
    }
}
