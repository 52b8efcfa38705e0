/*
 * Settings screen that shows the app's version name and offers a logout button. Logging out
 * removes the stored authorization entries, tells the application to drop its current user and
 * clear notifications, then closes the screen.
 */
package com.galravia.orchard.decoratelive.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme goes before super.onCreate and the window feature before setContentView; the
		// custom title layout is installed after that.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		
		TextView versionName=(TextView)findViewById(R.id.version_name);
		versionName.setText(DecorateSiteApplication.getInstance().getVersionName());

		initTitle();
		initExit();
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
	
	private void initExit(){
		Button exitButton=(Button)findViewById(R.id.exit_button);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these three keys are removed from the "auth" preferences file; any other
				// keys there stay.
				SharedPreferences preferences=getSharedPreferences("auth",MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				//清除授权信息
				editor.remove("userId");
				editor.remove("userName");
				editor.remove("sign");
				// commit writes synchronously, so the entries are gone from storage before the
				// in-memory user is removed.
				editor.commit();
				
				DecorateSiteApplication application=(DecorateSiteApplication)getApplication();
				
				application.removeUser();
				application.clearNotification();
				
				// Finishing returns to the previous screen; nothing here opens a login page.
				SettingActivity.this.finish();
				
			}
		});
	}
	
	private void initTitle(){
		LinearLayout left=(LinearLayout)findViewById(R.id.custom_title_left);
		left.addView(CustomTitleFactory.createBackButton(this));
		
		TextView title=(TextView)findViewById(R.id.custom_title_mid);
		title.setText("设置");
		
	}


}
