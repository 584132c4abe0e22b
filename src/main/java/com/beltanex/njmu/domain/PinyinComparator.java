/*
 * Orders CUserInfoDto entries by their sort letters: "☆" comes first, then "#", and all other
 * letters follow in String compareTo order.
 */
package com.beltanex.njmu.domain;

import java.util.Comparator;

/**
 * TODO 比较两个人名的大小
 */
public class PinyinComparator implements Comparator<CUserInfoDto> {

	@Override
	public int compare(CUserInfoDto o1, CUserInfoDto o2) {
		
		// getSortLetters() must not return null here. Example: "☆" against "A" gives -1, "#"
		// against "A" gives -1, and "B" against "A" gives 1.
		if (o1.getSortLetters().equals("☆")) {
			return o2.getSortLetters().equals("☆") ? 0 : -1;
		} else if (o2.getSortLetters().equals("☆")) {
			return 1;
		} else {
			if (o1.getSortLetters().equals("#")) {
				return o2.getSortLetters().equals("#") ? 0 : -1;
			} else if (o2.getSortLetters().equals("#")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}

}
