/*
 * Describes one main menu entry: background and icon as Android drawable resource ids, plus a code
 * and a display name. The two ints default to 0 when never set, and 0 is not a valid resource id.
 */
package com.beltanex.njmu.domain;

/**
 * 菜单项
 */
public class MainMenuDto {

	/** 背景（drawable资源Id） */
	private int background;
	/** 图标（drawable资源Id） */
	private int icon;
	/** 菜单代码 */
	private String code;
	/** 菜单名称 */
	private String name;

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
