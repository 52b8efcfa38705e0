/*
 * Slides an underline image under a row of pager tabs as the ViewPager scrolls, and logs each
 * scroll-state change, scroll step and page selection.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class PagerListener implements ViewPager.OnPageChangeListener {
    private static final String TAG = "PagerListener";

    private ArrayList<View> tabArray = null;

    private ImageView underline = null;

    public PagerListener(ArrayList<View> tabArray, ImageView underline) {
        this.tabArray = tabArray;
        this.underline = underline;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i(TAG, "onPageScrollStateChanged:" + Integer.toString(state));
    }

    @Override
    public void onPageScrolled(int index, float per, int distance) {
        Log.i(TAG, "onPageScrolled,index:" + index + ",per:" + per
                + ",distance:" + distance);
        int underlineWidth = underline.getWidth();
        Log.i(TAG, "onPageScrolled,offset:"
                + (index * underlineWidth + underlineWidth * per));
        // The offset is (index + per) underline widths: with a 120 px underline, index 1 and per
        // 0.5 give 120 + 60 = 180 px. It lines up with the tabs only when the underline is as wide
        // as one tab.
        underline
                .setTranslationX(index * underlineWidth + underlineWidth
                        * per);
    }

    @Override
    public void onPageSelected(int index) {
        Log.i(TAG, "onPageSelected");
    }

}
