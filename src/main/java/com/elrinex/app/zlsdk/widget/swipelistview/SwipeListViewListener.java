package com.elrinex.app.zlsdk.widget.swipelistview;

/**
 * There are no default methods, so an implementer must supply every callback, leaving unneeded
 * ones empty.
 */
public interface SwipeListViewListener {

    /**
     * 滚动开始前的回调方法
     * @param position 当前item的position
     * @param action 0：水平方向（左右）；1：垂直方向（上下）
     * @param right 水平移动的方向，true：向左滚动；false：向右滚动
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * 滚动开始后的回调方法
     * @param position 当前item的position
     * @param right 水平移动的方向，true：向左滚动；false：向右滚动
     */
    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onClickBackView(int position);

    void onDismiss(int[] reverseSortedPositions);

    /**
     * Carries no arguments; the handler has to read the list state itself.
     */
    void onListChanged();

    /**
     * 单个item被拖动的时候调用
     */
    void onMove(int position, float x);

    /**
     * Notifies the caller that the front view was opened.
     * @param position 当前item的position
     * @param toRight true如果front view 被移动到右边
     */
    void onOpened(int position, boolean toRight);

    /**
     * Notifies the caller that the front view was closed.
     * @param position 当前item的position
     * @param fromRight true 如果front view被右侧打开
     */
    void onClosed(int position, boolean fromRight);

    /**
     * 当允许多选，item状态被改变的时候调用。
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * 开始选择的时候调用
     */
    void onChoiceStarted();

    /**
     * 结束选择后调用
     */
    void onChoiceEnded();

    /**
     * 在开始计算水平移动距离时调用
     */
    int onChangeSwipeMode(int position);

    /**
     * 滚动到列表开头的时候调用
     */
    void onFirstListItem();

    /**
     * 滚动到列表结尾的时候调用
     */
    void onLastListItem();
}
