package com.galravia.orchard.decoratelive.domain.comment;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class CommentHandler extends PostHttpHandler {
    public CommentHandler(Context context) {
        super(context);
    }
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    public Object convert(JSONObject data) throws Exception {
        // The result map holds "reply", "code" and "message"; callers look values up by these
        // keys.
        Map<String,Object> result = new HashMap<String,Object>();
        // The reply payload sits under "replyItemVO". Any missing key throws a JSONException out
        // of convert.
        JSONObject replyJson = data.getJSONObject("replyItemVO");
        Comment reply = new Comment();
        reply.setSiteLiveReplyId(replyJson.getString("siteLiveReplyId"));
        reply.setUserId(replyJson.getString("userId"));
        reply.setUserName(replyJson.getString("userName"));
        reply.setUserLogo(replyJson.getString("userLogo"));
        reply.setRoleName(replyJson.getString("roleName"));
        reply.setReplyContent(replyJson.getString("replyContent"));
        reply.setDisplay(replyJson.getBoolean("display"));
        reply.setReplyTime(dateFormat.parse(replyJson.getString("replyTime")));
        result.put("reply",reply);
        result.put("code", data.getInt("code"));
        // The server's "memo" text is exposed under the key "message".
        result.put("message", data.getString("memo"));
        return result;
    }
}
