/*
 * Holds a transaction count and a fee total as an Integer and a Double, both null until set.
 */
package com.beltanex.njmu.domain;

public class Total {

	//总交易次数
	private Integer totalCount;
	//总收入或支出 
	private Double totalFee;
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	public Double getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(Double totalFee) {
		this.totalFee = totalFee;
	}
	
}
