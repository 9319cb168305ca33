/*
 * A Serializable pair of a numeric account id and a username; ApiClient.getCurrentUser fills it
 * from the server's reply.
 */
package com.veldelin.app.entity;

import java.io.Serializable;

public class CurrentUser implements Serializable {
	private int accountId;
	private String username;

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
