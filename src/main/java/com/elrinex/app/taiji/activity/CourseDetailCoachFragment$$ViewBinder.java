/*
 * Binds the coach course detail fragment's views, which bind() must do after the fragment's layout
 * has been inflated. For each id it looks the view up in the inflated layout, casts it to the
 * field's declared type and stores it in the fragment's package-visible field. Taps on apply_tv
 * and enroll_tv go through debounced listeners to the fragment's single onClick. unbind() nulls
 * the same sixteen fields that bind() assigns, so none of them should be used after it runs.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrinex.app.taiji.R;

/**
 * The type parameter lets the same binder serve CourseDetailCoachFragment or a subclass, with
 * target typed as the concrete fragment.
 */
public class CourseDetailCoachFragment$$ViewBinder<T extends com.elrinex.app.taiji.activity.CourseDetailCoachFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field in that error, so a renamed layout id shows up at bind time.
    view = finder.findRequiredView(source, R.id.picture_iv, "field 'mHeadPicView'");
    // castView converts the found View to the field's declared type, here the drawee image view,
    // and uses the same description in its error if the cast fails.
    target.mHeadPicView = finder.castView(view, R.id.picture_iv, "field 'mHeadPicView'");
    view = finder.findRequiredView(source, R.id.course_name_tv, "field 'mCourseNameView'");
    target.mCourseNameView = finder.castView(view, R.id.course_name_tv, "field 'mCourseNameView'");
    view = finder.findRequiredView(source, R.id.price_tv, "field 'mPriceView'");
    target.mPriceView = finder.castView(view, R.id.price_tv, "field 'mPriceView'");
    view = finder.findRequiredView(source, R.id.course_amount_tv, "field 'mCourseAmountView'");
    target.mCourseAmountView = finder.castView(view, R.id.course_amount_tv, "field 'mCourseAmountView'");
    view = finder.findRequiredView(source, R.id.coach_ly, "field 'mCoachLayout'");
    target.mCoachLayout = finder.castView(view, R.id.coach_ly, "field 'mCoachLayout'");
    view = finder.findRequiredView(source, R.id.course_count_lbv, "field 'mCourseCountView'");
    target.mCourseCountView = finder.castView(view, R.id.course_count_lbv, "field 'mCourseCountView'");
    view = finder.findRequiredView(source, R.id.start_time_lbv, "field 'mStartTimeView'");
    target.mStartTimeView = finder.castView(view, R.id.start_time_lbv, "field 'mStartTimeView'");
    view = finder.findRequiredView(source, R.id.specific_time_lbv, "field 'mSpecificTimeView'");
    target.mSpecificTimeView = finder.castView(view, R.id.specific_time_lbv, "field 'mSpecificTimeView'");
    view = finder.findRequiredView(source, R.id.course_class_address_lbv, "field 'mCourseClassAddressView'");
    target.mCourseClassAddressView = finder.castView(view, R.id.course_class_address_lbv, "field 'mCourseClassAddressView'");
    view = finder.findRequiredView(source, R.id.introduce_tv, "field 'mIntroduceView'");
    target.mIntroduceView = finder.castView(view, R.id.introduce_tv, "field 'mIntroduceView'");
    view = finder.findRequiredView(source, R.id.operation_ly, "field 'mOperationView'");
    target.mOperationView = finder.castView(view, R.id.operation_ly, "field 'mOperationView'");
    view = finder.findRequiredView(source, R.id.modify_course_tv, "field 'mToModifyView'");
    target.mToModifyView = finder.castView(view, R.id.modify_course_tv, "field 'mToModifyView'");
    view = finder.findRequiredView(source, R.id.delete_course_tv, "field 'mToDeleteView'");
    target.mToDeleteView = finder.castView(view, R.id.delete_course_tv, "field 'mToDeleteView'");
    view = finder.findRequiredView(source, R.id.see_enroll_student_count_tv, "field 'mToEnrollView'");
    target.mToEnrollView = finder.castView(view, R.id.see_enroll_student_count_tv, "field 'mToEnrollView'");
    // apply_tv is both stored in a field and given a click listener, which is why its description
    // mentions the field and the method.
    view = finder.findRequiredView(source, R.id.apply_tv, "field 'mApplyView' and method 'onClick'");
    target.mApplyView = finder.castView(view, R.id.apply_tv, "field 'mApplyView'");
    // DebouncingOnClickListener collapses rapid repeat taps into one doClick call, so one fast
    // double tap cannot start two screens.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // mButtonLayout is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.button_ly, "field 'mButtonLayout'");
    target.mButtonLayout = view;
    // enroll_tv has no field in the fragment, only a click handler, so unbind() has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.enroll_tv, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind() stay attached to
   * their views.
   */
  @Override
  public void unbind(T target) {
    target.mHeadPicView = null;
    target.mCourseNameView = null;
    target.mPriceView = null;
    target.mCourseAmountView = null;
    target.mCoachLayout = null;
    target.mCourseCountView = null;
    target.mStartTimeView = null;
    target.mSpecificTimeView = null;
    target.mCourseClassAddressView = null;
    target.mIntroduceView = null;
    target.mOperationView = null;
    target.mToModifyView = null;
    target.mToDeleteView = null;
    target.mToEnrollView = null;
    target.mApplyView = null;
    target.mButtonLayout = null;
  }
}
