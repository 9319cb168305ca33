/*
 * Holds the result of a favourite action: a message to show and a success flag.
 */
package com.veldelin.ui.domain;

/** 收藏操作的结果 */
public class Collect {
	private String message;
	private boolean success;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
