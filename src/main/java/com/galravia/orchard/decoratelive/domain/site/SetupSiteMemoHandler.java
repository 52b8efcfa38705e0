package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

/**
 * Not abstract; it passes the raw response through and shows a fixed message on success.
 */
public class SetupSiteMemoHandler extends PostHttpHandler {

	public SetupSiteMemoHandler(Context context) {
		super(context);
	}

	@Override
	public Object convert(JSONObject response) throws Exception {
		return response;
	}
	
	@Override
	public void onSuccess(Object result){
		Toast.makeText(DecorateSiteApplication.getInstance(), "保存成功", Toast.LENGTH_SHORT).show();
	}

}
