/*
 * Handler for reads: determine always returns true, so every 200 reply goes to convert and
 * convertFailure is never reached from onSuccess, while the dialog shows a loading message.
 */
package com.galravia.orchard.decoratelive.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetHttpHandler extends BaseHttpHandler {

    public GetHttpHandler(Context context) {
        super(context);
    }

    @Override
    public Boolean determine(JSONObject json) throws JSONException {
        return true;
    }

    @Override
    public String convertFailure(JSONObject json) throws JSONException {
        return "";
    }

    @Override
    public String getDialogMessage() {
        return "加载中...";
    }
}
