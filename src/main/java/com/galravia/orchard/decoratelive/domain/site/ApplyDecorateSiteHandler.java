package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

/**
 * 申请加入工地
 */
public abstract class ApplyDecorateSiteHandler extends PostHttpHandler {

	/**
	 * Abstract, so each caller supplies its own reaction to the join request from
	 * DecorateSiteService.applyDecorateSite.
	 */
	public ApplyDecorateSiteHandler(Context context) {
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
