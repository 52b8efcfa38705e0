package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

/**
 * Used for topDecoratorSite; the raw response is passed on, and success shows a message through
 * the application context.
 */
public class TopDecoratorSiteHandler extends PostHttpHandler {

	public TopDecoratorSiteHandler(Context context) {
		super(context);
	}

	@Override
	public Object convert(JSONObject response) throws Exception {
		return response;
	}
	
	@Override
	public void onSuccess(Object result) {
		Toast.makeText(DecorateSiteApplication.getInstance(), "置顶成功", Toast.LENGTH_SHORT).show();
	}

}
