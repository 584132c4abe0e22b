/*
 * Plain holder for one home-page ad: its name, image path, kind of click action and target
 * address.
 */
package com.beltanex.njmu.domain;

/**
 * 首页广告
 */
public class AD {

	/** 广告名称 */
	private String name;
	/** 广告图片地址（相对路径，显示前加服务器地址） */
	private String adImage;
	/** 点击事件类型：1 跳转网页，2 只显示 */
	private String eventType;
	/** 跳转地址 */
	private String redirectorUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdImage() {
		return adImage;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}

	/**
	 * The codes are Strings: "1" opens redirectorUrl as a web page, and "2" only shows the image.
	 */
	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getRedirectorUrl() {
		return redirectorUrl;
	}

	public void setRedirectorUrl(String redirectorUrl) {
		this.redirectorUrl = redirectorUrl;
	}
}
