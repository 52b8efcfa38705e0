package com.galravia.orchard.decoratelive.domain.comment;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class CommentService {
    /**
     * 加载工艺评论
     * @param siteLiveId 装修工艺活动ID
     * @param loginUserId 可空，当前登录用户ID
     * @param page 第几页
     */
    public void findCommentList(Long siteLiveId, Long loginUserId , int page, LoadCommentListHandler handler){
        AsyncHttpClient client = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("indexPage", page);
        // loginUserId is optional. When it is null the parameter is left out of the request
        // entirely.
        if(loginUserId != null){
            params.put("loginUserId",loginUserId);
        }
        // siteLiveId goes into the path, so a null id becomes the text "null" in the URL.
        client.get(DecorateSiteApplication.getDomain() + "/site/live/"+siteLiveId+"/reply/list", params, handler);
    }

    /**
     * 查询我的留言
     */
    public void findMyCommentList(int page,LoadMyCommentListHandler handler){
        AsyncHttpClient client = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("indexPage", page);
        // The current user's id is put in the path, so getCurrentUser() must return a user when this is
        // called.
        client.get(DecorateSiteApplication.getDomain() + "/my/" + DecorateSiteApplication.getInstance().getCurrentUser().getId() + "/site/live/reply/list", params, handler);
    }

    /**
     * 评论
     * @param siteLiveId 工艺活动Id
     * @param replyContent 评论内容
     * @param handler 回调
     */
    public void reply(Long siteLiveId,String replyContent,CommentHandler handler){
        AsyncHttpClient client = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("siteLiveId",siteLiveId);
        // userId and userName both come from the logged-in user, not from the caller.
        params.put("userId",DecorateSiteApplication.getInstance().getCurrentUser().getId());
        params.put("userName",DecorateSiteApplication.getInstance().getCurrentUser().getUsername());
        params.put("replyContent",replyContent);
        client.post(DecorateSiteApplication.getDomain() + "/site/live/reply/create", params, handler);
    }

}
