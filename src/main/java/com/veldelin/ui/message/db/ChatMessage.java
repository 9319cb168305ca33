/*
 * Plain holder for one chat message as fetched from the server and stored in a Messages row. The
 * contact fields describe the sender.
 */
package com.veldelin.ui.message.db;

/** 一条聊天消息 */
public class ChatMessage {
	private String contactId;
	private String contactName;
	private String contactPhoto;
	/**
	 * Filled from the server's type field, not from chatType; chatType chooses the conversation
	 * and is kept only in the database row.
	 */
	private int chat_type;
	private String content;
	/**
	 * Stored as text, and DatabaseUtil sorts and takes the max on it as text. That matches numeric
	 * order only while every value has the same number of digits.
	 */
	private String datetime;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhoto() {
		return contactPhoto;
	}

	public void setContactPhoto(String contactPhoto) {
		this.contactPhoto = contactPhoto;
	}

	public int getChat_type() {
		return chat_type;
	}

	public void setChat_type(int chat_type) {
		this.chat_type = chat_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 毫秒数 */
	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
