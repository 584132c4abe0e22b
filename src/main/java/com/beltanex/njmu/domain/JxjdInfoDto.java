package com.beltanex.njmu.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * TODO 教学进度信息实体类
 */
public class JxjdInfoDto implements Serializable {
	
	/**
	 * Fixed serialVersionUID. Changing it makes instances serialized earlier fail to read with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 348774288445682024L;
	/**
	 * 授课日期
	 */
	private String rq;
	/**
	 * 课程名称
	 */
	private String kcmc;
	/**
	 * 授课学时
	 */
	private String skxs;
	/**
	 * 周次
	 */
	private Integer zc;
	/**
	 * 教师名称
	 */
	private String jsxm;
	/**
	 * 课程代码
	 */
	private String kcdm;
	/**
	 * 星期节次
	 */
	private String xqjc;
	/**
	 * 教体类别
	 */
	private String jslb;
	/**
	 * 上课地点
	 */
	private String skdd;
	/**
	 * 教进内容
	 */
	private String jdnr;
	/**
	 * 选课课号
	 */
	private String xkkh;
	private String jszgh;
	private String bz;
	private String xs;
	private String lrcjzgh;
	private String lc;
	/**
	 * startDate and endDate are strings while time is a Date. Nothing here converts between them
	 * or checks their format.
	 */
	private String startDate;
	private String endDate;
	private Date time;
	/**
	 * 学分
	 */
	private String xf;
	/**
	 * 总学时
	 */
	private String zxs;
	/**
	 * 课次
	 */
	private Integer kc;

	/**
	 * @return the xkkh
	 */
	public final String getXkkh() {
		return xkkh;
	}
	/**
	 * @param xkkh the xkkh to set
	 */
	public final void setXkkh(String xkkh) {
		this.xkkh = xkkh;
	}
	/**
	 * @return the kcdm
	 */
	public final String getKcdm() {
		return kcdm;
	}

	/**
	 * @param kcdm the kcdm to set
	 */
	public final void setKcdm(String kcdm) {
		this.kcdm = kcdm;
	}

	

	/**
	 * @return the jszgh
	 */
	public final String getJszgh() {
		return jszgh;
	}
	/**
	 * @param jszgh the jszgh to set
	 */
	public final void setJszgh(String jszgh) {
		this.jszgh = jszgh;
	}
	/**
	 * @return the jsxm
	 */
	public final String getJsxm() {
		return jsxm;
	}
	/**
	 * @param jsxm the jsxm to set
	 */
	public final void setJsxm(String jsxm) {
		this.jsxm = jsxm;
	}
	/**
	 * @return the kcmc
	 */
	public final String getKcmc() {
		return kcmc;
	}
	/**
	 * @param kcmc the kcmc to set
	 */
	public final void setKcmc(String kcmc) {
		this.kcmc = kcmc;
	}

	/**
	 * @return the xf
	 */
	public final String getXf() {
		return xf;
	}

	/**
	 * @param xf the xf to set
	 */
	public final void setXf(String xf) {
		this.xf = xf;
	}

	/**
	 * @return the zxs
	 */
	public final String getZxs() {
		return zxs;
	}

	/**
	 * @param zxs the zxs to set
	 */
	public final void setZxs(String zxs) {
		this.zxs = zxs;
	}

	/**
	 * @return the kc
	 */
	public final Integer getKc() {
		// kc works like zc: it is null until set, so check it before unboxing.
		return kc;
	}

	/**
	 * @param kc the kc to set
	 */
	public final void setKc(Integer kc) {
		this.kc = kc;
	}

	/**
	 * @return the zc
	 */
	public final Integer getZc() {
		// zc is an Integer and is null until set, so unboxing it to int then throws
		// NullPointerException.
		return zc;
	}

	/**
	 * @param zc the zc to set
	 */
	public final void setZc(Integer zc) {
		this.zc = zc;
	}

	/**
	 * @return the rq
	 */
	public final String getRq() {
		return rq;
	}
	/**
	 * @param rq the rq to set
	 */
	public final void setRq(String rq) {
		this.rq = rq;
	}
	/**
	 * @return the skxs
	 */
	public final String getSkxs() {
		return skxs;
	}
	/**
	 * @param skxs the skxs to set
	 */
	public final void setSkxs(String skxs) {
		this.skxs = skxs;
	}
	/**
	 * @return the bz
	 */
	public final String getBz() {
		return bz;
	}
	/**
	 * @param bz the bz to set
	 */
	public final void setBz(String bz) {
		this.bz = bz;
	}
	/**
	 * @return the jdnr
	 */
	public final String getJdnr() {
		return jdnr;
	}
	/**
	 * @param jdnr the jdnr to set
	 */
	public final void setJdnr(String jdnr) {
		this.jdnr = jdnr;
	}
	/**
	 * @return the xs
	 */
	public final String getXs() {
		return xs;
	}
	/**
	 * @param xs the xs to set
	 */
	public final void setXs(String xs) {
		this.xs = xs;
	}
	/**
	 * @return the jslb
	 */
	public final String getJslb() {
		return jslb;
	}
	/**
	 * @param jslb the jslb to set
	 */
	public final void setJslb(String jslb) {
		this.jslb = jslb;
	}
	/**
	 * @return the skdd
	 */
	public final String getSkdd() {
		return skdd;
	}
	/**
	 * @param skdd the skdd to set
	 */
	public final void setSkdd(String skdd) {
		this.skdd = skdd;
	}
	/**
	 * @return the lrcjzgh
	 */
	public final String getLrcjzgh() {
		return lrcjzgh;
	}
	/**
	 * @param lrcjzgh the lrcjzgh to set
	 */
	public final void setLrcjzgh(String lrcjzgh) {
		this.lrcjzgh = lrcjzgh;
	}
	/**
	 * @return the lc
	 */
	public final String getLc() {
		return lc;
	}
	/**
	 * @param lc the lc to set
	 */
	public final void setLc(String lc) {
		this.lc = lc;
	}
	/**
	 * @return the xqjc
	 */
	public final String getXqjc() {
		return xqjc;
	}
	/**
	 * @param xqjc the xqjc to set
	 */
	public final void setXqjc(String xqjc) {
		this.xqjc = xqjc;
	}
	/**
	 * @return the startDate
	 */
	public final String getStartDate() {
		return startDate;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public final void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	/**
	 * @return the endDate
	 */
	public final String getEndDate() {
		return endDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public final void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * @return the time
	 */
	public final Date getTime() {
		// Returns the stored Date itself, not a copy, so changes made to it show up in this
		// object.
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public final void setTime(Date time) {
		this.time = time;
	}

}
