/*
 * Base class for activities that share one window setup. It applies AppTheme and wraps the
 * subclass layout in the custom_title bar. It shows the activity title in the middle slot, and
 * subclasses can fill the left and right slots through two hooks that do nothing by default.
 */
package com.galravia.orchard.decoratelive;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects feature requests once
        // content is set, and setFeatureInt below depends on this feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(getLayout());
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        TextView titleTextView = (TextView) findViewById(R.id.custom_title_mid);
        titleTextView.setText(getTitle());
        LinearLayout left = (LinearLayout) findViewById(R.id.custom_title_left);
        LinearLayout right = (LinearLayout) findViewById(R.id.custom_title_right);
        initTitleLeft(left);
        initTitleRight(right);
    }

    protected abstract int getLayout();

    protected void initTitleLeft(LinearLayout left) {

    }

    protected void initTitleRight(LinearLayout right) {

    }
}
