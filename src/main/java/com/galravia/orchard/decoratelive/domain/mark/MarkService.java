/*
 * Sends bookmark requests for sites: adding and removing a bookmark, pinning and unpinning one,
 * and fetching a page of the current user's bookmarks. Each method builds a fresh client from
 * HttpClientFactory, fills RequestParams and hands the asynchronous call to the given handler,
 * which gets the result later. Every method reads the user id from the application's current user.
 */
package com.galravia.orchard.decoratelive.domain.mark;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.domain.site.DecorateSite;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class MarkService {

    /*
     * 收藏
     */
    public void mark(DecorateSite site,MarkHandler markHandler){
        // When no one is logged in, the request is skipped entirely and the handler is never
        // called, so the caller gets no toast or callback.
        if(DecorateSiteApplication.getInstance().isLogin()){
            AsyncHttpClient asyncHttpClient = HttpClientFactory.createHttpClient();
            RequestParams params = new RequestParams();
            params.put("userId",DecorateSiteApplication.getInstance().getCurrentUser().getId());
            params.put("siteId",site.getId());
            asyncHttpClient.post(DecorateSiteApplication.getDomain() + "/site/mark",params,markHandler);
        }
    }

    /*
     * 取消收藏
     */
    public void unMark(Long siteMarkId,UnMarkHandler unMarkHandler){
        // This uses the same login guard as mark. siteMarkId is the bookmark's own id, the one
        // Mark.getId holds, not the site id.
        if(DecorateSiteApplication.getInstance().isLogin()){
            AsyncHttpClient asyncHttpClient = HttpClientFactory.createHttpClient();
            RequestParams params = new RequestParams();
            params.put("userId",DecorateSiteApplication.getInstance().getCurrentUser().getId());
            params.put("siteMarkId",siteMarkId);
            asyncHttpClient.post(DecorateSiteApplication.getDomain() + "/site/mark/remove",params,unMarkHandler);
        }
    }

    /*
     * 获取收藏工地列表
     */
    public void findMarkList(int page,LoadMarkListHandler loadMarkListHandler){
            // There is no login guard here, so a current user must exist before calling. The user
            // id goes into the path and the page into indexPage: user 7, page 2 requests
            // /my/7/site/mark/list?indexPage=2 on the domain.
            AsyncHttpClient asyncHttpClient = HttpClientFactory.createHttpClient();
            RequestParams params = new RequestParams();
            params.put("indexPage",page);
            Long userId = DecorateSiteApplication.getInstance().getCurrentUser().getId();
            asyncHttpClient.get(DecorateSiteApplication.getDomain() + "/my/" + userId + "/site/mark/list",params,loadMarkListHandler);
    }

    /*
     * 置顶
     */
    public void topMark(Long siteMarkId,TopMarkHandler topMarkHandler){
        // Unlike mark and unMark, pinning and unpinning skip the login check and read the current
        // user directly.
        AsyncHttpClient asyncHttpClient = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("userId",DecorateSiteApplication.getInstance().getCurrentUser().getId());
        params.put("siteMarkId",siteMarkId);
        asyncHttpClient.post(DecorateSiteApplication.getDomain() + "/site/mark/top",params,topMarkHandler);
    }

    /*
     * 取消置顶
     */
    public void unTopMark(Long siteMarkId,UnTopMarkHandler unTopMarkHandler){
        AsyncHttpClient asyncHttpClient = HttpClientFactory.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("userId",DecorateSiteApplication.getInstance().getCurrentUser().getId());
        params.put("siteMarkId",siteMarkId);
        asyncHttpClient.post(DecorateSiteApplication.getDomain() + "/site/mark/cancel/top",params,unTopMarkHandler);
    }
}
