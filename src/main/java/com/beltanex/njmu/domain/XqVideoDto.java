/*
 * Anniversary video item that also carries paging request fields: a page number and an action
 * type, 1 to refresh and 2 to load more, plus a title, a relative thumbnail path and a play
 * address. The two ints default to 0, which is neither action.
 */
package com.beltanex.njmu.domain;

/**
 * 校庆视频
 */
public class XqVideoDto {

	/** 页码 */
	private int page;
	/** 加载方式：1 刷新，2 加载更多 */
	private int actionType;
	/** 标题 */
	private String title;
	/** 缩略图（相对路径） */
	private String thumbnail;
	/** 播放地址 */
	private String playPath;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPlayPath() {
		return playPath;
	}

	public void setPlayPath(String playPath) {
		this.playPath = playPath;
	}
}
