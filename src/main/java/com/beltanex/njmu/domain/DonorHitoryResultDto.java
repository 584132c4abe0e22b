/*
 * Reply to a donation history query: one page of DonorDetail records plus a Total object, both
 * null until set.
 */
package com.beltanex.njmu.domain;

import java.util.List;

/**
 * 捐赠记录查询结果
 */
public class DonorHitoryResultDto {

	/** 捐赠记录 */
	private List<DonorDetail> donates;
	/** 合计 */
	private Total total;

	public List<DonorDetail> getDonates() {
		return donates;
	}

	public void setDonates(List<DonorDetail> donates) {
		this.donates = donates;
	}

	public Total getTotal() {
		return total;
	}

	public void setTotal(Total total) {
		this.total = total;
	}
}
