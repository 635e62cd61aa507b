/*
 * Supplies the character that BaseSortAdapter groups items into sections by.
 */
package com.obrevan.shiju.stickylistheaders;

public interface StickyHeader {
	char getSortLetter();
}
