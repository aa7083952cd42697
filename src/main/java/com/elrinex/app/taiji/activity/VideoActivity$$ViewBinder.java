/*
 * Binds VideoActivity's two header views by resource id and releases them. bind looks up each view
 * as required, then casts it to the field's type and stores it on the target. unbind sets both
 * fields to null so the activity stops holding those views.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

public class VideoActivity$$ViewBinder<T extends VideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field, so a missing id can be reported against the field it was meant
    // for.
    view = finder.findRequiredView(source, R.id.header_video_sdv, "field 'headerVideoSdv'");
    target.headerVideoSdv = finder.castView(view, R.id.header_video_sdv, "field 'headerVideoSdv'");
    view = finder.findRequiredView(source, R.id.header_name_tv, "field 'headerNameTv'");
    target.headerNameTv = finder.castView(view, R.id.header_name_tv, "field 'headerNameTv'");
  }

  @Override public void unbind(T target) {
    target.headerVideoSdv = null;
    target.headerNameTv = null;
  }
}
