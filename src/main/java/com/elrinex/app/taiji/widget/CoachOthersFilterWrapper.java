/*
 * A text button that opens a full-width dropdown popup holding three grids of options, for gender,
 * age and language, each filled from a string array. Tapping a grid item stores its position as
 * that grid's selected index and redraws the grid, so the adapter highlights the new pick. The OK
 * button collapses the popup. If a listener is set, it also writes the three picked texts, joined
 * by commas, into the button and then calls confirm. The collapsed flag, the arrow icon and the
 * three indices are shared by the click handlers, the adapter, the confirm step and the getters.
 * The popup is created on first expand and reused after that.
 */
package com.elrinex.app.taiji.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.app.taiji.R;

/**
 * <p>筛选排序项容器，将排序筛选按钮和下拉的弹窗组合起来。主要是对外暴露一个合并的确认事件。</p>
 */
public class CoachOthersFilterWrapper extends TextView {

    private PopupWindow mPopupWindow;

    private View mPopupContentView;

    private GridView mLangView;

    private GridView mGenderView;

    private GridView mAgeView;

    /**
     * Starts true to match the down arrow set in the constructor.
     */
    private boolean mIsCollapsed = true;

    private OnConfirmListener mListener;

    private CharSequence[] mGenderDataSource;

    private CharSequence[] mAgeDataSource;

    private CharSequence[] mLangDataSource;

    /**
     * The indices start at 0, so the first entry of each array counts as selected before any tap.
     * The confirm text and getSelectedTexts rely on this.
     */
    private int mGenderSelectedIndex;

    private int mAgeSelectedIndex;

    private int mLangSelectedIndex;

    /**
     * One listener serves all three grids and tells them apart by comparing the parent with each
     * grid field.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mGenderView) {
                mGenderSelectedIndex = position;
            } else if (parent == mAgeView) {
                mAgeSelectedIndex = position;
            } else if (parent == mLangView) {
                mLangSelectedIndex = position;
            }
            ((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
        }
    };

    public CoachOthersFilterWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated once with no parent; the same content view is handed to the popup and reused
        // for every opening.
        mPopupContentView = LayoutInflater.from(context).inflate(R.layout.widget_coach_others_filter, null);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        mGenderView = (GridView) mPopupContentView.findViewById(R.id.gender_gv);
        mAgeView = (GridView) mPopupContentView.findViewById(R.id.age_gv);
        mLangView = (GridView) mPopupContentView.findViewById(R.id.lang_gv);
        // Each array needs at least one entry, because index 0 is read on confirm and in
        // getSelectedTexts even before any tap.
        mGenderDataSource = getResources().getStringArray(R.array.gender);
        mGenderView.setAdapter(new MyAdapter(mGenderDataSource));
        mAgeDataSource = getResources().getStringArray(R.array.age);
        mAgeView.setAdapter(new MyAdapter(mAgeDataSource));
        mLangDataSource = getResources().getStringArray(R.array.lang);
        mLangView.setAdapter(new MyAdapter(mLangDataSource));
        mGenderView.setOnItemClickListener(mOnItemClickListener);
        mAgeView.setOnItemClickListener(mOnItemClickListener);
        mLangView.setOnItemClickListener(mOnItemClickListener);
        mPopupContentView.findViewById(R.id.ok_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
                if (mListener != null) {
                    // 先显示收起动画，再回调筛选排序项。
                    setText(String.valueOf(mGenderDataSource[mGenderSelectedIndex]) + "," + String.valueOf(mAgeDataSource[mAgeSelectedIndex]) + "," + String.valueOf(mLangDataSource[mLangSelectedIndex]));
                    mListener.confirm();
                }
            }
        });
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
        setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.general_margin));
    }

    private PopupWindow createPopupWindow(View popupView) {
        // Passing true makes the popup focusable, so it takes key and touch input while it is
        // shown.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background lets the focusable popup close on an outside touch or the back key.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing by an outside touch or by back goes through collapse, so the flag and
                // the arrow go back to the collapsed look. The second dismiss that collapse posts
                // finds the popup no longer showing.
                collapse();
            }
        });
        return mPopupWindow;
    }

    private void toggle() {
        // Every click flips the state, so the button alternates between opening and closing the
        // popup.
        mIsCollapsed = !mIsCollapsed;
        switchContentViewAppearance();
        if (mIsCollapsed) {
            // The dismiss is posted so it runs after this click handler returns, once the
            // appearance change has been applied.
            post(new Runnable() {
                @Override
                public void run() {
                    if (null != mPopupWindow) {
                        mPopupWindow.dismiss();
                    }
                }
            });
        } else {
            if (null == mPopupWindow) {
                mPopupWindow = createPopupWindow(mPopupContentView);
            }
            // Shows the popup below this view, shifted down by activity_vertical_margin.
            mPopupWindow.showAsDropDown(this, 0, getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin));
        }
    }

    /**
     * 自动收起此筛选排序视图。
     */
    public void collapse() {
        mIsCollapsed = true;
        switchContentViewAppearance();
        post(new Runnable() {
            @Override
            public void run() {
                if (null != mPopupWindow) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 获取三个选项当前的已选项
     * @return 分别对应(由0起始)
     */
    public int[] getSelectedIndex() {
        // Returns a new array on each call, ordered gender, age, language.
        return new int[] {mGenderSelectedIndex, mAgeSelectedIndex, mLangSelectedIndex};
    }

    /**
     * 获取三个子筛选项的已选项的值
     * @return 分别对应
     */
    public CharSequence[] getSelectedTexts() {
        // Each entry is read from its array at the stored index, in the same order as
        // getSelectedIndex.
        return new CharSequence[] {mGenderDataSource[mGenderSelectedIndex], mAgeDataSource[mAgeSelectedIndex], mLangDataSource[mLangSelectedIndex]};
    }

    private void switchContentViewAppearance() {
        // The selected state follows the expanded state, so a state-based background can mark the
        // open button.
        setSelected(!mIsCollapsed);
        if (mIsCollapsed) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
        }
        if (!mIsCollapsed) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up, 0);
        }
        // The padding is set again after each icon swap, so the gap to the text stays
        // general_margin.
        setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.general_margin));
    }

    /**
     * 设置筛选排序确认后所选项改变的监听器。
     */
    public void setOnConfirmListener(OnConfirmListener l) {
        mListener = l;
    }

    public interface OnConfirmListener {
        void confirm();
    }

    /**
     * Non-static inner class, so getView can read the outer class's three selected indices.
     */
    private class MyAdapter extends BaseAdapter {

        private CharSequence[] mData;

        public MyAdapter(CharSequence[] dataSource) {
            mData = dataSource;
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, which is also the value the click listener stores as
            // the index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_filter_wrapper_option, null);
            TextView tv = (TextView) view.findViewById(R.id.option_item_tv);
            tv.setText(mData[position]);
            // The parent grid decides which stored index is compared, so only that grid's picked
            // position shows as selected.
            if (parent == mGenderView) {
                tv.setSelected(mGenderSelectedIndex == position);
            } else if (parent == mAgeView){
                tv.setSelected(mAgeSelectedIndex == position);
            } else if (parent == mLangView) {
                tv.setSelected(mLangSelectedIndex == position);
            }
            return view;
        }
    }
}
