/*
 * Handles the reply to an unpin request. convert returns the JSON unchanged and success shows a
 * short toast. onFailure is not overridden, so failure is handled by PostHttpHandler.
 */
package com.galravia.orchard.decoratelive.domain.mark;

import android.content.Context;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

public class UnTopMarkHandler extends PostHttpHandler {

	public UnTopMarkHandler(Context context) {
		super(context);
	}

	@Override
	public Object convert(JSONObject jsonObject) throws Exception {
		return jsonObject;
	}

    @Override
    public void onSuccess(Object object) {
        Toast.makeText(DecorateSiteApplication.getInstance(),"取消置顶",Toast.LENGTH_SHORT).show();
    }

}
