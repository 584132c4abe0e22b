package com.beltanex.njmu.domain;

/**
 * TODO 会议地址实体类
 */
public class MettingAddressDto {
	/**
	 * The checked state is not a constructor argument and always starts false.
	 */
	private boolean isChecked = false;
	/** 会议地址Id */
	private String metaddressid;
	/** 会议地址名称 */
	private String mettingAddressType;
	/**
	 * There is no no-arg constructor, so every instance must be built with both the id and the
	 * name. Neither is checked for null.
	 */
	public MettingAddressDto(String metaddressid,String mettingAddressType) {
		this.metaddressid = metaddressid;
		this.mettingAddressType = mettingAddressType;
	}
	/**
	 * @return the metaddressid
	 */
	public String getMetaddressid() {
		return metaddressid;
	}
	/**
	 * @param metaddressid the metaddressid to set
	 */
	public void setMetaddressid(String metaddressid) {
		this.metaddressid = metaddressid;
	}
	/**
	 * @return the mettingAddressType
	 */
	public String getMettingAddressType() {
		return mettingAddressType;
	}
	/**
	 * @param mettingAddressType the mettingAddressType to set
	 */
	public void setMettingAddressType(String mettingAddressType) {
		this.mettingAddressType = mettingAddressType;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
