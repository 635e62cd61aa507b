package com.obrevan.shiju.wheel;

/**
 * @Title: 轮 滚动监听
 * @Package com.obrevan.shiju.wheel
 * @Description: WheelView滑动监听器
 */
public interface OnWheelChangedListener {
	
	/**
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
