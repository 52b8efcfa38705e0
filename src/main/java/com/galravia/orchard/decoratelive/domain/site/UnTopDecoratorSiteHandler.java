package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

/**
 * Used for unTopDecoratorSite; the raw response is passed on, and success shows a message through
 * the application context.
 */
public class UnTopDecoratorSiteHandler extends PostHttpHandler {

	public UnTopDecoratorSiteHandler(Context context) {
		super(context);
	}

	@Override
	public Object convert(JSONObject response) throws Exception {
		return response;
	}
	
	@Override
	public void onSuccess(Object result) {
		Toast.makeText(DecorateSiteApplication.getInstance(), "取消置顶", Toast.LENGTH_SHORT).show();
	}

}
