/*
 * Connects VStudentActivity's annotated fields and its onClick handler to views in the inflated
 * layout, in the form ButterKnife.bind uses. bind looks up each view by id and casts it into the
 * matching field. For the join, offline-club and video views it installs a debouncing click
 * listener that forwards to target.onClick. unbind clears the three fields.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

public class VStudentActivity$$ViewBinder<T extends com.elrinex.app.taiji.activity.VStudentActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // findRequiredView fails when the id is absent from the layout, and the description string
        // names the field or method in that error.
        view = finder.findRequiredView(source, R.id.image_iv, "field \'imageIv\'");
        target.imageIv = (SimpleDraweeView) finder.castView(view, R.id.image_iv, "field \'imageIv\'");

        view = finder.findRequiredView(source, R.id.introduce_tv, "field \'introduceTv\'");
        target.introduceTv = (WebView) finder.castView(view, R.id.introduce_tv, "field \'introduceTv\'");

        // The join view is both a bound field and a click source, so a single lookup serves both.
        view = finder.findRequiredView(source, R.id.join_tv, "field \'joinTv\' and method \'onClick\'");
        target.joinTv = (BaseTextView) finder.castView(view, R.id.join_tv, "field \'joinTv\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        view = finder.findRequiredView(source, R.id.offline_club_ly, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        view = finder.findRequiredView
                (source, R.id.video_ly, "method \'onClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners set in bind stay on the views.
        target.imageIv = null;
        target.introduceTv = null;
        target.joinTv = null;
    }
}
