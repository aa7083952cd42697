/*
 * Binds the views of an AppointClubEOFragment layout to the fragment's fields and clears them
 * again. bind looks up each view by resource id in source through the Finder, casts it to the
 * field's type and assigns it. It also attaches a debouncing click handler on pay_tv that calls
 * target.onClick(). unbind nulls the same nine fields that bind filled.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrinex.app.taiji.R;

public class AppointClubEOFragment$$ViewBinder<T extends AppointClubEOFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so a layout change surfaces here rather than as a later null field.
    view = finder.findRequiredView(source, R.id.avatar_iv, "field 'mImageView'");
    // castView converts the found view to the declared field type, such as SimpleDraweeView here,
    // and uses the same description if the cast fails.
    target.mImageView = finder.castView(view, R.id.avatar_iv, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.name_tv, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.type_tv, "field 'mTypeView'");
    target.mTypeView = finder.castView(view, R.id.type_tv, "field 'mTypeView'");
    view = finder.findRequiredView(source, R.id.choose_lbv1, "field 'mChooseView1'");
    target.mChooseView1 = finder.castView(view, R.id.choose_lbv1, "field 'mChooseView1'");
    view = finder.findRequiredView(source, R.id.choose_lbv2, "field 'mChooseView2'");
    target.mChooseView2 = finder.castView(view, R.id.choose_lbv2, "field 'mChooseView2'");
    view = finder.findRequiredView(source, R.id.choose_lbv3, "field 'mChooseView3'");
    target.mChooseView3 = finder.castView(view, R.id.choose_lbv3, "field 'mChooseView3'");
    view = finder.findRequiredView(source, R.id.pay_price_tv, "field 'mPayPriceView'");
    target.mPayPriceView = finder.castView(view, R.id.pay_price_tv, "field 'mPayPriceView'");
    view = finder.findRequiredView(source, R.id.schedule_iv, "field 'mScheduleView'");
    target.mScheduleView = finder.castView(view, R.id.schedule_iv, "field 'mScheduleView'");
    view = finder.findRequiredView(source, R.id.button_ly, "field 'buttonLy'");
    target.buttonLy = finder.castView(view, R.id.button_ly, "field 'buttonLy'");
    // pay_tv gets no field, only a listener, so its description names the method instead of a
    // field.
    view = finder.findRequiredView(source, R.id.pay_tv, "method 'onClick'");
    // ButterKnife's DebouncingOnClickListener ignores rapid repeat taps, which keeps a double tap
    // from sending two bookings.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick();
      }
    });
  }

  /**
   * Runs through ButterKnife.unbind in the fragment's onDestroyView, so after it every bound field
   * is null until the next bind.
   */
  @Override
  public void unbind(T target) {
    target.mImageView = null;
    target.mNameView = null;
    target.mTypeView = null;
    target.mChooseView1 = null;
    target.mChooseView2 = null;
    target.mChooseView3 = null;
    target.mPayPriceView = null;
    target.mScheduleView = null;
    target.buttonLy = null;
  }
}
