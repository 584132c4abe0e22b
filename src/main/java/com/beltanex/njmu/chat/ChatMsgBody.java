/*
 * Serializable holder for five string fields, du, mi, mt, rt and suid, each accessed only through
 * its getter and setter; the serialVersionUID is fixed at 1L instead of being computed from the
 * class.
 */
package com.beltanex.njmu.chat;

import java.io.Serializable;

public class ChatMsgBody implements Serializable{
	private static final long serialVersionUID = 1L;
	private String du;
	private String mi;
	private String mt;
	private String rt;
	private String suid;
	public String getMt() {
		return mt;
	}
	public void setMt(String mt) {
		this.mt = mt;
	}
	public String getRt() {
		return rt;
	}
	public void setRt(String rt) {
		this.rt = rt;
	}
	public String getMi() {
		return mi;
	}
	public void setMi(String mi) {
		this.mi = mi;
	}
	public String getDu() {
		return du;
	}
	public void setDu(String du) {
		this.du = du;
	}
	public String getSuid() {
		return suid;
	}
	public void setSuid(String suid) {
		this.suid = suid;
	}
}
