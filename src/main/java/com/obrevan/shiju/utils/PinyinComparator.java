/*
 * Orders users by their sort letter, putting "@" first, "#" last and all other letters in String
 * order.
 */
package com.obrevan.shiju.utils;

import com.obrevan.shiju.entity.User;

import java.util.Comparator;

/**
 * 拼音比较器
 */
public class PinyinComparator implements Comparator<User> {

	public int compare(User o1, User o2) {
		// Equal letters, including two "@" or two "#", return 0 before the special cases are
		// checked, so "@" against "#" gives -1.
		if(o1.getSortLetter().equals(o2.getSortLetter())){
			return 0;
		}else if(o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#")){
			return -1;
		}else if(o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@")){
			return 1;
		}else {
			return o1.getSortLetter().compareTo(o2.getSortLetter());
		}
	}

}
