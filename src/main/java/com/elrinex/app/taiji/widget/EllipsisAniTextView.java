/*
 * Animates trailing dots after a given text: animateText saves the text and starts a repeating
 * Handler runnable, and each tick adds one dot until three are shown, then puts the saved text
 * back. Attaching to a window restarts the cycle and detaching stops it.
 */
package com.elrinex.app.taiji.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.elrinex.app.zlsdk.widget.base.BaseTextView;

/**
 * <p>每500毫秒在原有文字基础上增加一个省略点，满三个后恢复原文字，循环往复。</p>
 */
public class EllipsisAniTextView extends BaseTextView {

    private static final long ANIMATION_INTERVAL = 500;

    private static final String ELLIPSIS_POINT = ".";

    private CharSequence mOriginalText;

    public EllipsisAniTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Handler mHandler = new Handler();

    private Runnable mEllipsisRunnable = new Runnable() {
        @Override
        public void run() {
            CharSequence currentText = getText();
            // Example: with "Loading" (length 7) the ticks show "Loading.", "Loading..",
            // "Loading...", and at length 10 = 7 + 3 the next tick puts "Loading" back.
            if (currentText.length() == mOriginalText.length() + 3) {
                setText(mOriginalText);
            } else {
                setText(currentText + ELLIPSIS_POINT);
            }
            mHandler.postDelayed(mEllipsisRunnable, ANIMATION_INTERVAL);
        }
    };

    public void animateText(CharSequence cs) {
        mOriginalText = cs;
        setText(cs);
        // Removes any pending tick first, so repeated calls keep a single cycle running instead of
        // stacking runnables.
        mHandler.removeCallbacks(mEllipsisRunnable);
        mHandler.postDelayed(mEllipsisRunnable, ANIMATION_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view shown again, e.g. in a dialog shown once more, starts its animation again.
        if (mOriginalText != null) {
            animateText(mOriginalText);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view, e.g. of a dismissed dialog or a closed screen, stops animating.
        mHandler.removeCallbacks(mEllipsisRunnable);
        super.onDetachedFromWindow();
    }
}
