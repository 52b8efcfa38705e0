/*
 * An account's id, name and avatar URL. The avatar file name is expanded at build time into a full
 * image path under IMAGE_DOMAIN.
 */
package com.galravia.orchard.decoratelive.auth;

public class User {
	// Where avatar images are served; a setting, so a run can point it at another host.
	public static String IMAGE_DOMAIN = "http://img0.pictures.example";

	public User(Long id, String username,String logo) {
		this.id = id;
		this.username = username;
		// An empty logo, a null logo or the literal text "null" leaves logo null. A name such as
		// "abc" becomes IMAGE_DOMAIN + "/image/abc/0/0/".
		if(logo!= null && !"".equals(logo) && !"null".equals(logo))
			this.logo = IMAGE_DOMAIN + "/image/" + logo + "/0/0/";		
	}

	private Long id;
	private String username;
	private String logo;

	public Long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getLogo() {
		return logo;
	}
	
	/**
	 * Builds the same image path as the constructor does, from the raw logo name.
	 */
	public void setLogo(String logo){
		this.logo = IMAGE_DOMAIN + "/image/" + logo + "/0/0/";		
	}
}
