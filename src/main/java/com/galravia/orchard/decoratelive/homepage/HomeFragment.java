/*
 * Hosts four list pages in a ViewPager below a row of four tabs, with an underline image that
 * follows the current page. onCreateView sets the host activity's title text and inflates the
 * layout. onViewCreated then builds the pager, collects the tab views and wires the listeners, in
 * that order, because setListener needs both the pager and tabArray. TabListener gets the pager so
 * tab clicks can change pages, and PagerListener gets the tabs and the underline so page changes
 * can update them.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.R;

import java.util.ArrayList;

/**
 *
 * 装修直播
 */
public class HomeFragment extends Fragment {

    private ViewPager viewPager = null;

    private View tab1 = null;
    private View tab2 = null;
    private View tab3 = null;
    private View tab4 = null;
    private ArrayList<View> tabArray = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initTitle reads the title view from the host activity, so the fragment needs an activity
        // whose layout contains custom_title_mid.
        initTitle();
        View mView = inflater.inflate(R.layout.fragment_home, container, false);
        return mView;
    }

    private void initTitle() {
        ((TextView) getActivity().findViewById(R.id.custom_title_mid)).setText("装修直播");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewPager();
        initTab();
        setListener();
    }

    private void initViewPager() {
        viewPager = (ViewPager)getView().findViewById(R.id.viewpager);
        ArrayList<Fragment> fragmentArray = new ArrayList<Fragment>();
        fragmentArray.add(new ListFragment1());
        fragmentArray.add(new ListFragment2());
        fragmentArray.add(new ListFragment3());
        fragmentArray.add(new ListFragment4());
        // getChildFragmentManager is used because the four pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragmentArray));
        viewPager.setCurrentItem(0);
    }

    private void initTab() {
        tab1 = getView().findViewById(R.id.tab1);
        tab2 = getView().findViewById(R.id.tab2);
        tab3 = getView().findViewById(R.id.tab3);
        tab4 = getView().findViewById(R.id.tab4);
        // Tabs are added to tabArray in the same order as the fragments in the pager, tab1
        // matching the first page.
        tabArray = new ArrayList<View>();
        tabArray.add(tab1);
        tabArray.add(tab2);
        tabArray.add(tab3);
        tabArray.add(tab4);
    }

    private void setListener() {
        TabListener tabListener = new TabListener(viewPager);
        tab1.setOnClickListener(tabListener);
        tab2.setOnClickListener(tabListener);
        tab3.setOnClickListener(tabListener);
        tab4.setOnClickListener(tabListener);
        ImageView underline = (ImageView)getView().findViewById(R.id.underline);
        viewPager.setOnPageChangeListener(new PagerListener(tabArray, underline));
    }
}
