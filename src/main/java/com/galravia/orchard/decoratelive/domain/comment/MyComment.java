/*
 * Plain holder for one comment the user wrote on a site: the site's id and name, the text, and the
 * time kept as the server's raw string. Each field has one getter and one setter, with no parsing
 * or checks.
 */
package com.galravia.orchard.decoratelive.domain.comment;

/**
 * 我的评论
 */
public class MyComment {
	private Long siteId;//工地ID
	private String siteName;//工地名称
	private String replyContent;//评论内容
	private String replyTime;//评论时间，服务器原文

	public Long getSiteId() {
		return siteId;
	}
	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public String getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
}
