package com.galvovan.wheel.adapters;

import android.content.Context;

/**
 * 用于显示的数组适配器
 *
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	// items
	private T items[];

	/**
	 * 字符串的适配器 {@link WheelView}
	 * @param context the current context
	 * @param items 要使用的项目
	 */
	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		
		this.items = items;
	}

	/**
	 * 使用自定义项目布局的适配器
	 * @param context the current context
	 * @param itemResource 项目布局资源
	 * @param itemTextResource 项目中文本控件的资源
	 * @param items 要使用的项目
	 */
	public ArrayWheelAdapter(Context context, int itemResource, int itemTextResource, T items[]) {
		super(context, itemResource, itemTextResource);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			// CharSequence items are returned as they are, so styled text keeps its spans; other
			// types go through toString().
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		// An index outside the array gives null instead of throwing.
		return null;
	}

	@Override
	public int getItemsCount() {
        // A null array counts as zero items.
        return items == null ? 0 : items.length;
	}

	
}
