/*
 * Binds the views of the course-creation layout into the fields of a CreateCoachCourseActivity,
 * and clears them again. bind looks up each view id with ButterKnife's findRequiredView and casts
 * it to the field's type with castView. unbind sets the same twelve fields back to null. The
 * activity triggers unbind from its onDestroy.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.base.BaseEditText;

public class CreateCoachCourseActivity$$ViewBinder<T extends CreateCoachCourseActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description of the field so that ButterKnife's failure message names the
   * field whose view id is absent from the layout. Every binding here is required, so one missing
   * id stops the whole bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upload_apv, "field 'mUploadView'");
    target.mUploadView = finder.castView(view, R.id.upload_apv, "field 'mUploadView'");
    view = finder.findRequiredView(source, R.id.course_name_lbv, "field 'mCourseNameView'");
    target.mCourseNameView = finder.castView(view, R.id.course_name_lbv, "field 'mCourseNameView'");
    view = finder.findRequiredView(source, R.id.course_price_lbv, "field 'mCoursePriceView'");
    target.mCoursePriceView = finder.castView(view, R.id.course_price_lbv, "field 'mCoursePriceView'");
    view = finder.findRequiredView(source, R.id.course_ex_price_lbv, "field 'mCourseExPriceView'");
    target.mCourseExPriceView = finder.castView(view, R.id.course_ex_price_lbv, "field 'mCourseExPriceView'");
    view = finder.findRequiredView(source, R.id.course_count_lbv, "field 'mCourseCountView'");
    target.mCourseCountView = finder.castView(view, R.id.course_count_lbv, "field 'mCourseCountView'");
    view = finder.findRequiredView(source, R.id.start_date_tv, "field 'mStartDateTv'");
    target.mStartDateTv = finder.castView(view, R.id.start_date_tv, "field 'mStartDateTv'");
    view = finder.findRequiredView(source, R.id.end_date_tv, "field 'mEndDateTv'");
    target.mEndDateTv = finder.castView(view, R.id.end_date_tv, "field 'mEndDateTv'");
    view = finder.findRequiredView(source, R.id.specific_time_tv, "field 'mSpecificTimeTv'");
    target.mSpecificTimeTv = finder.castView(view, R.id.specific_time_tv, "field 'mSpecificTimeTv'");
    view = finder.findRequiredView(source, R.id.course_class_address_lbv, "field 'mCourseClassAddressLbv'");
    target.mCourseClassAddressLbv = finder.castView(view, R.id.course_class_address_lbv, "field 'mCourseClassAddressLbv'");
    view = finder.findRequiredView(source, R.id.introduce_et, "field 'mIntroduceView'");
    target.mIntroduceView = finder.castView(view, R.id.introduce_et, "field 'mIntroduceView'");
    // mOkView and mToView are declared as plain View, so the found view is assigned directly
    // without a castView step.
    view = finder.findRequiredView(source, R.id.ok_tv, "field 'mOkView'");
    target.mOkView = view;
    view = finder.findRequiredView(source, R.id.to_tv, "field 'mToView'");
    target.mToView = view;
  }

  /**
   * Nulls exactly the fields that bind set, so the activity holds no view references once it is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.mUploadView = null;
    target.mCourseNameView = null;
    target.mCoursePriceView = null;
    target.mCourseExPriceView = null;
    target.mCourseCountView = null;
    target.mStartDateTv = null;
    target.mEndDateTv = null;
    target.mSpecificTimeTv = null;
    target.mCourseClassAddressLbv = null;
    target.mIntroduceView = null;
    target.mOkView = null;
    target.mToView = null;
  }
}
