/*
 * Builds a filter header: a clickable label that opens a grid of choices in a PopupWindow just
 * below itself. The constructor reads the name, the choices, the arrow drawables, the gap and the
 * grid layout from XML attributes. onFinishInflate then takes the label from an inflated child, or
 * builds a default centered TextView, and wraps a white GridView in the popup. Clicking the label
 * toggles the popup. Choosing an item closes it, updates the label, stores the index,
 * re-highlights the grid and notifies the listener. The flag mIsCollapsed is shared by toggle,
 * collapse, the label styling and the popup's dismiss listener.
 */
package com.elrinex.app.taiji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.app.taiji.R;

/**
 * Horizontal container whose label child is looked up once inflation finishes, so it must be
 * declared in XML rather than built in code.
 */
public class FilterWrapper extends LinearLayout {

    private static final String TAG = "FilterWrapper";

    /**
     * Column count used when the wrapperColumn attribute is absent.
     */
    private static final int DEFAULT_OPTION_ITEMS_NUM = 3;

    private PopupWindow mPopupWindow;

    private View mOptionView;

    private View mContentView;

    private CharSequence mName;

    private CharSequence[] mDataSource;

    private int mExpandDrawableResource;

    private int mCollapseDrawableResource;

    private Animation mExpandAnimation;

    private Animation mCollapseAnimation;

    /**
     * Vertical pixel offset passed to showAsDropDown, which leaves a gap between the label and the
     * popup.
     */
    private int mRoom;

    private int mItemHorizontalMargin;

    private int mItemVerticalMargin;

    /**
     * Starts at 0 before any click, so the grid highlights the first item and getSelectedText
     * returns the first choice.
     */
    private int mSelectedIndex;

    private int mColumn = DEFAULT_OPTION_ITEMS_NUM;

    private OnItemSelectedListener mItemSelectedListener;

    /**
     * True means the popup is hidden and the label shows the collapse arrow; this matches the
     * initial drawable set in createDefaultContentView.
     */
    private boolean mIsCollapsed = true;

    public FilterWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read here in the constructor, because initViews later uses them through
        // the fields.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FilterWrapper);
        mName = ta.getString(R.styleable.FilterWrapper_wrapperName);
        mDataSource = ta.getTextArray(R.styleable.FilterWrapper_wrapperDataSource);
        mExpandDrawableResource = ta.getResourceId(R.styleable.FilterWrapper_wrapperExpandDrawable, R.drawable.ic_expand_small_holo_light);
        mCollapseDrawableResource = ta.getResourceId(R.styleable.FilterWrapper_wrapperCollapseDrawable, R.drawable.ic_collapse_small_holo_light);
        // An id of 0 means the attribute was not set; the matching Animation then stays null.
        int expandAnimationResId = ta.getResourceId(R.styleable.FilterWrapper_wrapperExpandAnimation, 0);
        int collapseAnimationResId = ta.getResourceId(R.styleable.FilterWrapper_wrapperCollapseAnimation, 0);
        mRoom = ta.getDimensionPixelOffset(R.styleable.FilterWrapper_wrapperRoom, 0);
        mItemHorizontalMargin = ta.getDimensionPixelOffset(R.styleable.FilterWrapper_wrapperItemHorizontalMargin, 0);
        mItemVerticalMargin = ta.getDimensionPixelOffset(R.styleable.FilterWrapper_wrapperItemVerticalMargin, 0);
        mColumn = ta.getInt(R.styleable.FilterWrapper_wrapperColumn, DEFAULT_OPTION_ITEMS_NUM);
        // The TypedArray is recycled after all reads and before the animations are loaded, since
        // the loads only need the stored ids.
        ta.recycle();

        if (expandAnimationResId != 0) {
            mExpandAnimation = AnimationUtils.loadAnimation(getContext(), expandAnimationResId);
        }

        if (collapseAnimationResId != 0) {
            mCollapseAnimation = AnimationUtils.loadAnimation(getContext(), collapseAnimationResId);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    //初始化视图，如果未指定，就代入默认值
    private void initViews() {
        int count = getChildCount();
        if (count > 2) {
            Log.w(TAG, "The amount of child view is exceeding.(current amount:" + count + ", max amount:2");
        }

        // With one child the label is child 0; with two, child 1 overwrites it. Example: an icon
        // followed by a TextView makes the TextView the clickable label.
        if (count >= 1) {
            mContentView = getChildAt(0);
        }

        if (count >= 2) {
            mContentView = getChildAt(1);
        }

        // The default label also adds itself to this layout, so it appears only when no child was
        // inflated.
        if (mContentView == null) {
            mContentView = createDefaultContentView();
        }

        // mOptionView is not assigned anywhere before this point, so the default grid is always
        // built here.
        if (mOptionView == null) {
            mOptionView = createDefaultOptionView();
        }

        // The popup must exist before bindListener, because both toggle and the dismiss listener
        // refer to it.
        mPopupWindow = createPopupWindow(mOptionView);

        attachData();
        bindListener();
    }

    //创建默认布局
    private View createDefaultContentView() {
        TextView v = new TextView(getContext());
        v.setGravity(Gravity.CENTER);
        // A color selector, so the setSelected call in switchContentViewAppearance changes the
        // text color while the popup is open.
        v.setTextColor(ContextCompat.getColorStateList(getContext(), R.drawable.selector_filter_wrapper_content));

        if (!TextUtils.isEmpty(mName)) {//如果名称存在
            v.setText(mName);
        }

        // The collapse arrow sits at the right of the text, matching mIsCollapsed starting as
        // true.
        v.setCompoundDrawablesWithIntrinsicBounds(0, 0, mCollapseDrawableResource, 0);
        v.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.general_margin));

        RelativeLayout ly = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ly.addView(v, lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(ly, lp2);

        // The inner TextView is returned, not its RelativeLayout wrapper, so the click listener
        // and setText act on the label itself while the wrapper fills the widget.
        return v;
    }

    //创建默认弹出内容布局
    private View createDefaultOptionView() {
        GridView v = new GridView(getContext());
        v.setGravity(Gravity.CENTER);

        int padding = getResources().getDimensionPixelOffset(R.dimen.general_margin);
        v.setPadding(padding, padding, padding, padding);

        v.setBackgroundColor(Color.WHITE);

        // The column count is applied only when there are choices; with none, the GridView keeps
        // its own default.
        if (mDataSource != null && mDataSource.length != 0) {
            v.setNumColumns(mColumn);
        }

        v.setHorizontalSpacing(mItemHorizontalMargin);
        v.setVerticalSpacing(mItemVerticalMargin);

        return v;
    }

    //通过视图view构建popupwindow
    private PopupWindow createPopupWindow(View innerView) {
        // Focusable with a background drawable, so a touch outside the popup or the back key
        // dismisses it.
        PopupWindow w = new PopupWindow(innerView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        w.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Any dismissal, including one outside this class's control, runs collapse, so the arrow
        // and the flag match the hidden popup.
        w.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                collapse();
            }
        });

        return w;
    }

    /**
     * A new adapter wraps the current array on each call; setDataSource relies on this to refresh
     * the grid, and mSelectedIndex is left as it was.
     */
    private void attachData() {
        if (mOptionView != null && (mOptionView instanceof AdapterView)) {
            AdapterView v = (AdapterView) mOptionView;
            v.setAdapter(new MyAdapter(mDataSource));
        }
    }

    private void bindListener() {
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        if (mOptionView != null && (mOptionView instanceof AdapterView)) {
            final AdapterView v = (AdapterView) mOptionView;
            v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup is open whenever an item can be clicked, so this flips it to
                    // collapsed and posts the dismissal.
                    toggle();

                    CharSequence cs = mDataSource[position];
                    if (mContentView instanceof TextView) {
                        TextView v = (TextView) mContentView;
                        // Position 0 puts the widget's name back on the label, while other
                        // positions show their own text. Example: with choices {A, B, C}, clicking
                        // index 2 shows C and clicking index 0 shows the name. The listener still
                        // receives the item's own text.
                        if (position == 0) {
                            v.setText(mName);
                        } else {
                            v.setText(cs);
                        }
                    }

                    // Must be stored before notifyDataSetChanged, because getView reads it to
                    // decide which item is drawn as selected.
                    mSelectedIndex = position;

                    //通知刷新数据,方便点击事件显示颜色
                    if (v.getAdapter() instanceof BaseAdapter) {
                        ((BaseAdapter) v.getAdapter()).notifyDataSetChanged();
                    }

                    if (mItemSelectedListener != null) {
                        mItemSelectedListener.onItemSelect(position, cs);
                    }
                }
            });
        }
    }

    /**
     * Opening shows the popup at once. Closing posts the dismissal to run after the current event
     * is handled.
     */
    public void toggle() {
        mIsCollapsed = !mIsCollapsed;

        switchContentViewAppearance();

        if (mIsCollapsed) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });
        } else {
            // Recreates the popup if it was cleared, so showing never dereferences null.
            if (mPopupWindow == null) {
                mPopupWindow = createPopupWindow(mOptionView);
            }

            mPopupWindow.showAsDropDown(mContentView, 0, mRoom);
        }
    }

    /**
     * Unlike toggle, this always ends collapsed, so repeated calls from the dismiss listener or
     * from code leave the same state.
     */
    public void collapse() {
        mIsCollapsed = true;

        switchContentViewAppearance();

        post(new Runnable() {
            @Override
            public void run() {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    private void switchContentViewAppearance() {
        // The selected state drives the label's color selector: selected while open, unselected
        // while closed.
        mContentView.setSelected(!mIsCollapsed);

        if (mContentView instanceof TextView) {
            TextView v = (TextView) mContentView;
            // Each arrow is swapped only when its resource id is non-zero; with 0 the previous
            // drawable stays.
            if (mIsCollapsed && mCollapseDrawableResource != 0) {
                v.setCompoundDrawablesWithIntrinsicBounds(0, 0, mCollapseDrawableResource, 0);
            }

            if (!mIsCollapsed && mExpandDrawableResource != 0) {
                v.setCompoundDrawablesWithIntrinsicBounds(0, 0, mExpandDrawableResource, 0);
            }

            v.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.general_margin));
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Indexes the current choices with the stored index, which is 0 until an item is clicked.
     */
    public CharSequence getSelectedText() {
        return mDataSource[mSelectedIndex];
    }

    public void setDataSource(CharSequence[] dataSource) {
        mDataSource = dataSource;
        attachData();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        mItemSelectedListener = l;
    }

    /**
     * Shows the text and the arrow of the current state, without showing or dismissing the popup.
     */
    public void setText(final CharSequence cs) {
        if (mContentView instanceof TextView) {
            TextView v = (TextView) mContentView;
            v.setText(cs);
        }
        switchContentViewAppearance();
    }

    /**
     * Replaces the toggle listener from bindListener on the label, so clicks stop opening the
     * popup unless the given listener calls toggle.
     */
    @Override
    public void setOnClickListener(@android.support.annotation.Nullable OnClickListener l) {
        mContentView.setOnClickListener(l);
    }

    /**
     * Adapter over a fixed array; the grid item's selected look comes from the outer
     * mSelectedIndex.
     */
    private class MyAdapter extends BaseAdapter {

        private CharSequence[] mData;

        public MyAdapter(CharSequence[] data) {
            mData = data;
        }

        @Override
        public int getCount() {
            // A null array shows an empty grid instead of failing.
            return mData == null ? 0 : mData.length;
        }

        @Override
        public Object getItem(int position) {
            return mData == null ? null : mData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh item view is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_filter_wrapper_option, null);
            TextView tv = (TextView) view.findViewById(R.id.option_item_tv);
            tv.setText(mData[position]);
            // The item's selected state marks the current choice; the adapter is refreshed after
            // each click so this is re-evaluated.
            tv.setSelected(position == mSelectedIndex);
            return view;
        }
    }

    /**
     * Receives the clicked position and that entry's text from the choices array.
     */
    public interface OnItemSelectedListener {
        public void onItemSelect(int position, CharSequence text);
    }
}
