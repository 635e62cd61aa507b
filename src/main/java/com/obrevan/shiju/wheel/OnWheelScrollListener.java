package com.obrevan.shiju.wheel;

/**
 * @Title: 轮滚动监听
 * @Package com.obrevan.shiju.wheel
 */
public interface OnWheelScrollListener {
	
	/**
	 * @param wheel the WheelView
	 */
	void onScrollingStarted(WheelView wheel);
	
	
	/**
	 * @param wheel the WheelView
	 */
	void onScrollingFinished(WheelView wheel);
}
