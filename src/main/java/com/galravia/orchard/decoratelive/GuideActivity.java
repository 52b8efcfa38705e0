/*
 * Shows the guide layout and closes itself when the start view is tapped, which hands control back
 * to the activity that started it. The resume and pause hooks report the screen to MobclickAgent
 * in step with the lifecycle.
 */
package com.galravia.orchard.decoratelive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * 引导页。结束后回到HelloActivity，由它打开主页
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes and sets no result, so the caller receives the default cancelled
                // code.
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
