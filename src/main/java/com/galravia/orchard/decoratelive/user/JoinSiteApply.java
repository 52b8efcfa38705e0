/*
 * Plain holder for one request to join a site: its id, the note left with it, whether it has been
 * agreed, and the applicant as a user.User. It has no logic.
 */
package com.galravia.orchard.decoratelive.user;

/**
 * 加入工地申请
 */
public class JoinSiteApply {
	private Long id;//申请ID
	private String memo;//申请备注
	private Boolean isAgree;//是否已同意
	private User user;//申请人

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public Boolean getIsAgree() {
		return isAgree;
	}
	public void setIsAgree(Boolean isAgree) {
		this.isAgree = isAgree;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
