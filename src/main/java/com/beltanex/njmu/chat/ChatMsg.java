/*
 * Carries one chat message and also serves as a recent-messages entry, where msgId holds the
 * recent record Id and msgNum the unread count. It is Serializable, so it can be passed as a
 * serialized object. clone gives a field-by-field copy.
 */
package com.beltanex.njmu.chat;

import java.io.Serializable;

/**
 * 聊天消息，也是最近消息
 */
public class ChatMsg implements Serializable, Cloneable {

	/**
	 * Fixed serial version, so serialized messages stay readable while the field layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = -634972004225848656L;

	/** 消息Id（最近消息为最近记录Id） */
	private Integer msgId;
	/** 自己的Id */
	private String self;
	/** 自己的姓名 */
	private String selfName;
	/** 对方Id（好友Id或群组Id） */
	private String target;
	/** 对方名称 */
	private String targetName;
	/** 消息类型：1 单聊，2 群聊，3 系统消息 */
	private String msgType;
	/** 内容类型：1 文本，2 图片，3 语音 */
	private String bodyType;
	/** 内容 */
	private String msg;
	/** 语音时长（秒） */
	private String du;
	/** 时间 yyyy-MM-dd HH:mm:ss */
	private String inTime;
	/** 群消息的发送者Id */
	private String from;
	/** 群消息的发送者姓名 */
	private String fromName;
	/** 是否已发送 */
	private boolean sended;
	/** 是否已读 */
	private boolean readed;
	/** 是否自己发的 */
	private boolean me;
	/** 未读消息数 */
	private Integer msgNum;
	/** 语音的本地路径 */
	private String media;
	/** 显示的时间 */
	private String msgFriendTime;
	/** 群组类型：2 班级，3 校友会 */
	private int idType;

	/**
	 * msgId and msgNum are Integer and stay null until set, so unboxing them without a check
	 * throws NullPointerException.
	 */
	public Integer getMsgId() {
		return msgId;
	}

	public void setMsgId(Integer msgId) {
		this.msgId = msgId;
	}

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getSelfName() {
		return selfName;
	}

	public void setSelfName(String selfName) {
		this.selfName = selfName;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDu() {
		return du;
	}

	public void setDu(String du) {
		this.du = du;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	/**
	 * The flags sended, readed and me default to false. A new message therefore counts as unsent,
	 * unread and from the other side until each is set.
	 */
	public boolean isSended() {
		return sended;
	}

	public void setSended(boolean sended) {
		this.sended = sended;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean isMe() {
		return me;
	}

	public void setMe(boolean me) {
		this.me = me;
	}

	public Integer getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(Integer msgNum) {
		this.msgNum = msgNum;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getMsgFriendTime() {
		return msgFriendTime;
	}

	public void setMsgFriendTime(String msgFriendTime) {
		this.msgFriendTime = msgFriendTime;
	}

	/**
	 * idType is a primitive int, so it is 0 until set, which matches neither documented group
	 * type.
	 */
	public void setIdType(int idType) {
		this.idType = idType;
	}

	/**
	 * 复制一条消息（浅复制）
	 */
	@Override
	public ChatMsg clone() {
		// Every field is a String, an Integer or a primitive, all immutable. A shallow copy can
		// therefore be changed without affecting the original. The class implements Cloneable, so
		// the catch cannot run; the AssertionError only turns the checked exception into an
		// unchecked one.
		try {
			return (ChatMsg) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
