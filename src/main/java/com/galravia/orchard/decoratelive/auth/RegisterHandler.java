/*
 * Turns the server's registration reply into a map for RegisterActivity. Unlike the login reply,
 * the fields are read from the top level of the JSON. "memo" is required too, and any missing
 * field makes convert throw.
 */
package com.galravia.orchard.decoratelive.auth;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class RegisterHandler  extends PostHttpHandler{

	public RegisterHandler(Context context) {
		super(context);
	}

	@Override
	public Object convert(JSONObject json) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("registerUserId", json.getLong("registerUserId"));
		map.put("registerUserName", json.getString("registerUserName"));
		map.put("memo", json.getString("memo"));
		
		return map;
	}

}
