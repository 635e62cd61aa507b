package com.obrevan.shiju.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CharacterParserTest {

	@Test
	public void spellsNamesForTheSortLetter() {
		CharacterParser parser = new CharacterParser();
		assertEquals("zhangsan", parser.getSelling("张三"));
		assertEquals("bob li", parser.getSelling("Bob 李"));
		// An empty nickname still has a first letter for SortUtils, in the "#" group.
		assertEquals("#", parser.getSelling(""));
	}

	@Test
	public void matchesAKeywordTypedInLettersOrCharacters() {
		// As JuFriendFragment.query: the keyword's spelling inside the nickname's spelling.
		CharacterParser parser = CharacterParser.getInstance();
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
