/*
 * List adapter contract adding a header view and header id per position, implemented by
 * BaseSortAdapter.
 */
package com.obrevan.shiju.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
