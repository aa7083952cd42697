package com.elrinex.app.zlsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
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
        // With no real URL no source is set, but the seek below still runs.
        if (StringUtil.isRealUrl(mUrl)) {
            mVideoView.setVideoURI(Uri.parse(mUrl));
        }
        // The duration is read right after setting the source, before playback is prepared, so it
        // may not be the real length.
        mVideoView.seekTo(mVideoView.getDuration());
    }

    public void setUri(Uri uri) {
        mVideoView.setVideoURI(uri);
        mVideoView.seekTo(mVideoView.getDuration());
    }
}
