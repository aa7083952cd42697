package com.elrinex.app.taiji.widget.listviewfilter;

import android.view.View;

/**
 * IPinnedHeader 用于ListView顶部显示一个常驻的headerview，当headerview达到ListView的顶部时，文字上推效果（而不是直接覆盖滑动）
 */
public interface IPinnedHeader {
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	int getPinnedHeaderState(int position);

	/**
	 * Configures the pinned header view to match the first visible list item.
	 * 
	 * @param header
	 *            pinned header view.
	 * @param position
	 *            position of the first visible list item.
	 */
	void configurePinnedHeader(View header, int position);
}
