package com.galravia.orchard.decoratelive.domain.site;

import android.content.Context;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

/**
 * Not abstract, so it can be used directly and shows its own success message.
 */
public class RemoveSiteHandler extends PostHttpHandler {
	
	public RemoveSiteHandler(Context context) {
		super(context);
	}

	@Override
	public void onSuccess(Object result){
		// Uses the application context rather than the Context given to the constructor.
		Toast.makeText(DecorateSiteApplication.getInstance(), "删除工地成功", Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public Object convert(JSONObject response) throws Exception {
		return response;
	}

}
