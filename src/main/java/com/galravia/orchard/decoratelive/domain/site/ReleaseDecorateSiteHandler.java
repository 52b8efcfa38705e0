package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

public abstract class ReleaseDecorateSiteHandler extends PostHttpHandler {

	public ReleaseDecorateSiteHandler(Context context) {
		super(context);
	}

	/**
	 * { "siteId": 123 }
	 */
	@Override
	public Object convert(JSONObject response) throws Exception {
		return response.getLong("siteId");
	}

}
