/*
 * Builds a titled grid of toggle buttons from a string-array attribute, where at most one button
 * is checked at a time. The constructor reads the title, items and column count and adds the
 * title. The buttons are added on the first onMeasure, because their width is derived from the
 * measured width of this view. Callers read and set the checked button by index through
 * getCheckedIndex, setChecked and clear; these see an empty list until that first measure has run.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选筛选列表
 */
public class FilterView extends LinearLayout {

    private static final String BGCOLOR = "#FFFFFF";
    private static final String TEXT_COLOR = "#d5000000";
    private static final int TITLE_FONT_SIZE = 14;
    private static final int BUTTON_FONT_SIZE = 12;

    private static final int BUTTON_HORIZONTAL_MARGIN = 12;
    private static final int BUTTON_VERTICAL_MARGIN = 8;

    private static final int PADDING_LEFT = 16;
    private static final int PADDING_RIGHT = 16;
    private static final int PADDING_TOP = 24;
    private static final int PADDING_BOTTOM = 16;
    private static final int BUTTON_HEIGHT = 36;
    private String title = "产品期限";   // 标题
    private String[] itemValues = null; // 选项数组
    private int column = 3;             // 每行个数
    private FlowLayout buttonLayout = null;
    private Typeface typeface = null;
    /**
     * Filled by createButtonArea in item order, so a list index equals the item's index.
     */
    private List<CheckBox> boxList = new ArrayList<>();
    private int buttonWidth = 0;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(dp2px(PADDING_LEFT), dp2px(PADDING_TOP), dp2px(PADDING_RIGHT), dp2px(PADDING_BOTTOM));
        setBackgroundColor(Color.parseColor(BGCOLOR));
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZLTHJW.TTF");

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FilterView);
        title = a.getString(R.styleable.FilterView_filterTitle);
        // The itemValues attribute must name a string array; resource id 0 makes getStringArray
        // throw.
        int valueId = a.getResourceId(R.styleable.FilterView_itemValues, 0);
        itemValues = getResources().getStringArray(valueId);
        column = a.getInt(R.styleable.FilterView_column, column);
        a.recycle();

        createTitleArea();
    }

    private void createTitleArea() {
        BaseTextView textView = new BaseTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_FONT_SIZE);
        textView.setTextColor(Color.parseColor(TEXT_COLOR));
        textView.setText(title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = 0;
        params.bottomMargin = dp2px(PADDING_BOTTOM);
        addView(textView, params);
    }

    private void createButtonArea() {
        buttonLayout = new FlowLayout(getContext());
        for (int i = 0; i < itemValues.length; i++) {

            CheckBox button = new CheckBox(getContext());
            button.setGravity(Gravity.CENTER);
            button.setTypeface(typeface);
            // A transparent button drawable hides the check mark, leaving the selector background
            // and text colour to show the checked state.
            button.setButtonDrawable(android.R.color.transparent);
            button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_bill_filter));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_FONT_SIZE);
            button.setTextColor(ContextCompat.getColorStateList(getContext(), R.drawable.selector_bill_filter_text_color));
            button.setText(itemValues[i]);
            boxList.add(button);
            FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(getButtonWidth(), dp2px(BUTTON_HEIGHT));
            // Buttons after the first in each row get a left gap, and every row after the first
            // gets a top gap; with 3 columns, index 4 gets both.
            if (i % column != 0) {
                flp.leftMargin = FilterView.this.dp2px(BUTTON_HORIZONTAL_MARGIN);
            }
            if (i >= column) {
                flp.topMargin = FilterView.this.dp2px(BUTTON_VERTICAL_MARGIN);
            }

            buttonLayout.addView(button, flp);

            // 选中一项时取消其他项的选中
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecks every other box. The tapped box toggles itself, so tapping the
                    // checked one leaves none checked.
                    for (int j = 0; j < boxList.size(); j++) {
                        if (boxList.get(j) != v) {
                            boxList.get(j).setChecked(false);
                        }
                    }
                }
            });
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        addView(buttonLayout, params);
    }

    private int getButtonWidth() {
        // Computed once: the width left after the horizontal gaps and side padding, split evenly.
        // E.g. at densityDpi 320 (factor 2), width 720 and 3 columns: (720 - 24*2 - 32 - 32) / 3 =
        // 202 pixels.
        if (buttonWidth == 0) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            buttonWidth = (width - dp2px(BUTTON_HORIZONTAL_MARGIN) * (column - 1) - dp2px(PADDING_LEFT) - dp2px(PADDING_RIGHT)) / column;
        }
        return buttonWidth;
    }

    protected int dp2px(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by densityDpi / 160, so 12 dp is 24 px at 320 dpi.
        return Math.round((displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) * dp);
    }

    public int getCheckedIndex() {
        int index = -1;
        // Returns the first checked box, or -1 when none is checked or the buttons are not built
        // yet.
        for (int i = 0; i < boxList.size(); i++) {
            CheckBox checkBox = boxList.get(i);
            if (checkBox.isChecked()) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setChecked(int index) {
        // -1 unchecks all. Any other index checks that box without unchecking the rest, and must
        // be within the item count.
        if (index == -1) {
            for (int j = 0; j < boxList.size(); j++) {
                boxList.get(j).setChecked(false);
            }
        } else {
            boxList.get(index).setChecked(true);
        }
    }

    public void clear() {
        for (int j = 0; j < boxList.size(); j++) {
            boxList.get(j).setChecked(false);
        }
    }

    boolean hasViewCreated = false;
    int width = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once, so later measure passes do not rebuild the buttons. width is stored first
        // because getButtonWidth reads it.
        if (!hasViewCreated) {
            hasViewCreated = true;
            width = getMeasuredWidth();
            createButtonArea();
        }
    }
}
