package com.galravia.orchard.decoratelive.domain;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Clears the server-side red-dot flags for the current user. Each call only queues a POST, and the
 * response body is ignored.
 */
public class BadgeService {
    /**
     * friendId is not used; calling this sends no request.
     */
    public void clearMessageBadge(Long friendId){
        //空实现
    }

    //清除业主收到新活工申请的小红点
    public void clearApplyBadge(){
        // Without a login there is no user id to send, so nothing is posted and the local
        // notification state stays as it is.
        if(!DecorateSiteApplication.getInstance().isLogin()){return;}
        AsyncHttpClient client = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("userId", DecorateSiteApplication.getInstance().getCurrentUser().getId());
        // The POST is asynchronous, so the local apply notification below is switched off at once,
        // whether or not the server call succeeds.
        client.post(DecorateSiteApplication.getDomain() + "/owner/site/apply/toread", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
            }
        });

        //设置通知状态
        DecorateSiteApplication.getInstance().setupApplySiteNotification(false);
    }

    //清除活工新同意的小红点
    public void clearAgreeApplyBadge(Long applyId){
        if(!DecorateSiteApplication.getInstance().isLogin()){return;}
        AsyncHttpClient client = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("applyUserId", DecorateSiteApplication.getInstance().getCurrentUser().getId());
        params.put("siteApplyId", applyId);
        // The current user is sent as applyUserId here, not userId as in the other endpoints.
        client.post(DecorateSiteApplication.getDomain() + "/setup/newagree/toread", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
            }
        });
    }

    //清除业主收到新工艺施工图的小红点
    public void clearOwnerNewLiveBadge(Long siteId){
        if(!DecorateSiteApplication.getInstance().isLogin()){return;}
        AsyncHttpClient client = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("userId", DecorateSiteApplication.getInstance().getCurrentUser().getId());
        params.put("siteId", siteId);
        client.post(DecorateSiteApplication.getDomain() + "/setup/owner/newlive/toread", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
            }
        });
    }

    //清除装修公司收到新工艺施工图的小红点
    public void clearDecoratorNewLive(Long siteApplyId){
        if(!DecorateSiteApplication.getInstance().isLogin()){return;}
        final DecorateSiteApplication application = DecorateSiteApplication.getInstance();
        AsyncHttpClient client = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("userId", application.getCurrentUser().getId());
        params.put("siteApplyId", siteApplyId);
        client.post(DecorateSiteApplication.getDomain() + "/setup/construction/newlive/toread", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
            }
        });
    }
}
