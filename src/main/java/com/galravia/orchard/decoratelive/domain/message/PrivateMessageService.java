/*
 * Sends the private-message requests: listing the people the current user talks with, loading one
 * conversation, sending a message, and marking messages from one sender as read. Each call builds
 * a fresh client and sends asynchronously. The current user is read from the application each
 * time, and none of these methods checks that someone is logged in. Results go to the handler
 * passed in, except in readMessageForUserId, which discards the reply.
 */
package com.galravia.orchard.decoratelive.domain.message;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PrivateMessageService {

    /*
     * 获取与我私信的人列表
     */
    public void findPrivateMessageUsers(int indexPage,LoadPrivateMessageUserHandler loadPrivateMessageUserHandler){
        AsyncHttpClient asyncHttpClient = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("indexPage",indexPage);
        Long userId = DecorateSiteApplication.getInstance().getCurrentUser().getId();
        // The request is paged by indexPage, with the user id in the path: user 7, page 1 requests
        // /my/7/private/information/list?indexPage=1.
        asyncHttpClient.get(DecorateSiteApplication.getDomain() + "/my/" + userId + "/private/information/list",params,loadPrivateMessageUserHandler);
    }

    /*
     * 获取两人之间的对话列表
     */
    public void findPrivateMessage(Long privateMessageUserId,int indexPage,LoadPrivateMessageHandler loadPrivateMessageHandler){
        AsyncHttpClient asyncHttpClient = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("indexPage",indexPage);
        Long userId = DecorateSiteApplication.getInstance().getCurrentUser().getId();
        // Both ids sit in the path, so user 7 talking with user 12 requests
        // /my/7/senduser/12/private/information/list.
        asyncHttpClient.get(DecorateSiteApplication.getDomain() + "/my/" + userId +"/senduser/" + privateMessageUserId + "/private/information/list",params,loadPrivateMessageHandler);
    }

    /*
     * 发送消息
     */
    public void sendMessage(PrivateMessageUser privateMessageUser,String message,SendPrivateMessageHandler sendPrivateMessageHandler){
        AsyncHttpClient asyncHttpClient = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        User user = DecorateSiteApplication.getInstance().getCurrentUser();
        params.put("sendUserId",user.getId());
        params.put("sendUserName",user.getUsername());
        // The receiver's id and name come from the PrivateMessageUser, and the sender's id and
        // name come from the current user.
        params.put("acceptUserId",privateMessageUser.getUserId());
        params.put("acceptUserName",privateMessageUser.getUserName());
        params.put("message",message);
        asyncHttpClient.post(DecorateSiteApplication.getDomain() + "/send/message",params,sendPrivateMessageHandler);
    }

    /*
     * 已读某人发来的消息
     */
    public void readMessageForUserId(Long sendUserId){
        AsyncHttpClient asyncHttpClient = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("sendUserId",sendUserId);
        params.put("acceptUserId",DecorateSiteApplication.getInstance().getCurrentUser().getId());
        // A bare JsonHttpResponseHandler ignores the reply. The notification flag is cleared at
        // once, before the server answers and whether or not the update succeeds.
        asyncHttpClient.post(DecorateSiteApplication.getDomain() + "/setup/new/private/toread",params,new JsonHttpResponseHandler());
        DecorateSiteApplication.getInstance().setupNewMessageNotification(false);
    }
}
