/*
 * Binds the views of BuyCourseFragment's layout to its package-visible fields and wires the pay
 * view to its onClick handler. bind must run after the layout is inflated, because every lookup is
 * required and fails with the given description if an id is missing. unbind clears the same seven
 * fields, so the fragment keeps no views once its view is destroyed.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrinex.app.taiji.R;

// Generated code from Butter Knife. Do not modify!
public class BuyCourseFragment$$ViewBinder<T extends com.elrinex.app.taiji.activity.BuyCourseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_iv, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.avatar_iv, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.name_tv, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.type_tv, "field 'mTypeView'");
    target.mTypeView = finder.castView(view, R.id.type_tv, "field 'mTypeView'");
    view = finder.findRequiredView(source, R.id.host_tv, "field 'mHostView'");
    target.mHostView = finder.castView(view, R.id.host_tv, "field 'mHostView'");
    view = finder.findRequiredView(source, R.id.mobile_lbv, "field 'mMobileView'");
    target.mMobileView = finder.castView(view, R.id.mobile_lbv, "field 'mMobileView'");
    view = finder.findRequiredView(source, R.id.pay_price_tv, "field 'mPriceView'");
    target.mPriceView = finder.castView(view, R.id.pay_price_tv, "field 'mPriceView'");
    // The pay view is both a field and a click target, so its description names both uses.
    view = finder.findRequiredView(source, R.id.pay_tv, "field 'mPayView' and method 'onClick'");
    target.mPayView = finder.castView(view, R.id.pay_tv, "field 'mPayView'");
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not start two
    // purchase requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mNameView = null;
    target.mTypeView = null;
    target.mHostView = null;
    target.mMobileView = null;
    target.mPriceView = null;
    target.mPayView = null;
  }
}
