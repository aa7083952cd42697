/*
 * Checks the "url" extra before any layout is set. With a real URL it shows the video layout with
 * a titled action bar, and init() plays the stream in a VideoView with standard media controls.
 * The up arrow closes the screen.
 */
package com.elrinex.app.taiji.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;
import com.elrinex.app.zlsdk.anotation.Autowired;
import com.elrinex.app.zlsdk.utils.StringUtil;

/**
 * Plays the video at the "url" extra; without a usable URL it says so and closes.
 */
public class VideoDetailActivity extends BaseActivity {

    @Autowired(id = R.id.video_vv)
    private VideoView mVideoView;

    /**
     * The extra's value, kept from onCreate for init().
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra("url");
        // A null, empty or non-URL extra ends the screen here, before setContentView, so the video
        // layout is never inflated.
        if (!StringUtil.isRealUrl(mUrl)) {
            Toast.makeText(this, getString(R.string.no_video), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_video_detail);
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            // The up arrow's taps arrive as android.R.id.home and finish the screen in
            // onOptionsItemSelected.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setCustomView(R.layout.actionbar_title_only);
            TextView titleView = (TextView) actionBar.getCustomView();
            titleView.setText(getString(R.string.net_video));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        super.init();
        // Playback is skipped when the field is not bound.
        if (mVideoView != null) {
            // The MediaController gives play, pause and seek controls. start() requests playback,
            // and VideoView begins once the stream is prepared.
            mVideoView.setMediaController(new MediaController(this));
            mVideoView.setVideoURI(Uri.parse(mUrl));
            mVideoView.start();
        }
    }
}
