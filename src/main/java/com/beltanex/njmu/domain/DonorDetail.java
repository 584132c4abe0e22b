/*
 * Plain holder for one donation order: its amount, anonymity flag, payment account, order number,
 * notify address, creation time and trade status.
 */
package com.beltanex.njmu.domain;

import java.util.Date;

/**
 * 捐赠订单
 */
public class DonorDetail {

	/** 捐赠Id */
	private Integer donorId;
	/** 用户Id */
	private Integer userId;
	/** 捐赠金额 */
	private Double totalFee;
	/** 是否匿名：0 否，1 是 */
	private String isAnonymous;
	/** 收款账号 */
	private String sellerEmail;
	/** 订单号 */
	private String outTradeNo;
	/** 支付结果通知地址 */
	private String notifyUrl;
	/** 创建时间 */
	private Date gmtCreate;
	/** 状态：1 等待付款，2 已取消，3 已完成 */
	private String tradeStatus;

	public Integer getDonorId() {
		return donorId;
	}

	public void setDonorId(Integer donorId) {
		this.donorId = donorId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * totalFee is a Double, but Alipay.pay takes the amount as a String, so it must be formatted
	 * before being passed there.
	 */
	public Double getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(Double totalFee) {
		this.totalFee = totalFee;
	}

	public String getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(String isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	/**
	 * sellerEmail, outTradeNo and notifyUrl hold the same kinds of values that Alipay.pay takes as
	 * its sellerEmail, outTradeNo and notifyUrl arguments.
	 */
	public String getSellerEmail() {
		return sellerEmail;
	}

	public void setSellerEmail(String sellerEmail) {
		this.sellerEmail = sellerEmail;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	/**
	 * The status is a String code compared as text, and null matches none of the three documented
	 * states.
	 */
	public String getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
}
