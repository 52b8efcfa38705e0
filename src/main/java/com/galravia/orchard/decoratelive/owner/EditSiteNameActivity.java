/*
 * Lets the user rename a site. initForm reads siteId and siteName from the launching Intent,
 * prefills the text field, and on save sends the new name through
 * DecorateSiteService.setupSiteName. The activity finishes once the handler reports success. An
 * empty field is rejected with a toast and nothing is sent.
 */
package com.galravia.orchard.decoratelive.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.domain.site.DecorateSiteService;
import com.galravia.orchard.decoratelive.domain.site.SetupSiteNameHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 编辑工地名称
 */
public class EditSiteNameActivity extends Activity {
	EditText mSiteName;
	Button mSubmit;

	Long siteId;
	String siteName;
	DecorateSiteService decorateSiteService;

	protected void onCreate(Bundle savedInstanceState) {
		decorateSiteService = new DecorateSiteService();

		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_edit_site_name);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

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

	private void initForm() {
		Intent intent = getIntent();
		// A missing siteId extra falls back to 0, and that value is still sent to setupSiteName on
		// save.
		siteId = intent.getLongExtra("siteId", 0);
		siteName = intent.getStringExtra("siteName");

		mSiteName = (EditText) findViewById(R.id.edit_site_name);
		mSubmit = (Button) findViewById(R.id.save);

		mSiteName.setText(siteName);

		mSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; a name made only of spaces is sent
				// unchanged.
				if (mSiteName.getText().toString().equals("")) {
					Toast.makeText(DecorateSiteApplication.getInstance(),
							"工地备注不能为空", Toast.LENGTH_SHORT).show();
				} else {
					decorateSiteService.setupSiteName(siteId, mSiteName
							.getText().toString(),
							new SetupSiteNameHandler(EditSiteNameActivity.this) {
								@Override
								public void onSuccess(Object o) {
									// The handler's own success handling runs before finish closes
									// the screen. Only this success override calls finish.
									super.onSuccess(o);
									EditSiteNameActivity.this.finish();
								}
							});
				}
			}
		});
	}
}
