/*
 * Holds a login outcome as a success flag, a username and an account id; the account id is a
 * string here, while CurrentUser keeps it as an int.
 */
package com.veldelin.app.entity;

/** 第三方账号登录的结果 */
public class PublicLoginResult {
	private boolean success;
	private String username;
	private String accountid;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}
}
