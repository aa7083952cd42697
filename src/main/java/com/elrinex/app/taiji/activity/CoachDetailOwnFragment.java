/*
 * Shows one coach's details. newInstance stores the Coach as a Parcelable argument, onCreate reads
 * it back into mQueryObj, and onActivityCreated passes it to processDataWithObj, which fills the
 * id-annotated views, hides empty sections and builds the honor rows. init attaches tap handlers
 * for the video thumbnail and, for student users only, the appointment button; both read mQueryObj
 * when tapped. Processing also posts a transaction that puts course and share child fragments into
 * their containers.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Honor;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.elrinex.app.zlsdk.widget.CarouselView;

import java.util.List;

import zhou.widget.RichText;

/**
 * Shows the details of a coach.
 * Use the {@link CoachDetailOwnFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CoachDetailOwnFragment extends AsyncFragment {
    /**
     * Bundle key shared by newInstance, which writes the coach, and onCreate, which reads it back;
     * both must use the same key.
     */
    private static final String ARG_PARAM1 = "param1";
    @Autowired(id = R.id.carousel)
    private CarouselView mCarouselView;

    @Autowired(id = R.id.click_count_tv)
    private TextView mClickCountView;
    @Autowired(id = R.id.auth_tv)
    private TextView mAuthView;
    @Autowired(id = R.id.genre_tv)
    private TextView mGenreView;
    @Autowired(id = R.id.district_tv)
    private TextView mDistrictView;
    @Autowired(id = R.id.mail_tv)
    private TextView mMailView;
    @Autowired(id = R.id.phone_tv)
    private TextView mPhoneView;
    @Autowired(id = R.id.age_tv)
    private TextView mAgeView;
    @Autowired(id = R.id.lang_tv)
    private TextView mLangView;
    @Autowired(id = R.id.gender_tv)
    private TextView mGenderView;
    @Autowired(id = R.id.publish_ly)
    private View mPublishLayout;
    @Autowired(id = R.id.publish_tv)
    private TextView mPublishView;
    @Autowired(id = R.id.honor_area_ly)
    private View mHonorAreaLayout;
    @Autowired(id = R.id.honor_ly)
    private LinearLayout mHonorLayout;
    @Autowired(id = R.id.video_ly)
    private View mVideoLayout;
    @Autowired(id = R.id.video_sdv)
    private ImageView mVideoView;
    @Autowired(id = R.id.appoint_tv)
    private TextView mAppointView;
    @Autowired(id = R.id.is_auth_iv)
    private ImageView mIsAuthImageView;

    @Autowired(id = R.id.introduce_title_tv)
    private TextView mIntroduceTitleView;

    @Autowired(id = R.id.introduce_tv)
    private ExpandableTextView mIntroduceView;

    @Autowired(id = R.id.introduce_ly)
    private View mIntroduceLayout;

    @Autowired(id = R.id.fee_tv)
    private TextView mFeeView;

    /**
     * Coach on display, read by the tap handlers when they fire. It stays null when no arguments
     * were set, and processDataWithObj then throws ParseException.
     */
    private Coach mQueryObj;

    public CoachDetailOwnFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param coach The coach to show
     *
     * @return A new instance of fragment CoachDetailOwnFragment.
     */
    public static CoachDetailOwnFragment newInstance(Coach coach) {
        CoachDetailOwnFragment fragment = new CoachDetailOwnFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, coach);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mQueryObj keeps its current value, which is null for a fresh instance.
        if (getArguments() != null) {
            mQueryObj = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_coach_detail_own, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        processDataWithObj(mQueryObj);
    }

    @Override
    protected void init() {
        super.init();
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is checked at tap time, so a coach without a usable video URL gets the
                // no_video toast instead of an empty player.
                if (!StringUtil.isRealUrl(mQueryObj.getVideoUrl())) {
                    Toast.makeText(getActivity(), getString(R.string.no_video), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                // VideoDetailActivity receives the URL under the "url" extra.
                intent.putExtra("url", mQueryObj.getVideoUrl());
                startActivity(intent);

            }
        });

        // Only the Student identity gets an appointment tap handler; for other users the button
        // still gets its text but no handler from this code.
        if (getUserType() == Identity.Student.getValue()) {
            mAppointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), MakeOrderActivity.class);
                    // The coach id is a String parsed here, so a non-numeric id throws
                    // NumberFormatException on the tap.
                    i.putExtra("param1", Long.parseLong(mQueryObj.getId()));
                    i.putExtra("param2", MakeOrderActivity.ProductCategory.CoachEO);
                    startActivity(i);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCarouselView != null) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCarouselView != null) {
        }
    }

    /**
     * Throws on a null coach instead of showing an empty page. The object is written back to
     * mQueryObj at the end, so the tap handlers see the same coach that was rendered.
     */
    private void processDataWithObj(final Coach obj) {
        if (obj == null) {
            throw new ParseException(getString(R.string.error_parse_data));
        }

        final List<String> propagandaList = obj.getPropagandaImageList();
        // One carousel page per image. A null list leaves the carousel unconfigured.
        if (propagandaList != null) {
            mCarouselView.setImageUrl(propagandaList);
            mCarouselView.loop();
        }

        mAuthView.setText(obj.isAuth() ? getString(R.string.is_auth) : getString(R.string.no_auth));
        mGenreView.setText(obj.getGenre());
        mDistrictView.setText(obj.getDistrict());
        mMailView.setText(obj.getMail());
        mPhoneView.setText(obj.getTel());
        // The int is turned into a String first, because TextView.setText(int) would treat the
        // number as a string resource id.
        mAgeView.setText(obj.getAge() + "");
        mLangView.setText(obj.getLang());
        mGenderView.setText(obj.getGender());

        String publishTitle = obj.getPublishTitle();
        String publishContent = obj.getPublish();
        // The publish block needs both a title and content. If either is null or empty the whole
        // block is hidden. Note that the title goes into mIntroduceTitleView.
        if (TextUtils.isEmpty(publishTitle) || TextUtils.isEmpty(publishContent)) {
            mPublishLayout.setVisibility(View.GONE);
        } else {
            mPublishLayout.setVisibility(View.VISIBLE);
            mIntroduceTitleView.setText(publishTitle);
            mPublishView.setText(publishContent);
        }

        String introduce = obj.getIntroduce();
        if (!TextUtils.isEmpty(introduce)) {
            mIntroduceLayout.setVisibility(View.VISIBLE);
            // The inner view with id expandable_text is cast to RichText. The outer
            // ExpandableTextView is given the placeholder "-", and then the real introduction is
            // rendered as rich text directly on that inner view.
            RichText introduceRichText = (RichText) mIntroduceView.findViewById(R.id.expandable_text);
            mIntroduceView.setText("-");
            introduceRichText.setRichText(introduce);
        } else {
            mIntroduceLayout.setVisibility(View.GONE);
        }

        // Honors are shown two per row, at most two rows
        List<Honor> honorList = obj.getHonorList();
        // Each inflated row holds two image slots. Example with 3 honors: row one gets honors 0
        // and 1, and row two gets honor 2 in image1 with image2 left unset. Honors after index 3
        // are never shown. An image is only loaded when its upload URL passes isRealUrl.
        if ((honorList != null) && !honorList.isEmpty()) {
            mHonorAreaLayout.setVisibility(View.VISIBLE);
            int N = honorList.size();
            if (N >= 1) {
                // Inflated with no parent, so the row gets its layout params only when addView
                // adds it to the LinearLayout.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_honor, null);
                Honor h = honorList.get(0);
                ImageView iv = (ImageView) v.findViewById(R.id.image1);
                if (StringUtil.isRealUrl(h.getUploadUrl())) {
                    iv.setImageURI(Uri.parse(h.getUploadUrl()));
                }
                if (N >= 2) {
                    h = honorList.get(1);
                    iv = (ImageView) v.findViewById(R.id.image2);
                    if (StringUtil.isRealUrl(h.getUploadUrl())) {
                        iv.setImageURI(Uri.parse(h.getUploadUrl()));
                    }
                }

                mHonorLayout.addView(v);

                // The margin is read after addView because the params only exist once the row has
                // been added. Only the first row gets this bottom margin.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.general_margin);
            }
            if (N >= 3) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_honor, null);
                Honor h = honorList.get(2);
                ImageView iv = (ImageView) v.findViewById(R.id.image1);
                if (StringUtil.isRealUrl(h.getUploadUrl())) {
                    iv.setImageURI(Uri.parse(h.getUploadUrl()));
                }
                if (N >= 4) {
                    h = honorList.get(3);
                    iv = (ImageView) v.findViewById(R.id.image2);
                    if (StringUtil.isRealUrl(h.getUploadUrl())) {
                        iv.setImageURI(Uri.parse(h.getUploadUrl()));
                    }
                }

                mHonorLayout.addView(v);
            }
        } else {
            mHonorAreaLayout.setVisibility(View.GONE);
        }
        // The video section's visibility depends only on the video URL. The thumbnail URI is
        // parsed without a separate check.
        if (StringUtil.isRealUrl(obj.getVideoUrl())) {
            mVideoLayout.setVisibility(View.VISIBLE);
            mVideoView.setImageURI(Uri.parse(obj.getVideoThumb()));
        } else {
            mVideoLayout.setVisibility(View.GONE);
        }

        // The child transaction runs later through mHandler, not inside this call. Each run
        // replaces whatever is in course_ly and share_ly, and both child fragments are keyed by
        // the coach id.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.course_ly, CourseInCoachFragment.newInstance(obj.getId(), 0L))
                        .replace(R.id.share_ly, ShareBlockFragment.newInstance(ShareBlockFragment.TYPE_COACH_DETAIL, obj.getId()))
                        .commit();
            }
        });
        // Every "?" in share_tip2 is replaced by the price. For example, a price of 80 puts "80"
        // wherever the template has "?".
        mAppointView.setText(getString(R.string.share_tip2).replace("?", obj.getEoPrice() + ""));
        // The badge is only ever made visible here, so for unauthenticated coaches it keeps the
        // visibility set in the layout.
        if (obj.isAuth()) {
            mIsAuthImageView.setVisibility(View.VISIBLE);
        }
        mFeeView.setText(obj.getFeeStr());

        mClickCountView.setText(obj.getVisitCount() + "");
        mQueryObj = obj;
    }
}
