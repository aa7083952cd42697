/*
 * Binds BuyVipFragment's product grid and price text to its fields, and routes taps on the pay
 * view to onClick through a debouncing listener that ignores rapid repeats. The pay view is not
 * kept in a field, so unbind clears only the two bound views.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrinex.app.taiji.R;

// Generated code from Butter Knife. Do not modify!
public class BuyVipFragment$$ViewBinder<T extends com.elrinex.app.taiji.activity.BuyVipFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_gv, "field 'mProductView'");
    target.mProductView = finder.castView(view, R.id.product_gv, "field 'mProductView'");
    view = finder.findRequiredView(source, R.id.pay_price_tv, "field 'mPayPriceView'");
    target.mPayPriceView = finder.castView(view, R.id.pay_price_tv, "field 'mPayPriceView'");
    // This lookup is required even without a field, because the click listener needs the view.
    view = finder.findRequiredView(source, R.id.pay_tv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mProductView = null;
    target.mPayPriceView = null;
  }
}
