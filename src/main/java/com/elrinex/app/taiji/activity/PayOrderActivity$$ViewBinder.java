/*
 * Binds PayOrderActivity's three amount and order text views by id and routes clicks on ok_tv to
 * its onClick; unbind clears those fields again.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

public class PayOrderActivity$$ViewBinder<T extends PayOrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from the layout, so each of these views must
   * exist in activity_pay_order.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.order_no_tv, "field 'mOrderNoView'");
    target.mOrderNoView = (BaseTextView) finder.castView(view, R.id.order_no_tv, "field 'mOrderNoView'");
    view = (View) finder.findRequiredView(source, R.id.course_no_tv, "field 'mProductNameView'");
    target.mProductNameView = (BaseTextView) finder.castView(view, R.id.course_no_tv, "field 'mProductNameView'");
    view = (View) finder.findRequiredView(source, R.id.amount_no_tv, "field 'mAmountView'");
    target.mAmountView = (BaseTextView) finder.castView(view, R.id.amount_no_tv, "field 'mAmountView'");
    // The debouncing listener drops repeated taps in quick succession, so one burst of clicks does
    // not send several signing requests.
    view = (View) finder.findRequiredView(source, R.id.ok_tv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * Only the three view fields are cleared; the click listener stays attached to the view.
   */
  @Override public void unbind(T target) {
    target.mOrderNoView = null;
    target.mProductNameView = null;
    target.mAmountView = null;
  }
}
