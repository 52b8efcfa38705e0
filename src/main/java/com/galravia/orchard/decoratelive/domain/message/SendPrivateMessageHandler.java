/*
 * Base handler for the send-message POST. convert passes the response JSON through unchanged. The
 * class stays abstract, so callers subclass it to react to the result.
 */
package com.galravia.orchard.decoratelive.domain.message;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import org.json.JSONObject;

/*
 * 发送消息
 */
public abstract class SendPrivateMessageHandler extends PostHttpHandler {

    public SendPrivateMessageHandler(Context context) {
        super(context);
    }

    /*
     * 直接返回响应内容
     */
    @Override
    public Object convert(JSONObject jsonObject) throws Exception {
        return jsonObject;
    }
}
