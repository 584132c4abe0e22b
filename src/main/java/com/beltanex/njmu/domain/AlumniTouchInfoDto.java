/*
 * One address-book section: a name, a type code of "1", "2" or "3" kept as a String, and its
 * members as AlumniFriendDto entries. list stays null until set.
 */
package com.beltanex.njmu.domain;

import java.util.List;

/**
 * 通讯录分组：好友、班级、校友会
 */
public class AlumniTouchInfoDto {

	/** 分组名称 */
	private String name;
	/** 分组类型：1 好友，2 班级，3 校友会 */
	private String code;
	/** 分组成员 */
	private List<AlumniFriendDto> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<AlumniFriendDto> getList() {
		return list;
	}

	public void setList(List<AlumniFriendDto> list) {
		this.list = list;
	}
}
