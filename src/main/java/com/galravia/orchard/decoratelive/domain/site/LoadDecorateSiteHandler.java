package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;

import com.galravia.orchard.decoratelive.domain.live.DecorateLive;
import com.galravia.orchard.decoratelive.http.GetHttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载装修工地
 */
public abstract class LoadDecorateSiteHandler extends GetHttpHandler {

	Long siteId;

	/**
	 * The detail response carries no site id, so the one the caller asked for is kept here and
	 * copied onto the site.
	 */
	public LoadDecorateSiteHandler(Context context, Long siteId) {
		super(context);
		this.siteId = siteId;
	}

	/*
	 * { "siteName": "1234", "decorateRoom": "两室一厅", "decorateWay": "估价预包", "decorateType": "我们喜欢现代风格", "companyName": "...", "adminUserIdList": [10000 ], "siteLiveItemList": [ { "id": 10000, "liveTime": "2013-12-13 15:30:00", "contentList": [ ... ], "userInfo": { ... } } ] }
	 */
	@Override
	public Object convert(JSONObject response) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		DecorateSite site = new DecorateSite();
		List<DecorateLive> lives = new ArrayList<DecorateLive>();
		// 工地
		site.setId(siteId);
		site.setName(response.getString("siteName"));
		site.setDecorateRoom(response.getString("decorateRoom"));
		site.setDecorateType(response.getString("decorateType"));
		site.setDecorateWay(response.getString("decorateWay"));
		// companyName is required here, unlike in DecorateSite.valueOf.
		site.setCompanyName(response.getString("companyName"));
		result.put("site", site);

		// 直播
		JSONArray livesJson = response.getJSONArray("siteLiveItemList");
		for (int i = 0; i < livesJson.length(); i++) {
			JSONObject liveJson = livesJson.getJSONObject(i);
			DecorateLive live = DecorateLive.valueOf(liveJson);
			lives.add(live);
		}
		result.put("lives", lives);

		// 管理员
		List<Long> managers = new ArrayList<Long>();
		JSONArray managerArray = response.getJSONArray("adminUserIdList");
		for (int i = 0; i < managerArray.length(); i++) {
			Long userId = managerArray.getLong(i);
			managers.add(userId);
		}
		result.put("managers", managers);

		return result;
	}

}
