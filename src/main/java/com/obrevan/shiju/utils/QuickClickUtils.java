/*
 * Detects rapid repeat taps using one static timestamp shared by every caller.
 */
package com.obrevan.shiju.utils;

public class QuickClickUtils {

    /**
     * 上次点击时间毫秒值
     */
    private static long mLastClickTime = 0;
    /**
     * 设置最大时间距离毫秒值
     */
    private static long mMaxDistanceTime = 300;
    /**
     * 点击间隔是否小于最大时间
     */
    public static boolean isQuickClick() {
        // Each call records its own time, so taps at 1000 ms and 1200 ms give 200 < 300 and return
        // true. The first call measures from 0 and returns false.
        long distanceTime = System.currentTimeMillis() - mLastClickTime;
        mLastClickTime = System.currentTimeMillis();
        return distanceTime < mMaxDistanceTime;
    }
}
