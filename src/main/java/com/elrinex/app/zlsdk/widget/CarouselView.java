/*
 * Shows a horizontally paged set of remote images, each sized from the screen width, with a row of
 * dots over the bottom edge that marks and selects the current page. setImageUrl builds one page
 * view and one dot per URL, loads each URL into its page's SimpleDraweeView and tells the inner
 * adapter, which hands the prebuilt views to the ViewPager by position. Page changes flow through
 * onPageSelected, which animates the dots and, while looping is on, reposts mSwitchTask so
 * auto-advance keeps running until stop(). The placeholder is read when pages are built, so
 * setDefaultImage must come before setImageUrl to take effect.
 */
package com.elrinex.app.zlsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.zlsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Image carousel backed by a ViewPager, with a row of dot indicators at the bottom.
 */
public class CarouselView extends RelativeLayout implements android.os.Handler.Callback {

    /**
     * Delay in milliseconds between automatic page advances, used both by loop() for the first
     * switch and by onPageSelected for each later one.
     */
    private static final int SWITCH_INTERVAL = 5000;
    /**
     * Fallback for the viewRatio attribute; with a 1080 px wide screen the pager is 1080 * 0.75 =
     * 810 px tall.
     */
    private static final float DEFAULT_VIEW_RATIO = 0.75f;
    /**
     * Pixel gap to the left of each dot, and to the right of the last one; also the resting dot
     * size.
     */
    private static final int INDICATOR_HORIZONTAL = 10;
    private static final int INDICATOR_SIZE_DEFAULT = INDICATOR_HORIZONTAL;
    /**
     * Twice the dot size, 20 px: the height of the dot row and its gap from the bottom edge,
     * leaving room for a dot scaled 1.5x to 15 px.
     */
    private static final int INDICATOR_SIZE_ACTIVE = (INDICATOR_SIZE_DEFAULT << 1);

    private ViewPager viewPager = null;
    private int defaultImageResourceId = 0;
    private List<View> itemViewList = new ArrayList<>();            //默认只是布局含SimpleDraweeView, 自定义则全部都包含
    /**
     * Index i here receives urlList.get(i) in loadImage, and the list size bounds the wrap-around
     * in mSwitchTask.
     */
    private List<SimpleDraweeView> imageViewList = new ArrayList<>();      //含有UrlImage的View
    private LinearLayout indicatorLayout = null;
    private OnCarouselItemClickListener onItemListener;


    private Timer timer = null;
    private boolean isLooping;      //是否自动滚动, 默认不滚动

    private int itemLayout;

    //height == screen width * viewRatio;
    private float viewRatio;

    /**
     * Reads itemLayout (0 means each page is a bare SimpleDraweeView) and viewRatio, then adds the
     * pager with a height fixed now from the screen width; the context must be an Activity because
     * getContentHeight casts it.
     */
    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CarouselView);
        itemLayout = array.getResourceId(R.styleable.CarouselView_itemLayout, 0);
        viewRatio = array.getFloat(R.styleable.CarouselView_viewRatio, DEFAULT_VIEW_RATIO);
        array.recycle();

        viewPager = new ViewPager(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getContentHeight());
        addView(viewPager, params);

        // The adapter draws its pages from itemViewList, so it shows nothing until setImageUrl
        // fills that list.
        CarouselAdapter adapter = new CarouselAdapter(viewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("CarouselView", "onPageSelected");
                // Moves the highlight from the previously selected dot to this one.
                switchIndicator(position);
                // This keeps the auto-scroll chain going: mSwitchTask changes the page, which
                // lands here and queues the next switch. loop() only queues the first one. A page
                // the user chose drops the pending switch, so one chain runs.
                if (isLooping) {
                    removeCallbacks(mSwitchTask);
                    postDelayed(mSwitchTask, SWITCH_INTERVAL);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        timer = new Timer();
    }

    /**
     * urlList must not be null. Its size sets the number of pages and dots, and page i shows
     * urlList.get(i). A later call replaces the pages and dots of the earlier one.
     */
    public void setImageUrl(List<String> urlList) {
        if (urlList != null && urlList.isEmpty()) {
        }
        // Clearing both lists before building keeps page i, image view i and URL i in step; the
        // old dot row is removed so only the new one is shown.
        imageViewList.clear();
        itemViewList.clear();
        removeView(indicatorLayout);
        if (itemLayout != 0) {
            // A custom layout must contain a SimpleDraweeView with id android.R.id.icon, or this
            // throws IllegalArgumentException.
            createItemLayout(urlList.size());
        } else {
            createDefaultItemLayout(urlList.size());
        }

        createIndicatorLayout(urlList.size());
        // Must follow creation of the views because loadImage walks imageViewList by index.
        loadImage(urlList);
        // Makes the ViewPager re-read getCount and rebuild its pages from the new itemViewList.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Inflates one copy of itemLayout per page, keeping the whole view for paging and its image
     * view for loading.
     */
    private void createItemLayout(int dataSize) {
        for (int i = 0; i < dataSize; i++) {
            View item = LayoutInflater.from(getContext()).inflate(itemLayout, null);
            SimpleDraweeView imageView = (SimpleDraweeView) item.findViewById(android.R.id.icon);
            if (imageView == null) {
                throw new IllegalArgumentException("Make sure the custom view has a SimpleDraweeView with id of android.R.id.icon");
            }
            imageView.setAspectRatio(viewRatio);
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            // A resource set through setDefaultImage wins; 0 means none was set, so the library
            // banner placeholder is used. Only views built after that call get it.
            if (defaultImageResourceId != 0) {
                hierarchy.setPlaceholderImage(defaultImageResourceId);
            } else {
                hierarchy.setPlaceholderImage(R.mipmap.ic_banner_default);
            }
            // FIT_XY stretches the image to fill the view, ignoring its own proportions.
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

            imageViewList.add(imageView);
            itemViewList.add(item);
        }
    }

    /**
     * Builds pages where the image view is itself the page, so the same object goes into both
     * lists.
     */
    private void createDefaultItemLayout(int dataSize) {
        for (int i = 0; i < dataSize; i++) {
            SimpleDraweeView imageItem = new SimpleDraweeView(getContext());
            imageItem.setAspectRatio(viewRatio);
            GenericDraweeHierarchy hierarchy = imageItem.getHierarchy();
            if (defaultImageResourceId != 0) {
                hierarchy.setPlaceholderImage(defaultImageResourceId);
            } else {
                hierarchy.setPlaceholderImage(R.mipmap.ic_banner_default);
            }
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

            imageViewList.add(imageItem);
            itemViewList.add(imageItem);
        }
    }

    /**
     * Relies on urlList having at least as many entries as imageViewList, which holds because both
     * lists were sized from urlList.
     */
    private void loadImage(List<String> urlList) {
        for (int i = 0; i < imageViewList.size(); i++) {
            imageViewList.get(i).setImageURI(Uri.parse(urlList.get(i)));
        }
    }

    /**
     * Builds one dot per page in a horizontal row pinned to the bottom center; the first dot
     * starts highlighted to match page 0.
     */
    private void createIndicatorLayout(int size) {
        indicatorLayout = new LinearLayout(getContext());
        for (int i = 0; i < size; i++) {
            View indicator = View.inflate(getContext(), R.layout.carousel_indicator_dot, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(INDICATOR_SIZE_DEFAULT, INDICATOR_SIZE_DEFAULT);
            lp.gravity = Gravity.CENTER_VERTICAL;

            if (i == 0) {
                indicatorAppear(indicator);
            }
            if (i == size - 1) {
                // Only the last dot gets a right margin, so 3 dots make a row of 3 * 10 + 3 * 10 +
                // 10 = 70 px.
                lp.rightMargin = INDICATOR_HORIZONTAL;
            }

            lp.leftMargin = INDICATOR_HORIZONTAL;
            indicatorLayout.addView(indicator, lp);
            indicator.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a dot jumps to its page, which fires onPageSelected and moves the
                    // highlight.
                    viewPager.setCurrentItem(getIndicatorPosition(v));
                }
            });
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, INDICATOR_SIZE_ACTIVE);
        params.addRule(CENTER_HORIZONTAL, TRUE);
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params.bottomMargin = INDICATOR_SIZE_ACTIVE;
        addView(indicatorLayout, params);
    }

    /**
     * Finds the dot by identity in the row; a view not in the row maps to page 0.
     */
    private int getIndicatorPosition(View dot) {
        for (int i = 0, dotCount = indicatorLayout.getChildCount(); i < dotCount; i++) {
            View childView = indicatorLayout.getChildAt(i);
            if (dot == childView) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Index of the dot last highlighted, so switchIndicator knows which one to shrink back.
     */
    private int preIndicatorPosition = 0;
    /**
     * Highlights the dot at activePosition and, when the position changed, plays the shrink on the
     * previous dot; going from page 0 to 2 grows dot 2 and shrinks dot 0. Selecting the same page
     * again only replays the grow.
     */
    private void switchIndicator(int activePosition) {
        // Before any setImageUrl there is no dot row, but the position is still recorded below.
        if (indicatorLayout != null) {
            for (int i = 0, dotCount = indicatorLayout.getChildCount(); i < dotCount; i++) {
                View childView = indicatorLayout.getChildAt(i);
                if (i == activePosition) {
                    indicatorAppear(childView);
                } else {
                    if (activePosition != preIndicatorPosition) {
                        indicatorDisappear(indicatorLayout.getChildAt(preIndicatorPosition));
                    }
                }
            }
        }
        preIndicatorPosition = activePosition;
    }

    /**
     * Milliseconds for both the color cross-fade and the scale change of a dot.
     */
    private static final int INDICATOR_ANIMATION_DURATION = 820;
    /**
     * Cross-fades the dot from the normal to the focused drawable while scaling it from 1x to 1.5x
     * around its center; fill-after keeps it enlarged once done.
     */
    private void indicatorAppear(View indicator) {
        Drawable[] drawables = new Drawable[]{
                ContextCompat.getDrawable(getContext(), R.drawable.carousel_indicator_dot_normal),
                ContextCompat.getDrawable(getContext(), R.drawable.carousel_indicator_dot_focused)
        };
        TransitionDrawable trans = new TransitionDrawable(drawables);
        indicator.setBackground(trans);
        trans.setCrossFadeEnabled(true);
        trans.startTransition(INDICATOR_ANIMATION_DURATION);

        ScaleAnimation anim = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(INDICATOR_ANIMATION_DURATION);
        anim.setInterpolator(new AccelerateInterpolator(1));
        anim.setFillAfter(true);

        indicator.startAnimation(anim);
    }

    /**
     * Reverse of indicatorAppear: focused back to normal and 1.5x back to 1x, ending at rest size.
     */
    private void indicatorDisappear(View indicator) {
        Drawable[] drawables = new Drawable[]{
                ContextCompat.getDrawable(getContext(), R.drawable.carousel_indicator_dot_focused),
                ContextCompat.getDrawable(getContext(), R.drawable.carousel_indicator_dot_normal)
        };
        TransitionDrawable trans = new TransitionDrawable(drawables);
        trans.setCrossFadeEnabled(true);
        indicator.setBackground(trans);
        trans.startTransition(INDICATOR_ANIMATION_DURATION);

        ScaleAnimation anim = new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(INDICATOR_ANIMATION_DURATION);
        anim.setInterpolator(new AccelerateInterpolator(1));
        anim.setFillAfter(true);

        indicator.startAnimation(anim);
    }

    /**
     * Serves the views built in setImageUrl rather than creating them, so pages keep their loaded
     * images across being removed and re-added.
     */
    class CarouselAdapter extends PagerAdapter {

        /**
         * The passed view is not kept.
         */
        public CarouselAdapter(View view) {

        }

        @Override
        public int getCount() {
            return itemViewList == null ? 0 : itemViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity test matches
            // it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View effectiveView = null;
            if (itemViewList != null && !itemViewList.isEmpty()) {
                View itemView = itemViewList.get(position);
                // Each page gets the same height as the pager, from getContentHeight.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getContentHeight());
                container.addView(itemView, params);
                effectiveView = itemView;
                // The listener is set again each time the page is attached; it reports the page
                // index to whatever listener setOnItemListener holds at tap time.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemListener != null) {
                            onItemListener.onClick(position);
                        }
                    }
                });
            }
            // Null only when there are no pages, which getCount already reports as 0.
            return effectiveView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view without discarding it; itemViewList still holds it for the next
            // instantiateItem.
            container.removeView((View) object);
        }
    }

    /**
     * Returning false marks every message as not handled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    /**
     * Advances one page and wraps to the first after the last; with 3 pages, from page 2 it goes
     * to (2 + 1) % 3 = 0. The resulting onPageSelected queues the next run.
     */
    public Runnable mSwitchTask = new Runnable() {
        @Override
        public void run() {
            int nextPosition = viewPager.getCurrentItem() + 1;
            Log.i("CarouselView", "" + nextPosition);
            viewPager.setCurrentItem(nextPosition % imageViewList.size());
        }
    };

    /**
     * Starts auto-advance once; repeated calls while looping do nothing. With no pages yet only
     * the flag is set, and the chain starts at the next onPageSelected.
     */
    public void loop() {
        if (!isLooping) {
            isLooping = true;
            if (null != imageViewList && !imageViewList.isEmpty()) {
                postDelayed(mSwitchTask, SWITCH_INTERVAL);
            }
        }
    }

    /**
     * Drops the pending switch and clears the flag, so onPageSelected stops reposting; loop() can
     * start the chain again later.
     */
    public void stop() {
        // The timer is released here and not recreated, so it stays null after the first stop().
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        removeCallbacks(mSwitchTask);
        isLooping = false;
    }

    public void setDefaultImage(int drawableId) {
        this.defaultImageResourceId = drawableId;
    }

    public void setOnItemListener(OnCarouselItemClickListener listener) {
        this.onItemListener = listener;
    }

    public interface OnCarouselItemClickListener {
        void onClick(int position);
    }

    /**
     * Plain holder pairing an image URL with a target URL, with a getter and setter for each.
     */
    public static class CarouselInfo {
        String imageUrl;
        String targetUrl;       //目标URL

        public CarouselInfo(String imageUrl, String targetUrl) {
            this.imageUrl = imageUrl;
            this.targetUrl = targetUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }
    }

    /**
     * Returns screen width times viewRatio, truncated to int; 720 px wide at 0.75 gives 540 px.
     * The context must be an Activity or the cast throws ClassCastException.
     */
    private int getContentHeight() {
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return (int) (point.x * viewRatio);
    }

}
