/*
 * Serializable reply to a forum topic, also used as the request body for reply actions, forming a
 * tree: a top-level reply holds its sub-replies in children, and each sub-reply points back
 * through parentId. Ids, floor and counts are primitive ints, so unset ones read as 0, while
 * parentId and userId are Integers that stay null until set. childrenNum is stored separately from
 * children and is not derived from the list size here.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 帖子回复，也是回复的请求参数
 */
public class PostDto implements Serializable {

	/**
	 * Fixed serialization version id; change it only when the serialized form must stop matching
	 * existing copies.
	 */
	private static final long serialVersionUID = -4177040240304261550L;

	/** 回复Id */
	private int pid;
	/** 社团Id */
	private int fid;
	/** 话题Id */
	private int tid;
	/** 回复者Id */
	private int authorid;
	/** 回复者 */
	private String author;
	/** 回复者手机 */
	private String authormobile;
	/** 回复者地址 */
	private String authoraddress;
	/** 是否有图片：YES/NO */
	private String havePic;
	/** 回复内容 */
	private String message;
	/** 回复时间 */
	private Date dateline;
	/** 楼层 */
	private int floor;
	/** 回复者头像（相对路径） */
	private String pic;
	/** 话题作者Id */
	private int topicAuthorid;
	/** 子回复数 */
	private int childrenNum;
	/** 子回复 */
	private List<PostDto> children;
	/** 子回复所属的回帖Id，回帖本身为空 */
	private Integer parentId;
	/** 删除时发请求的用户Id，服务器据此核对是否回复者或话题作者 */
	private Integer userId;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthormobile() {
		return authormobile;
	}

	public void setAuthormobile(String authormobile) {
		this.authormobile = authormobile;
	}

	public String getAuthoraddress() {
		return authoraddress;
	}

	public void setAuthoraddress(String authoraddress) {
		this.authoraddress = authoraddress;
	}

	public String getHavePic() {
		return havePic;
	}

	/**
	 * Takes the literal text YES or NO rather than a boolean, so checks on it must be string
	 * comparisons.
	 */
	public void setHavePic(String havePic) {
		this.havePic = havePic;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getDateline() {
		return dateline;
	}

	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getTopicAuthorid() {
		return topicAuthorid;
	}

	public void setTopicAuthorid(int topicAuthorid) {
		this.topicAuthorid = topicAuthorid;
	}

	public int getChildrenNum() {
		return childrenNum;
	}

	public void setChildrenNum(int childrenNum) {
		this.childrenNum = childrenNum;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this reply's children;
	 * childrenNum is not updated by that.
	 */
	public List<PostDto> getChildren() {
		return children;
	}

	public void setChildren(List<PostDto> children) {
		this.children = children;
	}

	public Integer getParentId() {
		return parentId;
	}

	/**
	 * Null marks a top-level reply; a sub-reply sets this to the id of the reply it belongs to.
	 */
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getUserId() {
		return userId;
	}

	/**
	 * Filled for delete requests so the server can compare it with authorid or topicAuthorid.
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
