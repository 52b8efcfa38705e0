/*
 * Screen where a logged-in user applies to join a site by entering its numeric id and an optional
 * memo. onCreate installs the theme, the custom title bar with a back button, and the form. A
 * click on the apply button validates and parses the id, then passes it to DecorateSiteService. On
 * success the screen returns RESULT_OK and closes, which DecoratorFragment turns into a
 * confirmation toast.
 */
package com.galravia.orchard.decoratelive.decorator;

import android.app.Activity;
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
import com.galravia.orchard.decoratelive.domain.site.ApplyDecorateSiteHandler;
import com.galravia.orchard.decoratelive.domain.site.DecorateSiteService;
import com.umeng.analytics.MobclickAgent;

public class ApplyActivity extends Activity {

	EditText mSiteId;
	EditText mApplyMemo;
	Button mApplyButton;
	DecorateSiteService decorateSiteService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		decorateSiteService = new DecorateSiteService();
		// The theme is set before super.onCreate, and the custom-title feature is requested before
		// setContentView, because Android rejects window feature requests once content has been
		// added.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_apply);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		// initTitle looks up custom_title_left and custom_title_mid, which exist only after
		// setFeatureInt has installed the custom_title layout, so it must run after that call.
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
		
		LinearLayout custom_title_left = (LinearLayout) findViewById(R.id.custom_title_left);
		custom_title_left.addView(CustomTitleFactory.createBackButton(this));
		TextView custom_title_mid = (TextView) findViewById(R.id.custom_title_mid);
		custom_title_mid.setText("申请加入工地");
		
	}
	private void initForm() {
		mSiteId = (EditText) findViewById(R.id.site_id);
		mApplyMemo = (EditText) findViewById(R.id.apply_memo);
		mApplyButton = (Button) findViewById(R.id.apply_button);
		mApplyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String siteIdStr = mSiteId.getText().toString();
				String  applyMemo = mApplyMemo.getText().toString();
				// Only a completely empty field is caught here. Input such as "  12" or "abc"
				// passes this check but fails Long.valueOf, which lands in the catch below.
				if (siteIdStr.equals("")) {
					Toast.makeText(DecorateSiteApplication.getInstance(), "必须输入工地编号", Toast.LENGTH_SHORT).show();
					return;
				}
				// The catch covers both the parse and the service call, so a
				// NumberFormatException, for example from "99999999999999999999", and any
				// exception thrown by applyDecorateSite all produce the same "site id error"
				// toast.
				try {
					Long siteId = Long.valueOf(siteIdStr);
					decorateSiteService.applyDecorateSite(siteId, applyMemo, new ApplyDecorateSiteHandler(ApplyActivity.this) {
						@Override
						public void onSuccess(Object object) {
							// RESULT_OK goes back to the caller, which is what DecoratorFragment
							// checks under ViewFlow.APPLY_SITE.
							ApplyActivity.this.setResult(RESULT_OK);
							ApplyActivity.this.finish();
						}
					});
				} catch (Exception e) {
					Toast.makeText(DecorateSiteApplication.getInstance(), "工地编号错误", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

}
