package com.galvovan.wheel;

/**
 * 滚轮侦听器
 */
public interface OnWheelClickedListener {
	/**
	 * 滚轮项目被点击时调用
	 * 
	 * @param wheel
	 *            {@link WheelView}
	 * @param itemIndex
	 *            点击项的索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
