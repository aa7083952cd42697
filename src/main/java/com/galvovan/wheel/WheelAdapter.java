package com.galvovan.wheel;

/**
 * <code>WheelView</code> 垂直适配器
 *
 */
public interface WheelAdapter {
	/**
	 * 获取适配器中的项目数
	 * @return 物品数量
	 */
	int getItemsCount();
	
	/**
	 * 获取项目
     * @param index the item index
	 * @return 始终不能为空
	 */
	String getItem(int index);
	
	/**
	 * 获取适配器中最长项目的长度
	 * @return the maximum length of items
	 */
	int getMaximumLength();
}
