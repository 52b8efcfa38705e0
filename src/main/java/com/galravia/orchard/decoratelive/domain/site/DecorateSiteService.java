package com.galravia.orchard.decoratelive.domain.site;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.auth.User;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 装修工地[服务类]
 */
public class DecorateSiteService {

	/**
	 * indexPage is sent unchanged as the paging parameter; the server defines where numbering
	 * starts.
	 */
	public void loadSiteList(int indexPage, LoadDecorateSiteListHandler handler) {
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("indexPage", indexPage);
		client.get(DecorateSiteApplication.getDomain() + "/site/list", requestParams, handler);
	}

	/**
	 * 发布工地
	 * @param siteName 工地名称
	 * @param companyName 公司名称
	 * @param handler
	 */
	public void releaseDecorateSite(String siteName, String companyName, ReleaseDecorateSiteHandler handler) {
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.add("siteName", siteName);
		requestParams.add("companyName", companyName);
		
		DecorateSiteApplication application = DecorateSiteApplication.getInstance();
		// The id is sent as text, and the user name goes with it.
		requestParams.add("userId", application.getCurrentUser().getId().toString());
		requestParams.add("userName", application.getCurrentUser().getUsername());
		client.post(DecorateSiteApplication.getDomain() + "/site/create", requestParams, handler);
	}

	/**
	 * Only the id and the new name are sent; the current user is not.
	 */
	public void setupSiteName(Long siteId, String modifyName, SetupSiteNameHandler handler) {
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("siteId", siteId);
		requestParams.put("modifyName", modifyName);
		client.post(DecorateSiteApplication.getDomain() + "/site/name/modify", requestParams, handler);
	}
	
	public void removeSite(Long siteId,RemoveSiteHandler handler){
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("siteId", siteId);
		client.post(DecorateSiteApplication.getDomain() + "/site/remove", requestParams, handler);
		
	}

	/**
	 * 置顶工地
	 * @param siteApplyId
	 * @param handler
	 */
	public void topDecoratorSite(Long siteApplyId, TopDecoratorSiteHandler handler) {
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("siteApplyId", siteApplyId);
		requestParams.put("applyUserId", DecorateSiteApplication.getInstance().getCurrentUser().getId());
		client.post(DecorateSiteApplication.getDomain() + "/apply/site/top", requestParams, handler);
	}

	/**
	 * 取消置顶工地
	 * @param siteApplyId
	 * @param handler
	 */
	public void unTopDecoratorSite(Long siteApplyId, UnTopDecoratorSiteHandler handler) {
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("siteApplyId", siteApplyId);
		requestParams.put("applyUserId", DecorateSiteApplication.getInstance().getCurrentUser().getId());
		client.post(DecorateSiteApplication.getDomain() + "/apply/site/cancel/top", requestParams, handler);
	}

	/**
	 * The current user's id is placed in the URL path, not in the parameters.
	 */
	public void loadJoinSiteList(int indexPage, LoadJoinDecorateSiteListHandler handler) {
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("indexPage", indexPage);
		client.get(DecorateSiteApplication.getDomain() + 
				"/construction/" +DecorateSiteApplication.getInstance().getCurrentUser().getId() + "/join/site/list", 
				requestParams, handler);

	}

	/**
	 * 设置工地备注
	 * @param siteApplyId
	 * @param siteNameMemo
	 * @param handler
	 */
	public void setupSiteMemo(Long siteApplyId, String siteNameMemo, SetupSiteMemoHandler handler) {
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("siteApplyId", siteApplyId);
		requestParams.put("siteNameMemo", siteNameMemo);
		client.post(DecorateSiteApplication.getDomain() + "/setup/sitename/memo", requestParams, handler);
	}
	
	/**
	 * 申请加入工地
	 * @param siteId
	 * @param applyMemo
	 * @param handler
	 */
	public void applyDecorateSite(Long siteId,String applyMemo,ApplyDecorateSiteHandler handler){
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();
		
		DecorateSiteApplication decorateSiteApplication = DecorateSiteApplication.getInstance();
		User user = decorateSiteApplication.getCurrentUser();
		requestParams.put("siteId", siteId);
		requestParams.put("applyMemo", applyMemo);
		requestParams.put("userId", user.getId().toString());
		requestParams.put("userName", user.getUsername());
		client.post(DecorateSiteApplication.getDomain() + "/site/apply", requestParams, handler);
		
	}
	
	/**
	 * 查询加入申请
	 * @param handler
	 */
	public void findDecorateSiteApply(LoadDecorateSiteApplyHandler handler){
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		User user = DecorateSiteApplication.getInstance().getCurrentUser();
		RequestParams requestParams = new RequestParams();
		client.get(DecorateSiteApplication.getDomain() + 
				"/owner/" +user.getId() + "/site/apply/list", 
				requestParams, handler);
	}
	
	/**
	 * 同意加入请求
	 * @param applyId
	 * @param handler
	 */
	public void agreeDecorateSiteApply(Long applyId,AgreeDecorateSiteApplyHandler handler){
		AsyncHttpClient client = HttpClientFactory.createHttpClient();
		RequestParams requestParams = new RequestParams();

		// The current user is sent as the one who agrees; applyId is sent as siteApplyId.
		requestParams.put("agreeUserId", DecorateSiteApplication.getInstance().getCurrentUser().getId());
		requestParams.put("siteApplyId", applyId);
		
		client.post(DecorateSiteApplication.getDomain() + "/site/apply/agree", requestParams, handler);
	}


}
