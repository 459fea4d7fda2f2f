/*
 * Every field starts empty, so a new LoginDat carries no nickname, account or credentials until
 * each is set.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * Login parameters: the shown nickname, the caller's own account and the server auth account.
 */
public class LoginDat {

	public String	nickName = "";	//昵称 Nickname
	public String	privAcnt = "";	//自定义帐号 Private account
	public String	authAcnt = "";	//鉴权帐号 Auth account
	public String	authPswd = "";	//鉴权密码(MD5) Auth password
}
