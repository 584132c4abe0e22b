/*
 * Holds the detail of one directory entry for a department, meant to be returned to callers:
 * title, description, address, contact person, two phone-number lists and a website. It is a
 * serializable bean with plain accessors and no validation.
 */
package com.beltanex.njmu.domain;

import java.io.Serializable;

/**
 * 
 * 返回的黄页详情的dto
 * 
 */
public class YellowPageDetailDto implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -6086866756720983574L;

	private Integer depDetailsId;// 部门详情ID
	private String depTitle;// 部门标题
	private String depContent;// 部门描述
	private String depAddress;// 部门地址 多个地址用 隔开
	private String depLink;// 部门联系人
	/**
	 * Both phone lists are arrays with no length rule between them. depTel and depShortTel can
	 * differ in length, and an entry in one does not have to line up with the same index in the
	 * other.
	 */
	private String[] depTel;// 部门联系电话
	private String[] depShortTel;
	private String depUrl;// 官网地址

	/**
	 * Returns the stored array itself rather than a copy, so changing its elements changes this
	 * object; the setters likewise keep the caller's array.
	 */
	public String[] getDepTel() {
		return depTel;
	}


	public String[] getDepShortTel() {
		return depShortTel;
	}

	public void setDepShortTel(String[] depShortTel) {
		this.depShortTel = depShortTel;
	}

	public void setDepTel(String[] depTel) {
		this.depTel = depTel;
	}

	public Integer getDepDetailsId() {
		return depDetailsId;
	}

	public void setDepDetailsId(Integer depDetailsId) {
		this.depDetailsId = depDetailsId;
	}

	public String getDepTitle() {
		return depTitle;
	}

	public void setDepTitle(String depTitle) {
		this.depTitle = depTitle;
	}

	public String getDepContent() {
		return depContent;
	}

	public void setDepContent(String depContent) {
		this.depContent = depContent;
	}

	public String getDepAddress() {
		return depAddress;
	}

	public void setDepAddress(String depAddress) {
		this.depAddress = depAddress;
	}

	public String getDepLink() {
		return depLink;
	}

	public void setDepLink(String depLink) {
		this.depLink = depLink;
	}

	public String getDepUrl() {
		return depUrl;
	}

	public void setDepUrl(String depUrl) {
		this.depUrl = depUrl;
	}
}
