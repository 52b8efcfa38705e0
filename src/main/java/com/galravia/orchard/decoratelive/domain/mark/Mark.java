/*
 * Holds one bookmarked site as LoadMarkListHandler.convert fills it: id, bookmark time, pinned
 * flag and the site. Every field is a boxed type, so each stays null until its setter runs.
 */
package com.galravia.orchard.decoratelive.domain.mark;

import com.galravia.orchard.decoratelive.domain.site.DecorateSite;

import java.util.Date;

public class Mark {
	private Long id;// 收藏ID
	private Date markTime;// 收藏时间
	private Boolean isTop;// 置顶标识
	private DecorateSite site;// 工地信息
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getMarkTime() {
		return markTime;
	}
	public void setMarkTime(Date markTime) {
		this.markTime = markTime;
	}
	public Boolean getIsTop() {
		return isTop;
	}
	public void setIsTop(Boolean isTop) {
		this.isTop = isTop;
	}
	public DecorateSite getSite() {
		return site;
	}
	public void setSite(DecorateSite site) {
		this.site = site;
	}
	
}
