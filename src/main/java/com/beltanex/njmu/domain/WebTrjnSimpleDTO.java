/*
 * Carries one simplified transaction record: amount, card balance, effective date and merchant
 * name. All four are kept as strings exactly as given, so no number or date parsing happens here
 * and callers must do any conversion.
 */
package com.beltanex.njmu.domain;

public class WebTrjnSimpleDTO {
	
	private String ftranAmt;
	private String fcardBalance;
	private String effectdate;
	private String sysname1;//商户名称
	public String getFtranAmt() {
		return ftranAmt;
	}
	public void setFtranAmt(String ftranAmt) {
		this.ftranAmt = ftranAmt;
	}
	public String getFcardBalance() {
		return fcardBalance;
	}
	public void setFcardBalance(String fcardBalance) {
		this.fcardBalance = fcardBalance;
	}
	public String getEffectdate() {
		return effectdate;
	}
	public void setEffectdate(String effectdate) {
		this.effectdate = effectdate;
	}
	public String getSysname1() {
		return sysname1;
	}
	public void setSysname1(String sysname1) {
		this.sysname1 = sysname1;
	}
	
}
