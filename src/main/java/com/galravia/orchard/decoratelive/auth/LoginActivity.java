/*
 * Login screen: it fills in the last remembered user name, checks the form and submits it through
 * LoginService. On success the returned user is persisted and the activity finishes with
 * RESULT_OK, passing its own launch extras back to the caller. A title-bar link opens
 * RegisterActivity, and a successful registration also ends this screen with RESULT_OK. Umeng
 * analytics is told of every resume and pause.
 */
package com.galravia.orchard.decoratelive.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.ViewFlow;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class LoginActivity extends Activity {
	EditText edit_username;
	EditText edit_password;
	ProgressDialog progressDialog;
	LoginService loginService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built first, since the click handlers and the login callback all share this one
		// instance.
		loginService = new LoginService(LoginActivity.this);
		// The theme has to be set before super.onCreate to take effect for this window.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before setContentView, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// The custom_title views exist only after setFeatureInt, so the title is filled in after
		// it.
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

	@SuppressLint("WrongViewCast")
	private void initForm() {
		Button button_login = (Button) this.findViewById(R.id.login);

		edit_username = (EditText) this.findViewById(R.id.username);
		edit_password = (EditText) this.findViewById(R.id.password);

		// Reads the name that LoginService.rememberMe wrote to the "auth" preferences. It falls
		// back to an empty field when nobody is remembered or after logout cleared it.
		String username = getSharedPreferences("auth", 0).getString("userName",
				"");
		Log.i("发现登录信息", "username:" + username);
		edit_username.setText(username);

		button_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = edit_username.getText().toString();
				String password = edit_password.getText().toString();

				Log.i("登录", "username:" + username);

				// The checks run in order, so only the first missing field is reported; with both
				// fields empty only the account prompt shows.
				if (username.equals("")) {
					Toast.makeText(DecorateSiteApplication.getInstance(),
							"请输入账号", Toast.LENGTH_SHORT).show();
				} else if (password.equals("")) {
					Toast.makeText(DecorateSiteApplication.getInstance(),
							"请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					// 获取手机标识
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					String mobileId = telephonyManager.getDeviceId();

					LoginActivity.this.auth(mobileId, username, password);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RegisterActivity has already stored the new user through rememberMe, so a successful
		// registration counts as a login and this screen closes with RESULT_OK as well.
		if (requestCode == ViewFlow.REGISTER && resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		}
	}

	private void auth(String mobileId, final String username,
			final String password) {
		Log.d("正在登录", "...");
		// Hides the soft keyboard so the progress dialog and result are not covered; it uses
		// whichever view holds focus.
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		loginService.login(username, password, new LoginHandler(this) {
			@Override
			public void onSuccess(Object object) {
				// The keys match those that LoginHandler.convert puts into its map, and userId
				// arrives as a Long from getLong.
				Map<String, Object> result = (Map<String, Object>) object;
				Long userId = (Long) result.get("userId");
				String username = (String) result.get("userName");
				String userLogo = (String) result.get("userLogo");

				// Persists the user to preferences and sets it as the app's current user, so the
				// caller sees a logged-in state as soon as this activity returns.
				loginService.rememberMe(userId, username, userLogo);

				Intent intent = new Intent();
				// Copies the extras this screen was started with into the result, so the caller
				// gets back whatever context it passed in.
				intent.replaceExtras(LoginActivity.this.getIntent().getExtras());

				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	private void initTitle() {
		LinearLayout left = (LinearLayout) findViewById(R.id.custom_title_left);
		left.addView(CustomTitleFactory.createBackButton(LoginActivity.this));

		LinearLayout right = (LinearLayout) findViewById(R.id.custom_title_right);
		TextView tv_right = new TextView(LoginActivity.this);
		tv_right.setText("注册");
		tv_right.setTextColor(getResources().getColor(R.color.white));
		tv_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_right.setGravity(Gravity.CENTER);
		// The register link is given a 50dp square area, converted to pixels for setWidth and
		// setHeight.
		tv_right.setWidth(CommonUtils.dip2px(50));
		tv_right.setHeight(CommonUtils.dip2px(50));
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				// Started for a result so that onActivityResult can match ViewFlow.REGISTER and
				// close this screen after sign-up.
				LoginActivity.this.startActivityForResult(intent, ViewFlow.REGISTER);
			}
		});
		right.addView(tv_right);

		((TextView) findViewById(R.id.custom_title_mid)).setText("登录");
	}
}
