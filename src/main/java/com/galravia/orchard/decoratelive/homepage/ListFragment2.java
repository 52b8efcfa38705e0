/*
 * Shows a fragment whose layout holds one image view. A fixed remote picture is loaded into it
 * with Universal Image Loader, using the app's avatar display options.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravia.orchard.decoratelive.DisplayImageOptionsFactory;
import com.galravia.orchard.decoratelive.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ListFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_list2, container, false);
        // getInstance returns the library's shared loader, which must already be initialised with
        // a configuration before displayImage is called.
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView image1 = (ImageView) mView.findViewById(R.id.test_image);
        imageLoader.displayImage("http://img0.pcgames.com.cn/pcgames/1408/01/4160961_1_thumb.jpg",image1,DisplayImageOptionsFactory.getAvatarOptions());
        return mView;
    }

}
