package com.galravia.orchard.decoratelive.common;

/**
 * Request codes for startActivityForResult, compared by equality in onActivityResult. Codes
 * checked in the same handler must differ. Codes started from a support Fragment must fit in 16
 * bits; all values here are 203 or less.
 */
public class ViewFlow {
	public final static int RELEASE_DECORATE_SITE = 1;
	public final static int RELEASE_DECORATE_LIVE = 2;
	public final static int RELEASE_REPLY  = 5;
	public final static int APPLY_SITE  = 3;
	public final static int REGISTER  = 5;
	public final static int JOIN_SITES  = 6;
	public final static int EDIT_SITE_NAME  = 7;
	public final static int AUTHORIZE_DECORATOR  = 4;
	public final static int CAMERA_CODE = 201;
	public final static int SELECT_IMAGE_CODE = 202;
	public final static int PIC_CROP = 203;
	// 登录后，自动跳转结合
	public final static int LOGIN_REQUEST = 100;
	public final static int LOGIN_REQUEST_RELEASE = 101;
	public final static int LOGIN_REQUEST_APPLY = 102;
	public final static int LOGIN_REQUEST_AUTHORIZE = 103;
	public final static int LOGIN_PERSON_MESSAGE = 104;
	public final static int LOGIN_MY_REPLY = 105;
	public final static int LOGIN_MY_MARK = 106;
	public final static int LOGIN_MY_SETTING = 107;
	public final static int LOGIN_REQUEST_REPLY = 108;
	public final static int LOGIN_REQUEST_MESSAGE = 109;
	public final static int LOGIN_REQUEST_JOIN_SITES = 110;
	
}
