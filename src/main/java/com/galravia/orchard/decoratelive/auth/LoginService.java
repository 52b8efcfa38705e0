/*
 * Keeps the login state in the private "auth" SharedPreferences and mirrors it into the app's
 * IUserContext. rememberMe writes both the preferences and the in-memory user, logout clears both,
 * and resetLogin rebuilds a User from the preferences alone. login only sends the request; the
 * caller's handler must call rememberMe for the login to stick.
 */
package com.galravia.orchard.decoratelive.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.galravia.orchard.decoratelive.utils.MD5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/***
 * 身份验证服务
 *
 */
public class LoginService {
	private Context context;

	public LoginService(Context context) {
		this.context = context;
	}

	public User resetLogin() {
		SharedPreferences preferences = context.getSharedPreferences("auth",
				Context.MODE_PRIVATE);
		// An id of 0 is the stored default and stands for "no one remembered". With no id or no
		// name the method returns null, while a missing logo still yields a User whose logo stays
		// null.
		Long userId = preferences.getLong("userId", 0);
		String username = preferences.getString("userName", null);
		String userLogo = preferences.getString("userLogo", null);

		if (userId == 0 || username == null)
			return null;

		return new User(userId, username, userLogo);
	}

	public void login(final String username, final String password,
			LoginHandler loginHandler) {
		AsyncHttpClient httpClient = HttpClientFactory.createHttpClient();
		// Sets a 3000 ms timeout so a stalled server fails the login quickly.
		httpClient.setTimeout(3000);
		RequestParams rp = new RequestParams();

		// Only the MD5Utils encoding of the password leaves the device; the server is expected to
		// compare against that form.
		String passwordDeclare = MD5Utils.encode(password);
		rp.add("userName", username);
		rp.add("password", passwordDeclare);

		Log.d("用户登录", "username:" + username);

		httpClient.post(DecorateSiteApplication.getDomain() + "/login",
				rp, loginHandler);
	}

	public void logout() {
		// The stored keys are cleared first, then the in-memory user, so a later resetLogin also
		// finds no one.
		clear();
		IUserContext userContext = DecorateSiteApplication.getInstance();
		userContext.removeUser();
	}

	private void clear() {
		SharedPreferences preferences = context.getSharedPreferences("auth",
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		editor.remove("userId");
		editor.remove("userName");
		editor.remove("userLogo");

		// commit writes synchronously, so the keys are gone by the time logout continues.
		editor.commit();
	}

	public void rememberMe(Long userId, String username, String userLogo) {
		SharedPreferences preferences = context.getSharedPreferences("auth",
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		// userId is unboxed here, so the caller must pass a non-null id.
		editor.putLong("userId", userId);
		editor.putString("userName", username);
		editor.putString("userLogo", userLogo);

		editor.commit();

		// The raw logo name goes to preferences, while the User built here expands it into a full
		// image URL.
		User user = new User(userId, username, userLogo);
		IUserContext userContext = DecorateSiteApplication.getInstance();
		userContext.setUser(user);
	}

	/**
	 * Stores the raw logo name for the next resetLogin and updates the in-memory user at once.
	 * This requires a current user to exist.
	 */
	public void setAvatar(String userLogo) {
		SharedPreferences preferences = context.getSharedPreferences("auth",
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("userLogo", userLogo);
		editor.commit();

		IUserContext userContext = DecorateSiteApplication.getInstance();
		userContext.getCurrentUser().setLogo(userLogo);
	}
}
