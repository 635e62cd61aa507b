/*
 * Checks the pinyin helpers behind the user list and its search. SortUtils puts users into letter
 * groups by the spelling of their nicknames, and PinyinComparator orders users within one group.
 * CharacterParser gives the spelling used to match a typed keyword.
 */
package com.obrevan.shiju.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrevan.shiju.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CharacterParserTest {

	@Test
	public void sortsUsersByThePinyinOfTheirNicknames() {
		List<User> users = new ArrayList<User>();
		// Two Chinese names, an empty one and a Latin one, so the result covers letters taken from
		// characters, letters taken from Latin text, and the # group.
		for (String name : new String[] { "张三", "", "bob", "李四" }) {
			User user = new User();
			user.setNickName(name);
			users.add(user);
		}
		List<User> sorted = SortUtils.getInstance().sort(users);
		StringBuilder letters = new StringBuilder();
		for (User user : sorted) {
			letters.append(user.getSortLetter());
		}
		// An empty nickname goes to the "#" group at the end.
		assertEquals("BLZ#", letters.toString());
	}

	@Test
	public void usersInTheSameGroupCompareAsEqual() {
		User first = new User();
		first.setSortLetter("#");
		User second = new User();
		second.setSortLetter("#");
		assertEquals(0, new PinyinComparator().compare(first, second));
	}

	@Test
	public void matchesAKeywordTypedInLettersOrCharacters() {
		// As JuFriendFragment.query: the keyword's spelling inside the nickname's spelling.
		CharacterParser parser = CharacterParser.getInstance();
		// CharacterParser is one shared instance that holds the last resource set, so the name's
		// spelling is read into a local before the next setResource replaces it.
		parser.setResource("王小明");
		String name = parser.getSpelling();
		parser.setResource("Xiao");
		assertTrue(name.contains(parser.getSpelling()));
		parser.setResource("小明");
		assertTrue(name.contains(parser.getSpelling()));
		parser.setResource("李");
		assertFalse(name.contains(parser.getSpelling()));
	}
}
