package com.obrevan.shiju.wheel;

/**
 * 数组滚轮适配器: the wheel's items are the array's items as text.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private final T[] mItems;
    private final int mLength;

    /**
     * @param items  the items
     * @param length the maximum item length, which sets the wheel's width
     */
    public ArrayWheelAdapter(T[] items, int length) {
        mItems = items;
        // The length is counted in characters. WheelView multiplies it by the width of "0" to size
        // itself.
        mLength = length;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes give null, and WheelView skips drawing those items.
        if (index < 0 || index >= mItems.length) {
            return null;
        }
        return mItems[index].toString();
    }

    @Override
    public int getMaximumLength() {
        return mLength;
    }
}
