/*
 * Integer message types shared by senders and listeners; each value is the key CMManager uses to
 * pick a listener list, so each constant must be distinct from all the others. The values are
 * grouped by feature: 100xxx login, 101xxx register, 102xxx account and 103xxx user center. Within
 * a group, requests sit below xx100 and results from xx100 upward.
 */
package com.lorsalia.common;

public interface CMType {
	// login
	public final static int LOGIN_USER_LOGIN = 100000;
	/**
	 * Values are not in declaration order, for example logout is 100002 while auto login is
	 * 100001, so a new value must be checked against the whole group.
	 */
	public final static int LOGIN_USER_LOGOUT = 100002;
	public final static int LOGIN_AUTO_LOGIN = 100001;
	public final static int LOGIN_AUTO_LOGOUT = 100003;
	public final static int LOGIN_SYSTEM_LOGIN = 100004;

	public final static int LOGIN_USER_LOGIN_RESULT = 100100;
	public final static int LOGIN_AUTO_LOGIN_RESULT = 100101;
	public final static int LOGIN_LOGIN_SUCCESS = 100105;
	public final static int LOGIN_LOGIN_FAIL = 100106;
	public final static int LOGIN_LOGOUT_SUCCESS = 100107;
	public final static int LOGIN_LOGOUT_FAIL = 100108;

	// register
	public final static int REGISTER_MAIL_REGISTER = 101000;
	public final static int REGISTER_TEL_REGISTER = 101002;
	public final static int REGISTER_GET_CAPTCHA = 101001;
	public final static int REGISTER_AUTO_REGISTER = 101003;

	public final static int REGISTER_MAIL_REGISTER_RESULT = 101100;
	public final static int REGISTER_GET_CAPTCHA_RESULT = 101101;
	public final static int REGISTER_TEL_REGISTER_RESULT = 101102;
	public final static int REGISTER_AUTO_REGISTER_RESULT = 101103;
	public final static int REGISTER_GET_CAPTCHA_SUCCESS = 101106;
	public final static int REGISTER_GET_CAPTCHA_FAIL = 101107;
	public final static int REGISTER_REGISTER_SUCCESS = 101104;
	public final static int REGISTER_REGISTER_FAIL = 101105;

	// account
	public final static int ACCOUNT_ACCOUNTINFO_CHANGE = 102000;
	public final static int ACCOUNT_NEED_USER_INFO = 102002;

	public final static int ACCOUNT_ACCOUNTINFO_CHANGED = 102101;
	public final static int ACCOUNT_USER_INFO_RESULT = 102102;
	public final static int ACCOUNT_COMMIT_RESULT = 102103;

	// user_center
	public final static int USERCENTER_USER_INFO_RESULT = 103100;
	public final static int USERCENTER_UPDATE_CHECK_RESULT = 103101;
}
