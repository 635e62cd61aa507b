/*
 * List adapter for StickyHeader items that groups runs of equal sort letters into sections for a
 * section index and sticky headers. The constructor computes, once from the adapter's data, the
 * first position of each run and that run's letter, and the SectionIndexer methods read these
 * arrays. Equal letters must be adjacent, otherwise one letter yields several sections.
 */
package com.obrevan.shiju.stickylistheaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.obrevan.shiju.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSortAdapter extends CommentAdapter<StickyHeader>
		implements StickyListHeadersAdapter, SectionIndexer {
	/**
	 * Parallel arrays: mSectionIndices[i] is where section i starts and mSectionLetters[i] is its
	 * letter.
	 */
	private int[] mSectionIndices;
	private Character[] mSectionLetters;

	public BaseSortAdapter(List<StickyHeader> lists, Context context,
			int layoutId) {
		super(lists, context, layoutId);
		mSectionIndices = getSectionIndices(mData);
		mSectionLetters = getSectionLetters();
	}

	/**
	 * Records the first position of each run of equal letters, e.g. letters A,A,B,C,C give
	 * {0,2,3}. An empty list has no sections.
	 */
	private static int[] getSectionIndices(List<StickyHeader> data) {
		if (data.isEmpty()) {
			return new int[0];
		}
		List<Integer> sectionIndices = new ArrayList<Integer>();
		char lastFirstChar = data.get(0).getSortLetter();
		sectionIndices.add(0);
		int size = data.size();
		for (int i = 1; i < size; i++) {
			char letter = data.get(i).getSortLetter();
			if (letter != lastFirstChar) {
				lastFirstChar = letter;
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		size = sectionIndices.size();
		for (int i = 0; i < size; i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	private Character[] getSectionLetters() {
		int size = mSectionIndices.length;
		Character[] letters = new Character[size];
		for (int i = 0; i < size; i++) {
			letters[i] = mData.get(mSectionIndices[i]).getSortLetter();
		}
		return letters;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int position) {
		int result = -1;
		if (mSectionIndices != null) {
			int size = mSectionLetters.length;
			for (int i = 0; i < size; i++) {
				if (position == mSectionLetters[i]) {
					result = mSectionIndices[i];
					break;
				}
			}
		}
		return result;
	}

	@Override
	public int getSectionForPosition(int position) {
		int size = mSectionIndices.length;
		for (int i = 0; i < size; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return size - 1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public long getHeaderId(int position) {
		return getItem(position).getSortLetter();
	}
}
