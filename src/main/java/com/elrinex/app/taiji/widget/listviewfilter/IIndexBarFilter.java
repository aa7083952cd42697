/*
 * A callback that an index bar uses to move a list to a section.
 */
package com.elrinex.app.taiji.widget.listviewfilter;

/**
 * IIndexBarfilter indexbar滑动过滤接口，具体实现某一个ListView的滑动到哪一项
 */
public interface IIndexBarFilter {

	public void filterList(float y, int section, String character);
}
