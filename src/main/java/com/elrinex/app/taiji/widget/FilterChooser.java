/*
 * An arrow ImageView that, when tapped, switches to its expanded icon and opens an AlertDialog
 * single-choice list built from mDataSource. Choosing an entry sends its position and text to the
 * listener, dismisses the dialog and goes back to collapsed. Closing the dialog without a choice
 * also goes back to collapsed. mCollapsed picks the icon: mExpandDrawable while collapsed and
 * mCollapseDrawable while expanded. Icons come from XML attributes, with built-in drawables used
 * where an attribute is absent.
 */
package com.elrinex.app.taiji.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elrinex.app.taiji.R;

/**
 * <p>一般的筛选排序条件提供者窗口。设有OnItemSelectedListener以监听条件选中后一般的业务层回调。</p>
 * <br>
 * <p>点击后切换为展开状态并显示排序筛选窗口</p>
 */
public class FilterChooser extends ImageView {

    private OnItemSelectedListener mListener;

    private boolean mCollapsed = true;

    private Drawable mExpandDrawable;

    private Drawable mCollapseDrawable;

    private CharSequence[] mDataSource;

    /**
     * Reads no XML attributes, so init falls back to both default icons; AppFilterView builds its
     * chooser this way.
     */
    public FilterChooser(Context context) {
        super(context);
        init();
    }

    public FilterChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before init, so icons given in XML take priority over the defaults.
        requireValue(attrs);
        init();
    }

    /**
     * 设置数据源
     */
    public void setDataSource(int resource) {
        // The resource id must point to a string array resource.
        mDataSource = getResources().getStringArray(resource);
    }

    /**
     * 设置数据源
     *
     * @param dataSource 不能为null
     */
    public void setDataSource(CharSequence[] dataSource) {
        mDataSource = dataSource;
    }

    /**
     * 从xml中读取必要资源属性
     */
    private void requireValue(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FilterChooser);
        mExpandDrawable = typedArray.getDrawable(R.styleable.FilterChooser_chooserExpandDrawable);
        mCollapseDrawable = typedArray.getDrawable(R.styleable.FilterChooser_chooserCollapseDrawable);
        typedArray.recycle();
    }

    /**
     * 初始化
     */
    private void init() {
        setScaleType(ScaleType.FIT_XY);
        // 如果没有预设展开和收起后的Drawable则为其设置一个
        if (null == mExpandDrawable) {
            mExpandDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_small_holo_light);
        }
        if (null == mCollapseDrawable) {
            mCollapseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_collapse_small_holo_light);
        }
        // mCollapsed starts true, so the first icon shown is mExpandDrawable.
        setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpandable(true);
            }
        });
    }

    private void startAnimation() {
    }

    /**
     * 显示排序筛选窗口并分发条目选择事件
     */
    private void showDialog() {
        // set single choice items
        Dialog d = new AlertDialog.Builder(getContext()).setSingleChoiceItems(mDataSource, -1, new DialogInterface.OnClickListener() { // The selected index setting as -1 means don't see any choice item selected at first time showing the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != mListener) {
                    // which is the tapped row's index in mDataSource, so the listener gets the
                    // index and the matching text.
                    mListener.onItemSelect(which, mDataSource[which]);
                }
                dialog.dismiss();
                // Dismissing also triggers the dismiss listener below, so setExpandable(false)
                // runs twice; both calls only set the collapsed icon.
                setExpandable(false);
            }
        }).create();
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Covers closing without a choice, by the back key or an outside touch, so the
                // icon returns to collapsed.
                setExpandable(false);
            }
        });
        d.show();
    }

    /**
     * 设置条目选中后的监听器
     */
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        mListener = l;
    }

    public interface OnItemSelectedListener {
        void onItemSelect(int position, CharSequence text);
    }

    /**
     * 切换折叠和展开状态
     */
    public void setExpandable(boolean isExpandable) {
        // Passing false only updates the flag and icon. Passing true also builds and shows a new
        // dialog on every call.
        mCollapsed = !isExpandable;
        setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
        if (isExpandable) {
            showDialog();
        }
    }
}
