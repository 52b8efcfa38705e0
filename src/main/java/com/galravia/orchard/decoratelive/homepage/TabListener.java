/*
 * One click listener shared by the four tab views, which maps each tab's view id to a fixed page
 * index 0 to 3 on the given pager.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.galravia.orchard.decoratelive.R;

/**
 * 点击tab1到tab4切换到对应的页面
 */
public class TabListener implements View.OnClickListener {

    private ViewPager viewPager = null;

    public TabListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onClick(View view) {
        // Any other view id matches no case and does nothing; the indices assume the pager's pages
        // come in tab order.
        switch (view.getId()) {
            case R.id.tab1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab4:
                viewPager.setCurrentItem(3);
                break;
        }
    }
}
