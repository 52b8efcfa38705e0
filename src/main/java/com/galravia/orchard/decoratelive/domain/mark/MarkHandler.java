/*
 * Handles the reply to a bookmark POST. convert passes the JSON object through unchanged, success
 * shows a short bookmark-success toast, and failure shows the server's error message as a toast,
 * both on the application context.
 */
package com.galravia.orchard.decoratelive.domain.mark;

import android.content.Context;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

public class MarkHandler extends PostHttpHandler {

	public MarkHandler(Context context) {
		super(context);
	}

	@Override
	public void onFailure(String errorMessage) {
		Toast.makeText(DecorateSiteApplication.getInstance(), errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public Object convert(JSONObject jsonObject) throws Exception {
		return jsonObject;
	}

	@Override
	public void onSuccess(Object object) {
		Toast.makeText(DecorateSiteApplication.getInstance(), "收藏成功", Toast.LENGTH_SHORT).show();
	}

}
