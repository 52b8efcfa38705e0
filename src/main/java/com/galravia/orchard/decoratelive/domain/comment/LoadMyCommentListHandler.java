package com.galravia.orchard.decoratelive.domain.comment;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.GetHttpHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike the other handlers, convert returns a List<MyComment> directly rather than a map.
 */
public abstract class LoadMyCommentListHandler extends GetHttpHandler{
    public LoadMyCommentListHandler(Context context) {
        super(context);
    }
    @Override
    public Object convert(JSONObject data) throws Exception {
        // The comments are read from the "result" array. An empty array gives an empty list.
        JSONArray commentArray = data.getJSONArray("result");
        List<MyComment> comments = new ArrayList<MyComment>();//从json解析出的留言
        for(int i=0; i<commentArray.length(); i++){
            JSONObject commentObject = (JSONObject)commentArray.get(i);
            MyComment comment = new MyComment();
            comment.setSiteId(commentObject.getLong("siteId"));
            comment.setSiteName(commentObject.getString("siteName"));
            comment.setReplyContent(commentObject.getString("replyContent"));
            // replyTime is kept as the raw server string and is not parsed into a Date.
            comment.setReplyTime(commentObject.getString("replyTime"));
            comments.add(comment);
        }
        return comments;
    }

}
