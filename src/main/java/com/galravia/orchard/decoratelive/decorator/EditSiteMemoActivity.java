/*
 * Lets the user change the memo name of a joined site. It reads siteApplyId, siteId and siteName
 * from the starting intent, fills the edit box with the name, and sends non-empty text to
 * DecorateSiteService.setupSiteMemo under siteApplyId. The screen closes on success, and the site
 * list reloads when it resumes.
 */
package com.galravia.orchard.decoratelive.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.site.DecorateSiteService;
import com.galravia.orchard.decoratelive.domain.site.SetupSiteMemoHandler;
import com.umeng.analytics.MobclickAgent;

public class EditSiteMemoActivity extends Activity {

    DecorateSiteService decorateSiteService;
    Long siteApplyId;
    Long siteId;
    String siteName;
    EditText mSiteName;
    Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        decorateSiteService = new DecorateSiteService();

        // The theme is set before super.onCreate, and the custom title is requested before
        // setContentView, so initTitle can find the title views.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_edit_site_memo);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        initTitle();

        initForm();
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

    private void initTitle() {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.custom_title_left);
        leftLayout.addView(CustomTitleFactory.createBackButton(this));

        TextView titleView = (TextView) findViewById(R.id.custom_title_mid);
        titleView.setText("修改工地备注");
    }

    private void initForm() {
        Intent intent = getIntent();
        // A missing extra gives 0, which is boxed into the Long fields.
        siteApplyId = intent.getLongExtra("siteApplyId", 0);
        siteId = intent.getLongExtra("siteId", 0);
        // With no siteName extra this is null, and the edit box starts empty.
        siteName = intent.getStringExtra("siteName");

        mSiteName = (EditText) findViewById(R.id.edit_site_name);
        mSubmit = (Button) findViewById(R.id.save);

        mSiteName.setText(siteName);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text made only of spaces is still
                // sent.
                if (mSiteName.getText().toString().equals("")) {
                    Toast.makeText(DecorateSiteApplication.getInstance(), "工地备注不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The screen closes only on success, so after a failure the user stays here
                    // and can save again.
                    decorateSiteService.setupSiteMemo(siteApplyId, mSiteName.getText().toString(), new SetupSiteMemoHandler(EditSiteMemoActivity.this) {
                        @Override
                        public void onSuccess(Object object) {
                            super.onSuccess(object);
                            EditSiteMemoActivity.this.finish();
                        }
                    });
                }
            }
        });
    }
}
