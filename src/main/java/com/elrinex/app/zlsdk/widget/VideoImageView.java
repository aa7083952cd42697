package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.utils.StringUtil;

public class VideoImageView extends FrameLayout {
    private VideoView mVideoView;
    private String mUrl;

    public VideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_video_image, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoImageView);
        // Null when the videoUri attribute is absent.
        mUrl = typedArray.getString(R.styleable.VideoImageView_videoUri);
        typedArray.recycle();

        mVideoView = (VideoView) findViewById(R.id.video_view);
        // With no real URL no source is set, so none is prepared.
        if (StringUtil.isRealUrl(mUrl)) {
            mVideoView.setVideoURI(Uri.parse(mUrl));
        }
        // The duration is known only once a source is prepared, so the seek to the last frame
        // waits for that, for this source and for each one setUri sets.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.seekTo(mp.getDuration());
            }
        });
    }

    public void setUri(Uri uri) {
        mVideoView.setVideoURI(uri);
    }
}
