/*
 * Connects AppointCourseEOFragment to its inflated layout. bind looks up each required view by id
 * in source, casts it to the field's type and stores it on the target, then attaches a click
 * listener to the pay button that calls target.onClick. unbind clears the same seven view fields,
 * so the fragment keeps no references to views that no longer exist. The fragment calls
 * ButterKnife.bind in onCreateView and ButterKnife.unbind in onDestroyView.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

public class AppointCourseEOFragment$$ViewBinder<T extends AppointCourseEOFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // every id looked up here must exist in the layout.
    view = finder.findRequiredView(source, R.id.avatar_iv, "field 'mImageView'");
    target.mImageView = finder.<SimpleDraweeView>castView(view, R.id.avatar_iv, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'mNameView'");
    target.mNameView = finder.<BaseTextView>castView(view, R.id.name_tv, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.time_tv, "field 'mTimeView'");
    target.mTimeView = finder.<BaseTextView>castView(view, R.id.time_tv, "field 'mTimeView'");
    view = finder.findRequiredView(source, R.id.host_tv, "field 'mHostView'");
    target.mHostView = finder.<BaseTextView>castView(view, R.id.host_tv, "field 'mHostView'");
    view = finder.findRequiredView(source, R.id.mobile_lbv, "field 'mMobileView'");
    target.mMobileView = finder.<LabelView>castView(view, R.id.mobile_lbv, "field 'mMobileView'");
    view = finder.findRequiredView(source, R.id.choose_lbv2, "field 'mChooseView2'");
    target.mChooseView2 = finder.<LabelView>castView(view, R.id.choose_lbv2, "field 'mChooseView2'");
    view = finder.findRequiredView(source, R.id.pay_price_tv, "field 'mPriceView'");
    target.mPriceView = finder.<TextView>castView(view, R.id.pay_price_tv, "field 'mPriceView'");
    view = finder.findRequiredView(source, R.id.pay_tv, "method 'onClick'");
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the main
    // thread, so a quick double tap on pay reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // These are the fields that bind assigns, so a view field read after onDestroyView is null
    // rather than a view from the destroyed layout.
    target.mImageView = null;
    target.mNameView = null;
    target.mTimeView = null;
    target.mHostView = null;
    target.mMobileView = null;
    target.mChooseView2 = null;
    target.mPriceView = null;
  }
}
