/*
 * Builds a one-row form field from XML attributes: a title text on the left, a content component
 * in the middle chosen by the category and inputType attributes, and an optional unit text pinned
 * to the right. The constructor reads every attribute into fields first, then createView builds
 * the three children from those fields, so the fields must be set before it runs. Later calls such
 * as getText, setText, check, saveData and restoreData forward to the one content component held
 * in mContentView. check also passes that component the title and options whose notEmpty flag
 * comes from the attribute.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.widget.base.BaseEditText;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

/**
 * 此类主要是作为一个容器，将显示相关的内容进行封装。
 * 展示时，这些内容垂直居中：
 *             左边 ： Text
 *             中间 ： content
 *             右边 ： 单位文本
 */
public class LabelView extends RelativeLayout implements Restorable {

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
        title = typedArray.getString(R.styleable.LabelView_labelText);
        unitText = typedArray.getString(R.styleable.LabelView_unitText);
        hint = typedArray.getString(R.styleable.LabelView_hint);
        // The category defaults to Input, whose value is 0, so a use in XML without the attribute
        // gets a text input.
        categoryValue = typedArray.getInt(R.styleable.LabelView_category, Category.Input.getValue());
        // inputType 0 is not matched in createContentView's inner switch, so it keeps the plain
        // input; the field comment lists what 1 to 7 mean.
        inputType = typedArray.getInt(R.styleable.LabelView_inputType, 0);
        editable = typedArray.getBoolean(R.styleable.LabelView_editable, true);
        itemValuesResource = typedArray.getResourceId(R.styleable.LabelView_itemValues, 0);
        notEmpty = typedArray.getBoolean(R.styleable.LabelView_notEmpty, false);
        maxLength = typedArray.getInt(R.styleable.LabelView_maxLength, 0);
        titleWidth = typedArray.getDimension(R.styleable.LabelView_titleWidth, 0);
        paddingTB = typedArray.getDimensionPixelOffset(R.styleable.LabelView_paddingTB, 0);

        typedArray.recycle();

        createView();

        // check forwards these options to the content component, so its notEmpty flag follows the
        // attribute.
        mCheckOptions.notEmpty = notEmpty;
    }

    private void createView() {
        setGravity(Gravity.CENTER_VERTICAL);
        // 1. left: label
        View titleView = createTitleView();
        // 2. center: content
        View contentView = createContentView();
        // 3. right: unit text
        View unitView = createUnitView();

        // The title and content sit in a horizontal LinearLayout that spans the full width; the
        // unit view is a separate RelativeLayout child added later, so it is drawn over the right
        // end of this row rather than taking space in it.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (titleWidth != 0) {
            // getDimension gives pixels as a float and the cast truncates, e.g. 120.7 becomes 120;
            // a value of 0 leaves the title at wrap_content.
            titleParams.width = (int) titleWidth;
        }
        int horizontalMargin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        // A paddingTB of 0 is treated as unset and the resource default is used, so an explicit 0
        // in XML cannot be kept.
        if (paddingTB == 0) {
            paddingTB = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        }
        // Vertical spacing comes from the title's top and bottom margins, which sets the row
        // height when the title is the tallest child; the right margin separates title from
        // content.
        titleParams.setMargins(0, paddingTB, horizontalMargin, paddingTB);
        linearLayout.addView(titleView, titleParams);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(contentView, contentParams);

        RelativeLayout.LayoutParams linearParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.addRule(ALIGN_PARENT_LEFT, TRUE);

        addView(linearLayout, linearParams);

        // No unit view is created when unitText is empty.
        if (unitView != null) {
            RelativeLayout.LayoutParams unitViewParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            unitViewParams.addRule(CENTER_VERTICAL, TRUE);
            unitViewParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
            addView(unitView, unitViewParams);
        }
    }
    /**
     * 创建左侧标签
     */
    private View createTitleView() {
        BaseTextView baseTextView = new BaseTextView(getContext());
        baseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_content));
        baseTextView.setText(title);
        baseTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        return baseTextView;
    }

    /**
     * 创建一个控件（输入框、地址/日期选择或者下拉列表）
     */
    private View createContentView() {
        // categoryValue picks the component: 0 text input, 1 address chooser, 2 date chooser, 3
        // dropdown; any other value leaves mContentView null and nothing is returned.
        switch (categoryValue) {
            case 0:  // input
                if (notEmpty) {
                    // The title, or the hint when there is no title, is handed over as the field
                    // name used in the empty-value error.
                    mContentView = new NotEmptyEditText(getContext(), title!=null?title:hint);
                } else {
                    mContentView = new LabelEditText(getContext(), title!=null?title:hint);
                }

                // Types 1-4, 6 and 7 replace the editor just built, so for them notEmpty and the
                // title-based name have no effect; type 5 keeps it and only switches its keyboard
                // to decimal numbers.
                switch (inputType) {
                    case 1:
                        mContentView = new PhoneEditText(getContext());
                        break;
                    case 2:
                        mContentView = new PasswordEditText(getContext(), title);
                        break;
                    case 3:
                        mContentView = new InviteCodeEditText(getContext());
                        break;
                    case 4:
                        mContentView = new VerifyCodeEditText(getContext());
                        break;
                    case 5:
                        TextView label = mContentView.displayLabel();
                        if (label != null) {
                            label.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        }
                        break;
                    case 6:
                        mContentView = new MailEditText(getContext());
                        break;
                    case 7:
                        mContentView = new UserNameEditText(getContext());
                        break;
                }
                break;
            case 1:
                mContentView = new ChooseAddressView(getContext());
                break;
            case 2:
                mContentView = new ChooseDateView(getContext(), notEmpty, title);
                break;
            case 3:
                DropdownView dropdownView = new DropdownView(getContext());
                if (itemValuesResource != 0) {
                    // itemValuesResource must name a string-array resource; 0 means the attribute
                    // was absent and the dropdown gets no items.
                    String[] itemValues = getResources().getStringArray(itemValuesResource);
                    dropdownView.setItemValues(itemValues);
                }
                mContentView = dropdownView;
                break;
            default:
                break;
        }

        if (mContentView != null) {
            TextView textView = mContentView.displayLabel();
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_content));
                // A null or empty hint is set as an empty string.
                textView.setHint(TextUtils.isEmpty(hint) ? "" : hint);
            }
            // Editability and the length filter are applied here, after the component is chosen,
            // for every category.
            mContentView.setEditable(editable);
            setMaxLength();

            if (mContentView instanceof View) {
                View realView = (View) mContentView;
                // Copies this layout's own tag onto the content view, as it stands when the
                // constructor runs.
                realView.setTag(getTag());
                return realView;
            }
        }

        // Reached when no component was made or it is not a View.
        return null;
    }

    /**
     * 创建右侧文本
     */
    private View createUnitView() {
        BaseTextView baseTextView = null;
        if (!TextUtils.isEmpty(unitText)) {
            baseTextView = new BaseTextView(getContext());
            baseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_content));
            baseTextView.setText(unitText);
            baseTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            baseTextView.setGravity(Gravity.CENTER_VERTICAL);
        }
        return baseTextView;
    }

    public enum Category {
        Input(0), ChooseAddress(1);
        int value;
        Category(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public ITextComponent getContentView() {
        return mContentView;
    }

    public TextView getTextView() {
        TextView textView = null;
        if (mContentView != null) {
            textView = mContentView.displayLabel();
        }
        return textView;
    }

    public CharSequence getText() {
        TextView label = getTextView();
        return label == null ? null : label.getText();
    }

    /**
     * Gives the dropdown's selection; every other component returns 0.
     */
    public int getSelectIndex() {
        return (mContentView instanceof DropdownView) ? ((DropdownView) mContentView).getSelection() : 0;
    }

    public void setText(CharSequence charSequence) {
        mContentView.setText(charSequence);
    }

    public void setEditable(boolean editable) {
        if (mContentView != null) {
            mContentView.setEditable(editable);
        }
    }

    /**
     * Components that don't implement Checkable always pass; title may be null.
     */
    public boolean check() {
        boolean result = true;
        if (mContentView instanceof Checkable) {
            result = ((Checkable) mContentView).check(title, mCheckOptions);
        }
        return result;
    }

    public void saveInputValue() {
        if (mContentView instanceof BaseEditText) {
            ((BaseEditText) mContentView).saveValue();
        }
    }

    public void setMaxLength() {
        // A maxLength of 0 means no limit. setFilters replaces all filters on the editor, so a
        // nonzero value overrides a length filter the component set itself, such as a phone
        // field's 11.
        if (mContentView instanceof BaseEditText && maxLength != 0) {
            ((BaseEditText) mContentView).setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /**
     * Forwarded only when the content component implements Restorable; otherwise nothing is saved.
     */
    @Override
    public void saveData() {
        if (mContentView instanceof Restorable) {
            ((Restorable) mContentView).saveData();
        }
    }

    @Override
    public void restoreData() {
        if (mContentView instanceof Restorable) {
            ((Restorable) mContentView).restoreData();
        }
    }

    private String title;         // 标题
    private int inputType;        //0:普通输入,1:手机号,2:密码,3:邀请码,4:验证码,5:数字,6:邮箱,7:用户名
    private String unitText;      // 右侧文本
    private String hint;          // 输入框提示语
    private int categoryValue;    // 内容类型
    private boolean editable;     // 是否可编辑
    private int itemValuesResource;     // 下拉弹窗选项
    /**
     * Picks the editor that rejects empty input, and sets the options' notEmpty flag used by
     * check.
     */
    private boolean notEmpty;
    private int maxLength;       //最大长度限制
    private float titleWidth;    //标题宽度
    private int paddingTB;       //上下间距

    /**
     * Handed to the content component on each check call.
     */
    private Checkable.Options mCheckOptions = new Checkable.Options();
    private ITextComponent mContentView;
}
