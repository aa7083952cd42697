/*
 * Lays out a text label and a FilterChooser arrow side by side, centred, as one clickable row. The
 * option list comes from the filterDataSource XML attribute or from setDataSource, and the label
 * starts as filterLabel. A tap anywhere on the row opens the chooser's dialog. The chooser reports
 * each pick back through onItemSelect, which puts the picked text into the label and records the
 * index and text for the getters.
 */
package com.elrinex.app.taiji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.util.DisplayUtil;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

/**
 * <p>App的一般性筛选排序项，将筛选排序拣择器FilterChooser和一个TextView文字布局在一个View中，支持在xml中以自定义属性配置其数据来源和默认文字</p>
 */
public class AppFilterView extends LinearLayout implements FilterChooser.OnItemSelectedListener {

    /**
     * 筛选排序拣择器默认宽度
     */
    private static final int CHOOSER_WIDTH = 18;

    /**
     * 筛选排序拣择器默认高度
     */
    private static final int CHOOSER_HEIGHT = 12;

    /**
     * 筛选排序组件文字默认字号
     */
    private static final int LABEL_TEXT_SIZE = 14;

    private FilterChooser mChooser;

    private BaseTextView mContentView;

    private int mDataSource;

    private String mLabel;

    /**
     * Stays -1, and mSelectedText stays null, until the user picks an entry.
     */
    private int mSelectedIndex = -1;

    private CharSequence mSelectedText;

    public AppFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before attachView, because attachView reads mLabel and mDataSource.
        init(attrs);
        attachView();
    }

    private void init(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AppFilterView);
        // A data source of 0 means no array was given, so data must come later through
        // setDataSource.
        mDataSource = typedArray.getResourceId(R.styleable.AppFilterView_filterDataSource, 0);
        mLabel = typedArray.getString(R.styleable.AppFilterView_filterLabel);
        typedArray.recycle();
    }

    private void attachView() {
        setGravity(Gravity.CENTER);
        mContentView = new BaseTextView(getContext());
        mContentView.setTextSize(LABEL_TEXT_SIZE);
        mContentView.setTextColor(Color.BLACK);
        mContentView.setText(mLabel);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding the chooser swaps its icon and opens the option dialog, so tapping the
                // label works the same as tapping the arrow.
                mChooser.setExpandable(true);
            }
        });
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.BOTTOM;
        // This margin keeps the label apart from the arrow to its right.
        int margin = getResources().getDimensionPixelSize(R.dimen.general_margin);
        contentParams.rightMargin = margin;
        addView(mContentView, contentParams);

        mChooser = new FilterChooser(getContext());
        // The chooser's size is CHOOSER_WIDTH by CHOOSER_HEIGHT, passed through
        // DisplayUtil.dip2px.
        LayoutParams chooserParams = new LayoutParams(DisplayUtil.dip2px(getContext(), CHOOSER_WIDTH), DisplayUtil.dip2px(getContext(), CHOOSER_HEIGHT));
        addView(mChooser, chooserParams);
        // The chooser holds this same params object after addView, so the gravity set here still
        // applies at the next layout.
        chooserParams.gravity = Gravity.BOTTOM;
        // Picks in the chooser come back to onItemSelect on this view.
        mChooser.setOnItemSelectedListener(this);
        if (mDataSource != 0) {
            mChooser.setDataSource(mDataSource);
        }
    }

    /**
     * 设置数据源
     */
    public void setDataSource(CharSequence[] dataSource) {
        // Replaces only the chooser's list; the stored index, text and label keep the last pick
        // until a new one arrives.
        mChooser.setDataSource(dataSource);
    }

    @Override
    public void onItemSelect(int position, CharSequence text) {
        // The picked text replaces the label, so mLabel is no longer shown after the first pick.
        mContentView.setText(text);
        mSelectedIndex = position;
        mSelectedText = text;
    }

    /**
     * 获取当前所选项在数据源中的索引
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * 获取当前所选项
     */
    public CharSequence getSelectedText() {
        return mSelectedText;
    }
}
