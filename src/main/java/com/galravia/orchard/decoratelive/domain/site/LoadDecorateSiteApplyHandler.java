package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.GetHttpHandler;
import com.galravia.orchard.decoratelive.user.JoinSiteApply;
import com.galravia.orchard.decoratelive.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取加入工地申请
 */
public abstract class LoadDecorateSiteApplyHandler extends GetHttpHandler {

	public LoadDecorateSiteApplyHandler(Context context) {
		super(context);
	}

	/**
	 * Returns a List of JoinSiteApply built from the "result" array. An empty array gives an empty
	 * list.
	 */
	@Override
	public Object convert(JSONObject response) throws Exception {
		List<JoinSiteApply> list = new ArrayList<JoinSiteApply>();
		JSONArray applyJsonArray = response.getJSONArray("result");
		for(int i=0;i<applyJsonArray.length();i++){
			JSONObject o = applyJsonArray.getJSONObject(i);
			JoinSiteApply apply = new JoinSiteApply();
			// siteApplyId becomes the apply id. Only the applicant's name and avatar are filled in
			// on the user.
			apply.setId(o.getLong("siteApplyId"));
			apply.setMemo(o.getString("applyMemo"));
			apply.setIsAgree(o.getBoolean("isAgree"));
			// This is the User from the user package, not the auth.User that DecorateSiteService
			// uses.
			User user = new User();
			user.setName(o.getString("applyUserName"));
			user.setAvatar(o.getString("applyUserLogo"));
			apply.setUser(user);
			list.add(apply);
		}
		return list;
	}

}
