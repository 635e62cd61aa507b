/*
 * Orders parties by ascending start time.
 */
package com.obrevan.shiju.utils;

import com.obrevan.shiju.entity.Party;

import java.util.Comparator;

public class StartDateComparator implements Comparator<Party> {

	@Override
	public int compare(Party lhs, Party rhs) {
		long diff = lhs.getBeginTime().getTime() - rhs.getBeginTime().getTime();
		// Maps the long difference to -1, 0 or 1 instead of casting it to int, which could flip
		// the sign on large gaps; 1000 vs 3000 ms gives -1.
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}

}
