/*
 * Fragment for one pager page that only inflates a fixed layout and loads nothing. It inflates
 * with attach set to false because the fragment's host adds the returned view itself.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galravia.orchard.decoratelive.R;

public class ListFragment4 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list4, container, false);
    }

}
