/*
 * A horizontal row of square star images that the user can select. Star count and whether stars
 * react to clicks come from XML attributes. The stars are built only after the first layout pass,
 * because their size is the view's height. After that, setStarNum rebuilds the row. Clicking a
 * star in editable mode selects that star and every star before it.
 */
package com.elrinex.app.taiji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrinex.app.taiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:一排可选中的星星
 */
public class StarView extends LinearLayout {

    /**
     * Star views in left-to-right order; a view's index here is its star position, used by the
     * click handler and by selection.
     */
    private List<View> mBoxList = new ArrayList<>();

    /**
     * mSize is the star edge in pixels, taken from the height at first layout; mNum is how many
     * leading stars are selected when the row is built.
     */
    private int mEmptyStarDrawable, mFullStarDrawable, mSize, mTotalStarCount, mNum;
    private boolean mEditable;

    public StarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StarView);
        // With the default of 0 no stars are created.
        mTotalStarCount = array.getInt(R.styleable.StarView_starCount, 0);
        mFullStarDrawable = array.getResourceId(R.styleable.StarView_fullStarDrawable, 0);
        mEmptyStarDrawable = array.getResourceId(R.styleable.StarView_emptyStarDrawable, 0);
        mEditable = array.getBoolean(R.styleable.StarView_starEditable, false);

        array.recycle();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this build run once; later layout passes do
                // not rebuild the row.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Height must be known before building, since each star is mSize by mSize.
                mSize = getHeight();

                createChildView();
            }
        });
    }

    private void createChildView() {
        // Views and list are cleared together so a rebuild does not double the stars or shift
        // indexes.
        removeAllViews();
        mBoxList.clear();

        int spacing = getResources().getDimensionPixelSize(R.dimen.general_margin);
        for (int i = 0; i < mTotalStarCount; ++i) {
            LayoutParams lp = new LayoutParams(mSize, mSize);
            ImageView v = new ImageView(getContext());
            v.setImageResource(R.drawable.selector_star_check_box);
            // Spacing goes only between stars: for three stars the left margins are 0, spacing,
            // spacing.
            if (i != 0) {
                lp.leftMargin = spacing;
            }
            addView(v, lp);
            if(mEditable) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, clicking index 2 of five stars selects 0 to 2 and clears 3
                        // and 4. Clicking an already selected star keeps it selected rather than
                        // toggling it.
                        int index = mBoxList.indexOf(v);
                        Log.i("=============", "" + index);
                        for (int i = 0; i < mBoxList.size(); i++) {
                            if (i <= index)
                                mBoxList.get(i).setSelected(true);
                            else
                                mBoxList.get(i).setSelected(false);
                        }
                    }
                });
            } else {
                // Read-only stars are disabled and unfocusable, so they take no input.
                v.setEnabled(false);
                v.setFocusable(false);
            }

            mBoxList.add(v);

            // With mNum 2 and five stars, the first two are selected; a value above the count
            // selects all, and zero or less selects none.
            if (i < mNum)
                v.setSelected(true);
            else
                v.setSelected(false);
        }
    }

    public void setStarNum(final int num) {
        // Before the first layout the list is empty, so the value is only stored and applied when
        // the layout listener builds the row.
        this.mNum = num;
        // After the first layout the stars exist already, so they are built again for the new count.
        if (!mBoxList.isEmpty()) {
            createChildView();
        }
    }

    /**
     * Clicks and setStarNum always select a leading run of stars, so this is the run's length; it
     * is 0 before the row exists.
     */
    public int getSelectedStarCount() {
        int n = 0;
        for (View v : mBoxList) {
            if (v.isSelected())
                n++;
        }
        return n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
