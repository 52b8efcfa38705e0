/*
 * Handler for submissions whose reply carries an integer code and a memo string: code 1 means
 * success, and any other code shows the memo as a toast.
 */
package com.galravia.orchard.decoratelive.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostHttpHandler extends BaseHttpHandler {

    public PostHttpHandler(Context context) {
        super(context);
    }

    @Override
    public Boolean determine(JSONObject json) throws JSONException {
        // A missing or non-integer code throws JSONException, and BaseHttpHandler turns that into
        // its last-branch toast.
        int code = json.getInt("code");
        return code == 1;
    }

    @Override
    public String convertFailure(JSONObject json) throws JSONException {
        return json.getString("memo");
    }

    @Override
    public String getDialogMessage() {
        return "提交中...";
    }
}
