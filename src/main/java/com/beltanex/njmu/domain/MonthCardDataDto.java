/*
 * Groups one month of campus card transactions: the month label as key and that month's
 * transaction list as value, both null until set.
 */
package com.beltanex.njmu.domain;

import java.util.List;

/**
 * 一卡通一个月的流水
 */
public class MonthCardDataDto {

	/** 月份 */
	private String key;
	/** 流水 */
	private List<WebTrjnSimpleDTO> value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<WebTrjnSimpleDTO> getValue() {
		return value;
	}

	public void setValue(List<WebTrjnSimpleDTO> value) {
		this.value = value;
	}
}
