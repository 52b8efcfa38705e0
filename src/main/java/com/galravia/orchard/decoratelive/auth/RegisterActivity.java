/*
 * Sign-up screen: it checks the account and password and sends them through AuthService. When the
 * reply arrives it stores the new user with LoginService.rememberMe, so the user ends up logged in
 * without a separate login. It then finishes with RESULT_OK, which LoginActivity.onActivityResult
 * takes as a completed login. Umeng analytics is told of every resume and pause.
 */
package com.galravia.orchard.decoratelive.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class RegisterActivity extends Activity {
	EditText mUsername;
	EditText mPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, and the title feature before setContentView, as
		// Android requires.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		// initTitle runs after setFeatureInt because the custom_title views exist only then.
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
	private void initForm() {
		Button mRegister = (Button) this.findViewById(R.id.register);

		mUsername = (EditText) this.findViewById(R.id.username);
		mPassword = (EditText) this.findViewById(R.id.password);

		mRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = mUsername.getText().toString();
				String password = mPassword.getText().toString();

				// The checks run in order and report only the first problem.
				if (username.equals("")) {
					Toast.makeText(DecorateSiteApplication.getInstance(),
							"必须填写帐号", Toast.LENGTH_SHORT).show();
				} else if (password.equals("")) {
					Toast.makeText(DecorateSiteApplication.getInstance(),
							"必须填写密码", Toast.LENGTH_SHORT).show();
				} else if (password.length() < 6 || password.length() > 12) {
					Toast.makeText(DecorateSiteApplication.getInstance(),
							"至少6个字符，可以包含数字、字符和下划线", Toast.LENGTH_SHORT).show();
				} else {
					AuthService authService = new AuthService();

					authService.register(username, password,
							new RegisterHandler(RegisterActivity.this) {
								public void onSuccess(Object object) {
									// The keys come from RegisterHandler.convert; registerUserId
									// was read with getLong and so arrives as a Long.
									Map<String, Object> result = (Map<String, Object>) object;

									LoginService loginService = new LoginService(
											RegisterActivity.this);

									Long userId = (Long) result
											.get("registerUserId");
									String username = (String) result
											.get("registerUserName");

									// No logo exists yet, so null is passed and the User keeps a
									// null logo.
									loginService.rememberMe(userId, username,
											null);

									// RESULT_OK tells the LoginActivity that started this screen
									// to finish as well.
									setResult(RESULT_OK);
									finish();
								}
							});
				}
			}
		});
	}
	
	private void initTitle(){
		LinearLayout left = (LinearLayout) findViewById(R.id.custom_title_left);
		left.addView(CustomTitleFactory.createBackButton(RegisterActivity.this));
		
		((TextView) findViewById(R.id.custom_title_mid)).setText("注册");
	}
}
