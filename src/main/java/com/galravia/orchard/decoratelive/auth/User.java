package com.galravia.orchard.decoratelive.auth;

public class User {
	public User(Long id, String username,String logo) {
		this.id = id;
		this.username = username;
		if(logo!= null && !"".equals(logo) && !"null".equals(logo))
			this.logo = "http://img0.pictures.example/image/" + logo + "/0/0/";		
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
	
	public void setLogo(String logo){
		this.logo = "http://img0.pictures.example/image/" + logo + "/0/0/";		
	}
}
