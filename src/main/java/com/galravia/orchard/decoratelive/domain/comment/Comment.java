package com.galravia.orchard.decoratelive.domain.comment;

import java.util.Date;

/**
 * 装修工艺视频评论
 */
public class Comment {
	//评论Id
	private String siteLiveReplyId;
	//用户Id
	private String userId;
	//用户名
	private String userName;
	//用户标志
	private String userLogo;
	//角色
	private String roleName;
	//评论内容
	private String replyContent;
	//是否显示
	private boolean isDisplay;
	//评论时间
	private Date replyTime;
    /**
     * The id fields are read with getString by the handlers, so they stay strings here even where
     * the server sends numbers.
     */
    public String getSiteLiveReplyId() {
        return siteLiveReplyId;
    }
    public void setSiteLiveReplyId(String siteLiveReplyId) {
        this.siteLiveReplyId = siteLiveReplyId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getUserLogo() {
        return userLogo;
    }
    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }
    public String getRoleName() {
        return roleName;
    }
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
    public String getReplyContent() {
        return replyContent;
    }
    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
    /**
     * The getter and setter names follow the field isDisplay, while the JSON key the handlers read
     * is "display".
     */
    public boolean isDisplay() {
        return isDisplay;
    }
    public void setDisplay(boolean display) {
        isDisplay = display;
    }
    /**
     * Filled from the "yyyy-MM-dd HH:mm:ss" text the handlers parse, read in the device's default
     * time zone.
     */
    public Date getReplyTime() {
        return replyTime;
    }
    public void setReplyTime(Date replyTime) {
        this.replyTime = replyTime;
    }
}
