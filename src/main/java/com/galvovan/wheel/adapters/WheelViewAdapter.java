package com.galvovan.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *滚轮的适配器
 *
 */
public interface WheelViewAdapter {
	/**
	 * 获取项目视图
	 * @param index 将要显示的项目的位置
	 * @param convertView convertView回收时的可重用旧View. 如果它的值不为空，适配器可以使用这个对象，以避免在新建对象上浪费内存。
	 * @param parent 父view.
	 * @return 表示指定项的View。
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 返回适配器中项目的总数
	 * @return 项目数量
	 */
	int getItemsCount();

	/**
	 * 获取空项目的视图
	 * @param convertView convertView回收时的可重用旧View.
	 * @param parent 父view.
	 * @return the View representing a empty item in any place at the top or bottom of the wheel.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册数据改变时通知的观察者
	 * @param observer the observer will get notifications.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 取消以前注册的观察者
	 * @param observer the observer will not get notifications.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
}
