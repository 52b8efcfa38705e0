package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.GetHttpHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LoadJoinDecorateSiteListHandler extends GetHttpHandler {


	public LoadJoinDecorateSiteListHandler(Context context) {
		super(context);
	}

	/**
	 * Returns the List directly, not a Map as LoadDecorateSiteListHandler does.
	 */
	@Override
	public Object convert(JSONObject response) throws Exception {
		JSONArray sitesJson = response.getJSONArray("result");
		List<JoinDecorateSite> sites = new ArrayList<JoinDecorateSite>();
		for (int i = 0; i < sitesJson.length(); i++) {
			JSONObject siteJson = (JSONObject) sitesJson.get(i);
			JoinDecorateSite site = JoinDecorateSite.valueOf(siteJson);
			sites.add(site);
		}
		return sites;
	}

}
