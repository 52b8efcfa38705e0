/*
 * The app-wide holder of the signed-in User, read and replaced by LoginService.
 */
package com.galravia.orchard.decoratelive.auth;

public interface IUserContext {
	Boolean isLogin();

	void removeUser();

	void setUser(User user);

	User getCurrentUser();
}
