/*
 * Groups users into sections by the first character of each user's sort letter, for a list with
 * sticky headers and a fast-scroll section indexer. Sections come from consecutive runs, so a
 * character that reappears after a different one starts a new section. mSectionIndices and
 * mSectionLetters are parallel arrays, rebuilt whenever data is set. Subclasses build the rows
 * through convert, while this class builds the headers.
 */
package com.obrevan.shiju.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.stickylistheaders.StickyListHeadersAdapter;
import com.obrevan.shiju.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSortAdapter extends CommentAdapter<User> implements
        StickyListHeadersAdapter, SectionIndexer {

    /**
     * Ascending start rows of each section in mData; when non-null, the first entry is 0.
     */
    private int[] mSectionIndices;
    private Character[] mSectionLetters;

    public BaseSortAdapter(List<User> mData, Context mContext, int mLayoutId) {
        super(mData, mContext, mLayoutId);
        if (!ListUtils.isEmpty(mData)) {
            mSectionIndices = getSectionIndices(mData);
            mSectionLetters = getSectionLetters();
        }
    }

    public List<User> getDate() {
        return mData;
    }

    @Override
    public void setData(List<User> list) {
        // super.setData refills mData and notifies observers before the section arrays below are
        // rebuilt.
        super.setData(list);
        // A later empty list clears the section arrays, as an empty list does at construction.
        if (!ListUtils.isEmpty(mData)) {
            mSectionIndices = getSectionIndices(mData);
            mSectionLetters = getSectionLetters();
        } else {
            mSectionIndices = null;
            mSectionLetters = null;
        }
    }

    /**
     * Needs a non-empty list and a non-empty sort letter on every user. Example: sort letters A,
     * A, B, C, C give [0, 2, 3], the rows where the first character changes.
     */
    private static int[] getSectionIndices(List<User> mData) {

        List<Integer> sectionIndices = new ArrayList<Integer>();
        char lastFirstChar = mData.get(0).getSortLetter().charAt(0);
        sectionIndices.add(0);

        for (int i = 1, size = mData.size(); i < size; i++) {
            String name = mData.get(i).getSortLetter();

            if (name.charAt(0) != lastFirstChar) {
                lastFirstChar = name.charAt(0);
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0, size = sections.length; i < size; i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Must run after mSectionIndices is assigned; [0, 2, 3] over A, A, B, C, C gives [A, B, C].
     */
    private Character[] getSectionLetters() {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0, size = letters.length; i < size; i++) {
            letters[i] = mData.get(mSectionIndices[i]).getSortLetter()
                    .charAt(0);
        }
        return letters;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    @Override
    public int getPositionForSection(int section) {
        int position = 0;
        int size = mSectionIndices.length;
        if (size == 0) {
            position = 0;
        } else {
            // Out-of-range sections are clamped: with three sections, 5 becomes 2 and -1 becomes
            // 0.
            if (section >= size) {
                section = size - 1;
            } else if (section < 0) {
                section = 0;
            }
            position = mSectionIndices[section];
        }
        return position;
    }

    /**
     * Compares only the first character of sortLetter, and returns -1 when there is no data or no
     * section matches.
     */
    public int getPositionForSection(String sortLetter) {
        int position = -1;
        if (mSectionIndices == null) {
            return position;
        } else {
            int size = mSectionLetters.length;
            for (int i = 0; i < size; i++) {
                if (sortLetter.charAt(0) == mSectionLetters[i]) {
                    return getPositionForSection(i);
                }
            }
        }
        return position;
    }

    /**
     * Returns the section just before the first one that starts after position. With starts [0, 2,
     * 3], position 1 gives 0 and position 4 gives 2.
     */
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
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.stick_listview_header, parent, false);
            holder.letter = convertView.findViewById(R.id.tvNumber);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // header text is the item's sort letter
        holder.letter.setText(getItem(position).getSortLetter());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent rows with the same first character get the same id, so they share one header;
        // 'A' gives 65.
        return getItem(position).getSortLetter().subSequence(0, 1).charAt(0);
    }

    static class HeaderViewHolder {

        TextView letter;
    }
}
