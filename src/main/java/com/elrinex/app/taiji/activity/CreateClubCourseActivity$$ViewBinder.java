/*
 * Looks up each view that CreateClubCourseActivity needs by its resource id and stores it in the
 * matching field. It also clears those fields again. bind reuses one local view variable for a
 * lookup-then-assign pair per field, twenty fields in all. unbind sets the same twenty fields back
 * to null, so bind and unbind must list the same fields and be changed together.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.elrinex.app.taiji.R;

public class CreateClubCourseActivity$$ViewBinder<T extends com.elrinex.app.taiji.activity.CreateClubCourseActivity> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, T target, Object source) {
    // Holds each found view just long enough to cast it and assign it to its field; no view
    // outlives its own pair of lines here.
    View view;
    // ButterKnife's findRequiredView throws instead of returning null when the id is not found in
    // source's views. The quoted text names the field, so that failure message points at the
    // broken binding.
    view = finder.findRequiredView(source, R.id.upload_apv, "field 'mUploadView'");
    // castView casts the found view to the declared type of mUploadView. If the layout puts a
    // different widget class under this id, this line fails, and its message carries the same id
    // and field text.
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
    view = finder.findRequiredView(source, R.id.coach_image_apv1, "field 'mCoachImageView1'");
    target.mCoachImageView1 = finder.castView(view, R.id.coach_image_apv1, "field 'mCoachImageView1'");
    view = finder.findRequiredView(source, R.id.coach_name_et1, "field 'mCoachNameView1'");
    target.mCoachNameView1 = finder.castView(view, R.id.coach_name_et1, "field 'mCoachNameView1'");
    view = finder.findRequiredView(source, R.id.coach_user_name_et1, "field 'mCoachUserNameView1'");
    target.mCoachUserNameView1 = finder.castView(view, R.id.coach_user_name_et1, "field 'mCoachUserNameView1'");
    view = finder.findRequiredView(source, R.id.coach_resume_et1, "field 'mCoachResumeView1'");
    target.mCoachResumeView1 = finder.castView(view, R.id.coach_resume_et1, "field 'mCoachResumeView1'");
    view = finder.findRequiredView(source, R.id.coach_image_apv2, "field 'mCoachImageView2'");
    target.mCoachImageView2 = finder.castView(view, R.id.coach_image_apv2, "field 'mCoachImageView2'");
    view = finder.findRequiredView(source, R.id.coach_name_et2, "field 'mCoachNameView2'");
    target.mCoachNameView2 = finder.castView(view, R.id.coach_name_et2, "field 'mCoachNameView2'");
    view = finder.findRequiredView(source, R.id.coach_user_name_et2, "field 'mCoachUserNameView2'");
    target.mCoachUserNameView2 = finder.castView(view, R.id.coach_user_name_et2, "field 'mCoachUserNameView2'");
    view = finder.findRequiredView(source, R.id.coach_resume_et2, "field 'mCoachResumeView2'");
    target.mCoachResumeView2 = finder.castView(view, R.id.coach_resume_et2, "field 'mCoachResumeView2'");
    // mOkView and mToView are declared as plain View, so no cast is needed and the found view is
    // assigned directly.
    view = finder.findRequiredView(source, R.id.ok_tv, "field 'mOkView'");
    target.mOkView = view;
    view = finder.findRequiredView(source, R.id.to_tv, "field 'mToView'");
    target.mToView = view;
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the twenty fields filled in bind, one line each. A field added to bind
    // without a line here keeps its view reference after unbind.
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
    target.mCoachImageView1 = null;
    target.mCoachNameView1 = null;
    target.mCoachUserNameView1 = null;
    target.mCoachResumeView1 = null;
    target.mCoachImageView2 = null;
    target.mCoachNameView2 = null;
    target.mCoachUserNameView2 = null;
    target.mCoachResumeView2 = null;
    target.mOkView = null;
    target.mToView = null;
  }
}
