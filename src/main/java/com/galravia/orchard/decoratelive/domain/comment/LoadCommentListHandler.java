package com.galravia.orchard.decoratelive.domain.comment;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.GetHttpHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a page of replies plus the admin user ids into a map with the keys "replies" and
 * "managers".
 */
public abstract class LoadCommentListHandler extends GetHttpHandler {
    public LoadCommentListHandler(Context context) {
        super(context);
    }
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    public Object convert(JSONObject data) throws Exception {
        Map<String,Object> result = new HashMap<String,Object>();
        List<Comment> replies = new ArrayList<Comment>();
        // Both arrays must be present or convert throws. Empty arrays give empty lists.
        JSONArray repliesArray = data.getJSONArray("siteLiveReplyItemVOList");
        for(int i=0;i<repliesArray.length();i++){
            // Each element is cast to JSONObject, and replies keep the order the server sent them
            // in.
            JSONObject replyJson = (JSONObject)repliesArray.get(i);
            Comment reply = new Comment();
            reply.setSiteLiveReplyId(replyJson.getString("siteLiveReplyId"));
            reply.setUserId(replyJson.getString("userId"));
            reply.setUserName(replyJson.getString("userName"));
            reply.setUserLogo(replyJson.getString("userLogo"));
            reply.setRoleName(replyJson.getString("roleName"));
            reply.setReplyContent(replyJson.getString("replyContent"));
            reply.setDisplay(replyJson.getBoolean("display"));
            reply.setReplyTime(dateFormat.parse(replyJson.getString("replyTime")));
            replies.add(reply);
        }
        result.put("replies", replies);

        List<Long> managers = new ArrayList<Long>();
        // The ids stay as Long values for comparing with user ids when the list is used.
        JSONArray managerArray = data.getJSONArray("adminUserIdList");
        for(int i=0;i<managerArray.length();i++){
            Long userId  = managerArray.getLong(i);
            managers.add(userId);
        }
        result.put("managers",managers);
        return result;
    }
}
