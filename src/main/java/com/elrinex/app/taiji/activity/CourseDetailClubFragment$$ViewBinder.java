/*
 * Connects the course-detail fragment's view fields to views in its inflated layout, and later
 * releases them. bind looks up each id through the Finder and casts it to the field's declared
 * type. It also gives apply_tv and enroll_tv debounced click listeners that both forward to
 * target.onClick. unbind nulls every field that bind assigned, so the fields are usable only
 * between the two calls.
 */
package com.elrinex.app.taiji.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.base.BaseTextView;

import zhou.widget.RichText;

/**
 * Generic over T so the same binder works for the fragment or any subclass of it; target fields
 * are package-private, which is why this binder must live in the same package.
 */
public class CourseDetailClubFragment$$ViewBinder<T extends CourseDetailClubFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the description string when the id is absent
    // from the layout, so every id listed here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.picture_iv, "field 'mHeadPicView'");
    // castView converts the found view to the field's declared type; a layout view of an
    // incompatible class fails here, again reported with the description.
    target.mHeadPicView = finder.castView(view, R.id.picture_iv, "field 'mHeadPicView'");
    view = finder.findRequiredView(source, R.id.course_name_tv, "field 'mCourseNameView'");
    target.mCourseNameView = finder.castView(view, R.id.course_name_tv, "field 'mCourseNameView'");
    view = finder.findRequiredView(source, R.id.price_tv, "field 'mPriceView'");
    target.mPriceView = finder.castView(view, R.id.price_tv, "field 'mPriceView'");
    view = finder.findRequiredView(source, R.id.course_amount_tv, "field 'mCourseAmountView'");
    target.mCourseAmountView = finder.castView(view, R.id.course_amount_tv, "field 'mCourseAmountView'");
    view = finder.findRequiredView(source, R.id.club_image_iv, "field 'mClubImageView'");
    target.mClubImageView = finder.castView(view, R.id.club_image_iv, "field 'mClubImageView'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'mClubTitleView'");
    target.mClubTitleView = finder.castView(view, R.id.title_tv, "field 'mClubTitleView'");
    view = finder.findRequiredView(source, R.id.content_tv, "field 'mClubIntroduceView'");
    target.mClubIntroduceView = finder.castView(view, R.id.content_tv, "field 'mClubIntroduceView'");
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
    // This view backs both a field and a click handler, so its description names both for the
    // error message.
    view = finder.findRequiredView(source, R.id.apply_tv, "field 'mApplyView' and method 'onClick'");
    target.mApplyView = finder.castView(view, R.id.apply_tv, "field 'mApplyView'");
    // The debouncing listener suppresses rapid repeated clicks, so a double tap on apply_tv
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field is typed as plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.button_ly, "field 'mButtonLayout'");
    target.mButtonLayout = view;
    view = finder.findRequiredView(source, R.id.course_area_ly, "field 'mCourseAreaLayout'");
    target.mCourseAreaLayout = view;
    // enroll_tv has no field, only a listener, so unbind below has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.enroll_tv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the fragment's references to the destroyed view hierarchy; the
    // click listeners stay on the views themselves.
    target.mHeadPicView = null;
    target.mCourseNameView = null;
    target.mPriceView = null;
    target.mCourseAmountView = null;
    target.mClubImageView = null;
    target.mClubTitleView = null;
    target.mClubIntroduceView = null;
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
    target.mCourseAreaLayout = null;
  }
}
