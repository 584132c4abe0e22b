/*
 * Serializable forum topic that also serves as the request parameters for topic queries, so it
 * mixes query fields (forum id, sort order, page index and size) with topic content (subject,
 * body, author data, reply count, avatar path, attachments, top flag). Primitive ids, sort, page
 * index and top flag read 0 when unset, while pageSize and replies are Integers that stay null.
 * Nothing here enforces that sort is one of its documented codes.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 社团话题，也是话题的请求参数
 */
public class TopicDto implements Serializable {

	/**
	 * Fixed serialization version id for this class's serialized form.
	 */
	private static final long serialVersionUID = 3520532623146686110L;

	/** 话题Id */
	private int tid;
	/** 社团Id */
	private int fid;
	/** 排序：1 回复时间，2 发帖时间，4 精华 */
	private int sort;
	/** 当前页 */
	private int pageIndex;
	/** 一页多少条 */
	private Integer pageSize;
	/** 是否有图片：YES/NO */
	private String havePic;
	/** 作者 */
	private String author;
	/** 作者Id */
	private int authorid;
	/** 作者手机 */
	private String authormobile;
	/** 作者地址 */
	private String authoraddress;
	/** @消息 */
	private String atmsg;
	/** 标题 */
	private String subject;
	/** 内容 */
	private String content;
	/** 发帖时间 */
	private Date createTime;
	/** 回复数 */
	private Integer replies;
	/** 作者头像（相对路径） */
	private String pic;
	/** 附件 */
	private List<TopicAttachmentDto> attachmentDtos;
	/** 是否置顶：1 是 */
	private int isTop;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getSort() {
		return sort;
	}

	/**
	 * Sort codes are 1 for reply time, 2 for post time and 4 for featured; they are powers of two,
	 * but nothing here combines them as flags.
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	/**
	 * An Integer, so a request can leave the page size null; pageIndex, an int, has no such unset
	 * state and defaults to 0.
	 */
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getHavePic() {
		return havePic;
	}

	public void setHavePic(String havePic) {
		this.havePic = havePic;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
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

	public String getAtmsg() {
		return atmsg;
	}

	public void setAtmsg(String atmsg) {
		this.atmsg = atmsg;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getReplies() {
		return replies;
	}

	public void setReplies(Integer replies) {
		this.replies = replies;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this topic.
	 */
	public List<TopicAttachmentDto> getAttachmentDtos() {
		return attachmentDtos;
	}

	public void setAttachmentDtos(List<TopicAttachmentDto> attachmentDtos) {
		this.attachmentDtos = attachmentDtos;
	}

	public int getIsTop() {
		return isTop;
	}

	/**
	 * Only 1 is documented as pinned; an unset field reads 0.
	 */
	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
}
