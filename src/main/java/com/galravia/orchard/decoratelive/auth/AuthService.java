/*
 * Sends a registration request, posting the name and password as form fields to the server's
 * /register path. The supplied RegisterHandler parses the reply and runs the caller's success
 * code.
 */
package com.galravia.orchard.decoratelive.auth;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/***
 * 身份验证服务
 *
 */
public class AuthService {
	
	
	public void register(String name,String password,RegisterHandler registerHandler){
		AsyncHttpClient hc = HttpClientFactory.createHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("name", name);
		rp.put("password", password);
		// The password is sent as typed, while LoginService.login sends its MD5Utils encoding.
		hc.post(DecorateSiteApplication.getDomain() +"/register",rp, registerHandler);
	}
}
