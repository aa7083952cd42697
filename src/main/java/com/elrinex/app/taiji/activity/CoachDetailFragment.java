/*
 * Fragment that renders a Coach passed in its arguments. newInstance stores the coach as a
 * Parcelable, onCreate reads it back, and onActivityCreated writes its fields into the auto-wired
 * views. init attaches click handlers that open the video screen or the contact-purchase screen.
 * onStart calls loop on the carousel and onPause calls stop.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.Honor;
import com.elrinex.app.zlsdk.activity.base.AsyncFragment;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.CarouselView;

import java.util.List;

/**
 * 教练详情
 */
public class CoachDetailFragment extends AsyncFragment {

    /**
     * Argument key under which the coach is stored as a Parcelable.
     */
    private static final String ARG_COACH = "obj";

    /**
     * Coach restored from the arguments in onCreate; it stays null if the fragment has no
     * arguments.
     */
    private Coach mQueryObj;

    @Autowired(id = R.id.carousel)
    private CarouselView mCarouselView;
    @Autowired(id = R.id.name_tv)
    private TextView mNameView;
    @Autowired(id = R.id.is_auth_tv)
    private TextView mAuthView;
    @Autowired(id = R.id.genre_tv)
    private TextView mGenreView;
    @Autowired(id = R.id.teach_age_tv)
    private TextView mTeachCountView;
    @Autowired(id = R.id.district_tv)
    private TextView mDistrictView;
    @Autowired(id = R.id.evaluation_tv)
    private TextView mEvaluationView;
    @Autowired(id = R.id.publish_tv)
    private TextView mBenefitView;
    @Autowired(id = R.id.introduce_tv)
    private TextView mIntroduceView;
    @Autowired(id = R.id.honor_ly)
    private LinearLayout mHonorLayout;
    @Autowired(id = R.id.video_sdv)
    private ImageView mVideoView;
    @Autowired(id = R.id.age_tv)
    private TextView mAgeView;
    @Autowired(id = R.id.lang_tv)
    private TextView mLangView;

    @Autowired(id = R.id.buy_contact_tv)
    private View mBuyContactView;

    public CoachDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param coach The object of coach
     * @return A new instance of fragment CoachDetailFragment.
     */
    public static CoachDetailFragment newInstance(Coach coach) {
        CoachDetailFragment fragment = new CoachDetailFragment();
        Bundle args = new Bundle();
        // Keeping the coach in the arguments lets the fragment read it again after it is
        // recreated.
        args.putParcelable(ARG_COACH, coach);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQueryObj = getArguments().getParcelable(ARG_COACH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_coach_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has inflated the layout; a null coach here throws
        // ParseException.
        processDataWithObj(mQueryObj);
    }

    @Override
    protected void init() {
        super.init();
        // Any carousel item opens the coach's video. currentItem is not used, and the URL is
        // passed on without the StringUtil check that the thumbnail click makes.
        mCarouselView.setOnItemListener(new CarouselView.OnCarouselItemClickListener() {
            @Override
            public void onClick(int currentItem) {
                Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                intent.putExtra("url", mQueryObj.getVideoUrl());
                startActivity(intent);
            }
        });

        // Opens the contact-purchase screen with no extras.
        mBuyContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuyCoachContactActivity.class);
                startActivity(intent);
            }
        });

        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a URL that StringUtil accepts opens the player; otherwise a short toast
                // says there is no video.
                if (StringUtil.isRealUrl(mQueryObj.getVideoUrl())) {
                    Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                    intent.putExtra("url", mQueryObj.getVideoUrl());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_video), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check covers a start before the carousel view has been bound.
        if (mCarouselView != null) {
            mCarouselView.loop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping on pause halts the carousel while the fragment is paused; onStart calls loop
        // again.
        if (mCarouselView != null) {
            mCarouselView.stop();
        }
    }

    private void processDataWithObj(Coach obj) {
        if (obj != null) {
            mCarouselView.setImageUrl(obj.getPropagandaImageList());
            mNameView.setText(obj.getName());
            mAuthView.setText(obj.isAuth() ? getString(R.string.is_auth) : getString(R.string.no_auth));
            mGenreView.setText(obj.getGenre());
            // The teaching age is followed by a unit string: for example, 5 is shown as "5"
            // followed by the text of unit_count.
            mTeachCountView.setText(obj.getTeachAge() + getString(R.string.unit_count));
            mDistrictView.setText(obj.getDistrict());
            mEvaluationView.setText(obj.getEvaluation());
            mBenefitView.setText(obj.getPublish());
            mIntroduceView.setText(obj.getIntroduce());

            // The age is turned into a String first, so setText shows it as text and never treats
            // it as a resource id.
            mAgeView.setText(obj.getAge() + "");
            mLangView.setText(obj.getLang());

            // Honors are laid out two per view_honor row, in at most two rows. Items 0 and 1 fill
            // the first row, items 2 and 3 the second, and any beyond the fourth are not shown.
            // With three honors, the second row sets only image1.
            List<Honor> honorList = obj.getHonorList();
            if (honorList != null && !honorList.isEmpty()) {
                int honorCount = honorList.size();

                if (honorCount >= 1) {
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.view_honor, null);

                    Honor h = honorList.get(0);
                    ImageView iv = (ImageView) v.findViewById(R.id.image1);
                    // An image is set only for a URL that StringUtil accepts; otherwise the
                    // ImageView keeps its layout default.
                    if (StringUtil.isRealUrl(h.getUploadUrl())) {
                        iv.setImageURI(Uri.parse(h.getUploadUrl()));
                    }

                    if (honorCount >= 2) {
                        Honor h1 = honorList.get(1);
                        ImageView iv1 = (ImageView) v.findViewById(R.id.image2);
                        if (StringUtil.isRealUrl(h1.getUploadUrl())) {
                            iv1.setImageURI(Uri.parse(h1.getUploadUrl()));
                        }
                    }
                    // Rows are appended to mHonorLayout, which is not cleared first.
                    mHonorLayout.addView(v);
                }

                if (honorCount >= 3) {
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.view_honor, null);

                    Honor h = honorList.get(2);
                    ImageView iv = (ImageView) v.findViewById(R.id.image1);
                    if (StringUtil.isRealUrl(h.getUploadUrl())) {
                        iv.setImageURI(Uri.parse(h.getUploadUrl()));
                    }

                    if (honorCount >= 4) {
                        Honor h1 = honorList.get(3);
                        ImageView iv1 = (ImageView) v.findViewById(R.id.image2);
                        if (StringUtil.isRealUrl(h1.getUploadUrl())) {
                            iv1.setImageURI(Uri.parse(h1.getUploadUrl()));
                        }
                    }
                    mHonorLayout.addView(v);
                }

            }

            // The thumbnail is set only for a URL that StringUtil accepts; the click handler in
            // init checks the video URL separately.
            if (StringUtil.isRealUrl(obj.getVideoThumb())) {
                mVideoView.setImageURI(Uri.parse(obj.getVideoThumb()));
            }

            // The carousel is started once its images have been set.
            mCarouselView.loop();

            mQueryObj = obj;
        } else {
            // A missing coach is reported as a parse error with a localized message.
            throw new ParseException(getString(R.string.error_parse_data));
        }
    }

}
