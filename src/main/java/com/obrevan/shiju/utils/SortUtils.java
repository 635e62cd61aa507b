/*
 * Gives each user an index letter from the pinyin spelling of the nickname, then returns the users
 * in a new list sorted by PinyinComparator.
 */
package com.obrevan.shiju.utils;

import com.obrevan.shiju.entity.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按昵称拼音首字母排序
 * 
 */
public class SortUtils {

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	/**
	 * Returns a new instance on every call, each with its own parser and comparator.
	 */
	public static SortUtils getInstance() {
		return new SortUtils();
	}

	private SortUtils() {
		characterParser = new CharacterParser();
		pinyinComparator = new PinyinComparator();
	}

	/**
	 * 设置首字母并排序
	 */
	public List<User> sort(List<User> users) {
		// Null or empty input gives a fresh empty list, never null.
		if (ListUtils.isEmpty(users)) {
			return new ArrayList<User>();
		} else {
			List<User> s = new ArrayList<User>();
			for (User user : users) {
				String pinyin = characterParser
						.getSelling(user.getNickName());
				// Takes the first letter, upper-cased: a spelling starting with "z" gives "Z",
				// while one starting with "3" fails the [A-Z] test and gets "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					user.setSortLetter(sortString.toUpperCase());
				} else {
					user.setSortLetter("#");
				}

				// The same User objects are added to the new list, so the caller's users also get
				// their sort letter set.
				s.add(user);
			}
			// 根据a-z进行排序
			Collections.sort(s, pinyinComparator);
			return s;
		}
	}
	
}
