/*
 * Form for creating a new site with a project name and a company, both required. When the release
 * button is tapped, the fields are read and checked in order, name first and company second, and
 * then sent through DecorateSiteService. On success the handler returns the new site id and the
 * name to the caller with RESULT_OK and closes the screen. Analytics sessions follow onResume and
 * onPause.
 */
package com.galravia.orchard.decoratelive.owner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import com.galravia.orchard.decoratelive.domain.site.ReleaseDecorateSiteHandler;
import com.umeng.analytics.MobclickAgent;

public class ReleaseDecorateSiteActivity extends Activity {

	
	ProgressDialog progressDialog;

	DecorateSiteService decorateSiteService;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The service is created before super.onCreate, so it already exists when the views and
		// listeners are set up.
		decorateSiteService=new DecorateSiteService();
		this.setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must precede setContentView, and setFeatureInt must follow it, so
		// that initTitle can find the custom title views.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_release_decorate_site);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		initTitle();
		initButton();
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
	
	private void initTitle(){
		LinearLayout left=(LinearLayout)findViewById(R.id.custom_title_left);
		left.addView(CustomTitleFactory.createBackButton(this));
		TextView middle=(TextView)findViewById(R.id.custom_title_mid);
		middle.setText("发布工地");
	}
	
	@SuppressLint("WrongViewCast")
	private void initButton(){
		Button button=(Button)findViewById(R.id.releaseButton);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields are read on each click, so the values sent are those shown at that
				// moment.
				EditText siteName=(EditText)findViewById(R.id.site_name);
				EditText siteCompany=(EditText)findViewById(R.id.site_company);
				// Only exactly empty text is rejected. If both fields are empty, only the name
				// toast appears.
				if(siteName.getText().toString().equals("")){
					Toast.makeText(
							DecorateSiteApplication.getInstance(),
							"请填写装修项目名称",
							Toast.LENGTH_SHORT
						).show();
				}else if(siteCompany.getText().toString().equals("")){
					Toast.makeText(
							DecorateSiteApplication.getInstance(),
							"请填写装修公司",
							Toast.LENGTH_SHORT
						).show();
				}else{
					// Held in a final local so the anonymous handler can use it later.
					final String name=siteName.getText().toString();
					decorateSiteService.releaseDecorateSite(name,siteCompany.getText().toString(),
							new ReleaseDecorateSiteHandler(ReleaseDecorateSiteActivity.this){

								@Override
								public void onSuccess(Object object) {
									// The success payload is cast to Long as the new site's id. It
									// is returned under "siteId" and "siteName", the same keys
									// ReleaseDecorateLiveActivity reads from its launch intent.
									Long siteId=(Long)object;
									Intent intent=new Intent();
									intent.putExtra("siteId", siteId);
									// The name that was sent, even if the field changed meanwhile.
									intent.putExtra("siteName", name);
									ReleaseDecorateSiteActivity.this.setResult(RESULT_OK, intent);
									ReleaseDecorateSiteActivity.this.finish();
								}
						
					});
				}
			}
		});
	}
}
