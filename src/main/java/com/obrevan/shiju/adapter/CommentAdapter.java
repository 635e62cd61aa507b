/*
 * A base list adapter that holds its items in mData, has subclasses fill each row through convert,
 * and offers mutators that change mData and then call notifyDataSetChanged. getView is final. It
 * gets a ViewHolder for mLayoutId and the given convertView, hands it to convert with the
 * position, and returns the holder's view. When a list is passed in, mData is that same list, so
 * changes show on both sides.
 */
package com.obrevan.shiju.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrevan.shiju.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class CommentAdapter<T> extends BaseAdapter {

    protected List<T> mData;
    protected int mLayoutId;
    protected Context mContext;

    public CommentAdapter(List<T> list, Context context, int layoutId) {
        // A null list is replaced by a new ArrayList, so mData is never null and getCount starts
        // at 0.
        mData = list == null ? new ArrayList<T>() : list;
        mContext = context;
        mLayoutId = layoutId;
        if (layoutId < 0) {
            new RuntimeException("layout id is null");
        }

    }

    public Context getContext() {
        return mContext;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public CommentAdapter(Context context, int layoutId) {
        this(null, context, layoutId);
    }

    /**
     * mData is cleared and refilled in place rather than replaced, so the adapter keeps the same
     * list object for its whole life.
     */
    public void setData(List<T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.getInstance(mLayoutId, mContext, parent, convertView);
        convert(viewHolder, position);
        return viewHolder.getConvertView();
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    protected abstract void convert(ViewHolder holder, int position);

    public List<T> getData() {
        return mData;
    }

    public void add(T object) {
        if (object != null) {
            mData.add(object);
            notifyDataSetChanged();
        }
    }

    public void add(int location, T object) {
        // Only the upper bound is checked. A location equal to getCount appends at the end, and a
        // larger one is ignored without a notify call.
        if (location <= getCount() && object != null) {
            mData.add(location, object);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<T> list) {
        if (!ListUtils.isEmpty(list)) {
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addAll(int location, List<T> list) {
        if (location <= getCount() && !ListUtils.isEmpty(list)) {
            mData.addAll(location, list);
            notifyDataSetChanged();
        }
    }

    public void remove(int location) {
        // A location at or above the count is ignored with no notify call, just as the other
        // mutators ignore a null object or an empty list.
        if (location < getCount()) {
            mData.remove(location);
            notifyDataSetChanged();
        }
    }

    public void remove(T object) {
        if (object != null) {
            mData.remove(object);
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void removeAll(List<T> list) {
        if (!ListUtils.isEmpty(list)) {
            mData.removeAll(list);
            notifyDataSetChanged();
        }
    }

    public void replace(int location, T object) {
        if (location < getCount() && object != null) {
            mData.set(location, object);
            notifyDataSetChanged();
        }
    }

    protected int getColor(@ColorRes int resId) {
        return mContext.getResources().getColor(resId);
    }

    protected String getString(@StringRes int resId, Object... objects) {
        return mContext.getResources().getString(resId, objects);
    }

    protected String getString(@StringRes int resId) {
        return mContext.getResources().getString(resId);
    }
}
