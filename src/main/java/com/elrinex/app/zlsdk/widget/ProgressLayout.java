/*
 * Wraps an indeterminate progress spinner, centred in a full-size container, inside a LinearLayout
 * that may also hold views from its layout XML. The constructor builds the container first and
 * then reads showProgressbar to pick its starting visibility, so the container is added before any
 * child inflated from XML. setProgressBarVisible later switches it: showing is instant, while
 * hiding is an alpha fade whose end listener applies GONE.
 */
package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elrinex.app.zlsdk.R;

public class ProgressLayout extends LinearLayout {
    /**
     * Length in milliseconds of the fade run by setProgressBarVisible(false).
     */
    private static final long DISMISS_ANIMATION_DURATION = 800;

    private ProgressBar mProgressBar;
    private RelativeLayout mProgressBarLayout;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Every instance takes the same fixed id, so a lookup by R.id.progress_layout finds this
        // view.
        setId(R.id.progress_layout);
        createProgressView();

        // Default when the attribute is absent: the spinner starts hidden (GONE) unless the XML
        // sets showProgressbar to true.
        boolean isShowProgressBar = false;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressLayout);
        isShowProgressBar = typedArray.getBoolean(R.styleable.ProgressLayout_showProgressbar, isShowProgressBar);
        typedArray.recycle();
        mProgressBarLayout.setVisibility(isShowProgressBar ? View.VISIBLE : View.GONE);
    }

    private void createProgressView() {
        // The container fills this layout in both directions, and its CENTER gravity keeps the
        // wrap-content spinner in the middle.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mProgressBarLayout = new RelativeLayout(getContext());
        addView(mProgressBarLayout, layoutParams);

        mProgressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mProgressBar.setIndeterminate(true);
        mProgressBarLayout.setGravity(Gravity.CENTER);
        mProgressBarLayout.addView(mProgressBar, lp);
    }

    /**
     * Shows the container at once, ending a fade-out still under way. Hiding fades it out over
     * 800 ms and applies GONE when the fade ends.
     */
    public void setProgressBarVisible(final boolean isVisible) {
        // A hidden container is not drawn, so a fade on it would never run nor end.
        if (isVisible) {
            mProgressBarLayout.clearAnimation();
            mProgressBarLayout.setVisibility(View.VISIBLE);
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(DISMISS_ANIMATION_DURATION);
        mProgressBarLayout.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reached only on the hide path, where isVisible is false, so this applies GONE
                // once the fade has finished.
                mProgressBarLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
