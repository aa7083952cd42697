package com.galvovan.wheel;

/**
 * An interface for wheel change listener
 */
public interface OnWheelChangedListener {
	/**
	 * 滚轮的值改变时调用
	 * 
	 * @param wheel
	 *            状态已经改变的滚轮view
	 * @param oldValue
	 *            更改之前轮值
	 * @param newValue
	 *            轮子的新价值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
