/*
 * Plain holder for one chat friend as seen by the user whose Id is in self. ChatGroupMember
 * inherits these fields to describe a group member.
 */
package com.beltanex.njmu.chat;

/**
 * 好友
 */
public class ChatFriend {

	/** 自己的Id */
	private String self;
	/** 好友Id */
	private String friend;
	/** 好友姓名 */
	private String name;
	/** 好友头像 */
	private String head;
	/** 个性签名 */
	private String signature;
	/** 是否在线 */
	private boolean online;

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Returns false until setOnline(true) is called, because the field is a primitive boolean.
	 */
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
