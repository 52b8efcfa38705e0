/*
 * Name and avatar address of an applicant, as carried inside JoinSiteApply; plain getters and
 * setters with no checks.
 */
package com.galravia.orchard.decoratelive.user;

/**
 * 申请人（只有姓名和头像），不是登录用户auth.User
 */
public class User {
	private String name;
	private String avatar;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
