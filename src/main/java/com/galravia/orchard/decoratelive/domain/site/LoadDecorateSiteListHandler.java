package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.GetHttpHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LoadDecorateSiteListHandler extends GetHttpHandler {

	Boolean isShowDialog = true;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * isShowDialog is returned as-is by isShowDialog(); the one-argument constructor passes true.
	 */
	public LoadDecorateSiteListHandler(Context context, Boolean isShowDialog) {
		super(context);
		this.isShowDialog = isShowDialog;
	}

	public LoadDecorateSiteListHandler(Context context) {
		this(context, true);
	}

	/**
	 * {"result":[{ "siteId": "10000", "siteName": "...", "decorateRoom": "两室一厅", "decorateWay": "估价预包", "decorateType": "一些风格", "liveCount": 0, "pictureCount": 0, "createTime": "2013-01-01 12:00:00", "latestLiveTime": "2013-02-02 12:00:00" }]}
	 */
	@Override
	public Object convert(JSONObject response) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		JSONArray sitesJson = response.getJSONArray("result");
		List<DecorateSite> sites = new ArrayList<DecorateSite>();
		for (int i = 0; i < sitesJson.length(); i++) {
			// Throws ClassCastException if an element is not a JSON object.
			JSONObject siteJson = (JSONObject) sitesJson.get(i);
			DecorateSite site = DecorateSite.valueOf(siteJson);
			sites.add(site);
		}
		result.put("sites", sites);
		return result;
	}

	@Override
	public Boolean isShowDialog() {
		return isShowDialog;
	}

}
