package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

public abstract class AgreeDecorateSiteApplyHandler extends PostHttpHandler {

	/**
	 * Abstract, so each caller supplies its own success and failure handling for the agree request
	 * sent by DecorateSiteService.agreeDecorateSiteApply.
	 */
	public AgreeDecorateSiteApplyHandler(Context context) {
		super(context);
	}

	/**
	 * The response body is not read; convert always yields null.
	 */
	@Override
	public Object convert(JSONObject response) throws Exception {
		return null;
	}

}
