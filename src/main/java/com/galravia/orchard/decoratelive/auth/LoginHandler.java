/*
 * Turns the server's login reply into the map that LoginActivity reads. The user fields are taken
 * from the nested "result" object and stored under the same key names. A missing field makes the
 * JSON getters throw, so convert fails instead of returning a partial map.
 */
package com.galravia.orchard.decoratelive.auth;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class LoginHandler extends PostHttpHandler {

	public LoginHandler(Context context) {
		super(context);
	}

	@Override
	public Object convert(JSONObject json) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject result = json.getJSONObject("result");
		Long userId = result.getLong("userId");
		String username = result.getString("userName");
		String userLogo = result.getString("userLogo");

		map.put("userId", userId);
		map.put("userName", username);
		map.put("userLogo", userLogo);

		return map;
	}

	@Override
	public String getDialogMessage() {
		return "登陆中...";
	};

}
