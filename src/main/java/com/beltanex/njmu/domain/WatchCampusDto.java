package com.beltanex.njmu.domain;

/**
 * TODO 南京校区名称
 */
public class WatchCampusDto {

	private String campusId;
	private String campusName;
	
	/**
	 * Both values must be given at construction, since there is no no-arg constructor. Neither is
	 * checked for null.
	 */
	public WatchCampusDto(String campusId,String campusName){
		this.campusId = campusId;
		this.campusName = campusName;
	}
	/**
	 * @return the campusId
	 */
	public final String getCampusId() {
		return campusId;
	}
	/**
	 * @param campusId the campusId to set
	 */
	public final void setCampusId(String campusId) {
		this.campusId = campusId;
	}
	/**
	 * @return the campusName
	 */
	public final String getCampusName() {
		return campusName;
	}
	/**
	 * @param campusName the campusName to set
	 */
	public final void setCampusName(String campusName) {
		this.campusName = campusName;
	}
	
	
}
