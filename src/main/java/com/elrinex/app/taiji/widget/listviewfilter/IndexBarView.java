/*
 * Draws one letter per section, evenly spaced down the view's height, taking each letter from
 * listItems at the indexes held in listSectionPos. A touch-down or a move maps the finger's y to a
 * row. It then calls filterList on the list given to setData, passing the y, that section's row
 * index and its letter. Until setData has run with a non-empty section list, nothing is drawn and
 * touches are not consumed.
 */
package com.elrinex.app.taiji.widget.listviewfilter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elrinex.app.taiji.R;

import java.util.ArrayList;

/**
 * Vertical bar of the section letters; touching a letter makes the list scroll to its section.
 */
public class IndexBarView extends View {

    private IIndexBarFilter mFilter;
    private ArrayList<String> mListItems;
    private ArrayList<Integer> mListSectionPos;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(context.getResources().getColor(R.color.gray));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp is converted to pixels so the letters follow the user's font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * The lists are the ones the list's adapter shows; the bar redraws whenever that adapter
     * changes, so setData must come after the list's setAdapter.
     */
    public void setData(PinnedHeaderListView listView, ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
        mFilter = listView;
        mListItems = listItems;
        mListSectionPos = listSectionPos;
        // With no adapter yet, no observer is registered and the bar will not redraw on data
        // changes.
        if (listView.getAdapter() != null) {
            listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mListSectionPos == null ? 0 : mListSectionPos.size();
        if (count == 0) {
            return;
        }
        // Each section gets an equal slice of the height. For example, a height of 260 and 26
        // sections give 10 pixels per slice.
        float rowHeight = (float) getHeight() / count;
        float x = getWidth() / 2f;
        for (int i = 0; i < count; i++) {
            // ascent is negative, so this puts each letter's baseline so the glyph is centred
            // vertically in its slice.
            float y = rowHeight * i + (rowHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(mListItems.get(mListSectionPos.get(i)), x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = mListSectionPos == null ? 0 : mListSectionPos.size();
        if (count == 0 || mFilter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Uses the same slicing as onDraw. For example, y 135 with height 260 and 26
                // sections gives 13.5, which truncates to 13.
                int index = (int) (event.getY() / getHeight() * count);
                // Clamps drags that go past the bar: y below 0 gives 0, and y equal to the height
                // would give 26 and becomes 25.
                index = Math.max(0, Math.min(count - 1, index));
                int sectionPos = mListSectionPos.get(index);
                mFilter.filterList(event.getY(), sectionPos, mListItems.get(sectionPos));
                return true;
        }
        // Other actions, such as up, are consumed too, so the whole gesture stays with the bar.
        return true;
    }
}
