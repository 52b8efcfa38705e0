/*
 * Click listener that finishes the activity passed to its constructor, so any view it is set on
 * acts as a back control.
 */
package com.galravia.orchard.decoratelive.common;

import android.app.Activity;
import android.view.View;

/**
 * 后退监听
 *
 */
public class BackListener implements View.OnClickListener{
    Activity activity;

    public BackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
