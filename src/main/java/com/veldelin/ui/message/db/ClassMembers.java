/*
 * Plain holder for one class member, filled from the getClassMembers reply and stored as one
 * ClassMembers row per memberId.
 */
package com.veldelin.ui.message.db;

/** 班级成员 */
public class ClassMembers {
	/**
	 * Primary key of the table, so when two members share an id, only the first is stored.
	 */
	private int memberId;
	private String memeberName;
	private String memberPhoto;
	private int authority;

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getMemeberName() {
		return memeberName;
	}

	public void setMemeberName(String memeberName) {
		this.memeberName = memeberName;
	}

	public String getMemberPhoto() {
		return memberPhoto;
	}

	public void setMemberPhoto(String memberPhoto) {
		this.memberPhoto = memberPhoto;
	}

	/** 1 为管理员 */
	public int getAuthority() {
		return authority;
	}

	public void setAuthority(int authority) {
		this.authority = authority;
	}
}
