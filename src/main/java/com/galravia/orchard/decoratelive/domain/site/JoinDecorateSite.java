package com.galravia.orchard.decoratelive.domain.site;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One site the current user has joined, read from the "/construction/{userId}/join/site/list"
 * result.
 */
public class JoinDecorateSite {
	
	/**
    {
        "siteApplyId": 10000,
        "siteId": 151,
        "siteName": "老板的工地",
        "display": true,
        "existNewLive": true,
        "read": true,
        "top": true
    }
	 */
	private Long siteApplyId;
	
	private Long siteId;
	
	
	private String siteName;
	
	private boolean isDisplay;
	
	private boolean isRead;
	
	private boolean existNewLive;
	
	public boolean isTop() {
		return isTop;
	}
	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	private boolean isTop;

	
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public boolean isDisplay() {
		return isDisplay;
	}
	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public boolean isExistNewLive() {
		return existNewLive;
	}
	public void setExistNewLive(boolean existNewLive) {
		this.existNewLive = existNewLive;
	}
	public Long getSiteApplyId() {
		return siteApplyId;
	}
	public void setSiteApplyId(Long siteApplyId) {
		this.siteApplyId = siteApplyId;
	}
	public Long getSiteId() {
		return siteId;
	}
	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}
	
	/**
	 * All seven keys must be present, or a JSONException is thrown. The JSON keys "display",
	 * "read" and "top" map to isDisplay, isRead and isTop.
	 */
	public static JoinDecorateSite valueOf(JSONObject o) throws JSONException{
		JoinDecorateSite site = new JoinDecorateSite();
		site.setDisplay(o.getBoolean("display"));
		site.setExistNewLive(o.getBoolean("existNewLive"));
		site.setRead(o.getBoolean("read"));
		site.setSiteApplyId(o.getLong("siteApplyId"));
		site.setSiteId(o.getLong("siteId"));
		site.setSiteName(o.getString("siteName"));
		site.setTop(o.getBoolean("top"));
		return site;
	}

}
