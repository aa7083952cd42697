/*
 * Builds a WeChat web-page message from the intent extras, optionally with a thumbnail fetched
 * through Universal Image Loader, sends it with the WeChat SDK and closes. onCreate first checks
 * that the WeChat app is installed and registers the app id. share() then runs, either at once or
 * from the image loader's callback.
 */
package com.elrinex.app.taiji.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elrinex.app.taiji.R;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page (extras "title", "description", "url", "image") to WeChat: extra "media" 1
 * sends it to a friend, 2 to moments. The SDK's answer arrives at wxapi/WXEntryActivity.
 */
public class ShareActivity extends BaseActivity {

    /**
     * Value of the "media" extra that selects the moments timeline; any other value, including a
     * missing extra read as 1, sends to a chat session.
     */
    private static final int MEDIA_TIMELINE = 2;

    /**
     * Edge in pixels of the square thumbnail.
     */
    private static final int THUMB_SIZE = 100;

    private IWXAPI mWXShareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXShareApi = WXAPIFactory.createWXAPI(this, getString(R.string.appid_weixin));
        // Without the WeChat app the user is told and the screen closes; the return keeps
        // registerApp and share from running on a finishing activity.
        if (!mWXShareApi.isWXAppInstalled()) {
            Toast.makeText(this, getString(R.string.shell_weixin_not_installed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mWXShareApi.registerApp(getString(R.string.appid_weixin));

        String image = getIntent().getStringExtra("image");
        // A null, empty or non-URL image extra skips the fetch and shares at once without a
        // thumbnail.
        if (StringUtil.isRealUrl(image)) {
            // The thumbnail is fetched first; the page is shared with or without it.
            ImageLoader.getInstance().loadImage(image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    share(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    share(null);
                }
            });
        } else {
            share(null);
        }
    }

    /**
     * Wraps the url extra in a WXWebpageObject inside a WXMediaMessage with the title and
     * description extras. The message is sent, and the screen finishes whatever sendReq returns.
     */
    private void share(Bitmap image) {
        Intent intent = getIntent();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = intent.getStringExtra("url");

        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = intent.getStringExtra("title");
        message.description = intent.getStringExtra("description");
        if (image != null) {
            // Scaled to exactly 100 by 100 with filtering, ignoring aspect ratio: a 400 by 300
            // image also becomes 100 by 100.
            message.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, gives the request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Example: media 2 gives WXSceneTimeline; media 1, media 3 or no extra at all gives
        // WXSceneSession.
        req.scene = intent.getIntExtra("media", 1) == MEDIA_TIMELINE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWXShareApi.sendReq(req);
        finish();
    }
}
