/*
 * Drives the demo screens and the zlsdk template screens under Robolectric: each test builds a
 * screen with buildActivity().setup(), acts on its views as a user would, then checks views,
 * dialogs, toasts or the test server's store. Helpers inherited from AppTestBase (texts, idle,
 * waitFor, server) carry the time-dependent and server-side parts. Two nested subclasses,
 * SentRecordDemo and NoteScreen, extend screens only to expose state the tests read back.
 */
package com.elrinex.app.taiji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elrinex.app.taiji.test.FilterViewDemo;
import com.elrinex.app.taiji.test.PullRefreshDemo;
import com.elrinex.app.taiji.test.RecordDemo;
import com.elrinex.app.taiji.test.StartViewDemo;
import com.elrinex.app.taiji.test.UploadDemo;
import com.elrinex.app.taiji.widget.AppFilterView;
import com.elrinex.app.taiji.widget.EllipsisAniTextView;
import com.elrinex.app.taiji.widget.InputMessageView;
import com.elrinex.app.taiji.widget.StarView;
import com.elrinex.app.zlsdk.activity.TemplateActivity;
import com.elrinex.app.zlsdk.activity.TemplateDetailActivity;
import com.elrinex.app.zlsdk.activity.TemplateListActivity;
import com.elrinex.app.zlsdk.activity.base.BaseActivity;
import com.elrinex.app.zlsdk.exception.ParseException;
import com.elrinex.app.zlsdk.widget.AchievePhotoActivity;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.FilterView;
import com.elrinex.app.zlsdk.widget.VideoImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** The demo screens and the zlsdk template screens, which no other screen opens. */
public class DemoTest extends AppTestBase {

    @Test
    public void filterDemoReportsTheChosenOption() {
        // setup() runs the activity through create, start and resume, so its views exist when
        // found below.
        Activity demo = Robolectric.buildActivity(FilterViewDemo.class).setup().get();
        // The content frame's first child is the inflated layout root, and the filter is taken as
        // that root's first child, so this depends on the demo layout's order.
        ViewGroup root = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        AppFilterView filter = (AppFilterView) root.getChildAt(0);
        // Before any choice the filter shows only its label.
        assertEquals("[排序]", texts(filter).toString());
        filter.performClick();
        // The click opens the option chooser, which is then the most recently shown dialog.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = chooser.getListView();
        // Picks position 2 with id 2; no row view is passed. The pick must close the chooser and
        // change both the selected index and the label shown.
        options.performItemClick(null, 2, 2);
        assertFalse(chooser.isShowing());
        assertEquals(2, filter.getSelectedIndex());
        assertEquals("[价格最低]", texts(filter).toString());
    }

    /** Widgets of zlsdk that no screen uses yet, driven as a screen would. */
    @Test
    public void filterAndVideoPreviewWidgets() throws Exception {
        // A bare Activity only gives the widgets a context; no layout of its own is needed.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // a filter declared without a column count measures, three to a row, and takes a choice
        FilterView filter = new FilterView(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemValues, "@array/shell_gender_items").build());
        // Width is fixed at 1080 px and height left unspecified, so the filter decides its own
        // height from its rows.
        filter.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Indexes are zero-based, so 1 is the second value of the array.
        filter.setChecked(1);
        assertEquals(1, filter.getCheckedIndex());
        // a video preview seeks to the last frame once the video is prepared
        VideoImageView preview = new VideoImageView(screen, Robolectric.buildAttributeSet().build());
        // The preview holds its own VideoView under the id video_view.
        VideoView video = (VideoView) preview.findViewById(R.id.video_view);
        String url = "http://localhost:8080/static/video1.mp4";
        // Registers a 3000 ms duration for this source with the shadow player, so prepare() below
        // succeeds and the player knows its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        preview.setUri(Uri.parse(url));
        // The shadow VideoView never prepares by itself, so its prepared listener is called by
        // hand with the already prepared player.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // 3000 is the registered duration, so the seek went to the last frame.
        assertEquals(3000, video.getCurrentPosition());
    }

    @Test
    public void pullRefreshDemoStartsRefreshingOnceUp() {
        Activity demo = Robolectric.buildActivity(PullRefreshDemo.class).setup().get();
        ViewGroup list = (ViewGroup) demo.findViewById(R.id.listview);
        // The refresh indicator is the list view's first child.
        View indicator = list.getChildAt(0);
        assertEquals(View.GONE, indicator.getVisibility());
        // Only after 500 ms have passed does refreshing start and the indicator show.
        idle(500);
        assertEquals(View.VISIBLE, indicator.getVisibility());
    }

    /** RecordDemo ignores what is sent; this one keeps it to show what the input bar sends. */
    public static class SentRecordDemo extends RecordDemo {
        /**
         * Null until the input bar sends; each send overwrites it.
         */
        InputMessageView.MessageInfo sent;

        @Override
        public void onSend(InputMessageView.MessageInfo info) {
            sent = info;
        }
    }

    @Test
    public void recordDemoSendsTextAndDeletesARecording() throws Exception {
        // Building the subclass rather than RecordDemo is what lets onSend be observed.
        SentRecordDemo demo = Robolectric.buildActivity(SentRecordDemo.class).setup().get();
        ((TextView) demo.findViewById(R.id.input_et)).setText("明早七点练拳");
        // A text send carries the typed content and no file.
        demo.findViewById(R.id.send_tv).performClick();
        assertEquals("明早七点练拳", demo.sent.getContent());
        assertNull(demo.sent.getFile());

        // Switches the bar from typing to voice input, which shows the press-to-talk view.
        demo.findViewById(R.id.switch_iv).performClick();
        View press = demo.findViewById(R.id.press_to_say_tv);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; only the
        // action matters to the bar.
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(2100); // the bar times the recording by the wall clock; under 2 s it drops it
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A recording longer than 2 s is kept and shown in the play bar; 2100 ms shows as 00:02.
        assertEquals(View.VISIBLE, demo.findViewById(R.id.play_voice_ly).getVisibility());
        assertEquals("00:02", ((TextView) demo.findViewById(R.id.time_tv)).getText().toString());

        // deleted while it plays: the end of the playing time does not bring it back
        String recording = new File(Environment.getExternalStorageDirectory(), "recording.3gp").getPath();
        // The path the bar records to; a 2000 ms duration is registered so playing it works with
        // the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(2000, 0));
        demo.findViewById(R.id.play_tv).performClick();
        // Halfway through the 2000 ms playing time the recording is deleted.
        idle(500);
        demo.findViewById(R.id.delete_iv).performClick();
        // The deletion toast ends with the deleted file's path.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("/recording.3gp"));
        assertEquals(View.GONE, demo.findViewById(R.id.play_voice_ly).getVisibility());
        assertEquals(View.VISIBLE, press.getVisibility());
        // 3000 ms runs past the end of playback; the play bar must stay hidden.
        idle(3000);
        assertEquals(View.GONE, demo.findViewById(R.id.play_voice_ly).getVisibility());

        // a press taken over by a parent ends as a release (too short here): the dialog goes
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The press shows the recording dialog, kept to check it closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ACTION_CANCEL is handled as a release after almost no time, so the bar reports the
        // recording as too short and resets its label.
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertFalse(dialog.isShowing());
        assertEquals(demo.getString(R.string.record_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(demo.getString(R.string.press_to_say), ((TextView) press).getText().toString());

        // the dialog's dots stop while their view is off the window, and start again once it is back
        ViewGroup content = (ViewGroup) demo.findViewById(android.R.id.content);
        // A standalone copy of the dialog's animated text view, with no attributes, added to
        // content so it is attached to the window.
        EllipsisAniTextView dots = new EllipsisAniTextView(demo, null);
        content.addView(dots);
        dots.animateText("正在录音");
        idle(500);
        // Removed 500 ms into the animation; the 1000 ms detached adds no further dot, so the text
        // still ends with one dot.
        content.removeView(dots);
        idle(1000);
        assertEquals("正在录音.", dots.getText().toString());
        content.addView(dots);
        // Once attached again the animation resumes, and after 1000 ms a second dot has been
        // added.
        idle(1000);
        assertEquals("正在录音..", dots.getText().toString());
    }

    @Test
    public void startViewDemoShowsThreeOfFiveStars() {
        Activity demo = Robolectric.buildActivity(StartViewDemo.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so the star row is built before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        StarView stars = (StarView) demo.findViewById(R.id.star_view);
        // Five star children, three of them selected, as the demo sets.
        assertEquals(5, stars.getChildCount());
        assertEquals(3, stars.getSelectedStarCount());
        stars.setStarNum(4); // once laid out, as a reused list row sets it
        assertEquals(4, stars.getSelectedStarCount());
    }

    @Test
    public void uploadDemoUploadsTheCroppedPictureAndShowsIt() throws Exception {
        UploadDemo demo = Robolectric.buildActivity(UploadDemo.class).setup().get();
        AchievePhotoView photo = (AchievePhotoView) demo.findViewById(R.id.upload_apv);
        // Tapping the image asks AchievePhotoActivity for a picture by starting it for a result.
        demo.findViewById(R.id.achieve_photo_sdv).performClick();
        // Takes the recorded start so its intent can be answered below.
        ShadowActivity.IntentForResult pick = shadowOf(demo).getNextStartedActivityForResult();
        assertEquals(AchievePhotoActivity.class.getName(), pick.intent.getComponent().getClassName());

        // what AchievePhotoActivity returns after cropping: the cropped picture in the cache dir
        File cropped = new File(demo.getCacheDir(), "cropped.png");
        // Writes a real 8×8 PNG so the upload has bytes to send and compare.
        FileOutputStream out = new FileOutputStream(cropped);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivers the result to the demo's onActivityResult under the request that was started;
        // viewId routes it to the upload_apv view, and uri and path give the cropped file.
        shadowOf(demo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("viewId", R.id.upload_apv).putExtra("uri", Uri.fromFile(cropped))
                .putExtra("path", cropped.getPath()));

        // The upload runs off the main thread, so the test polls until the view records the
        // returned URL.
        waitFor(() -> photo.getUploadUrl() != null);
        // Exactly one stored file whose name ends with upload.png must exist, holding the same
        // bytes as the cropped picture.
        File[] stored = server.store().filesDir().listFiles((dir, name) -> name.endsWith("upload.png"));
        assertEquals(1, stored.length);
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(stored[0].toPath()));
        // The URL returned by the server points at the stored file, and the view shows that same
        // URL as its image.
        assertTrue(photo.getUploadUrl().endsWith("/files/" + stored[0].getName()));
        assertEquals(photo.getUploadUrl(), photo.getImageUri().toString());
        // A photo in place makes the delete button visible.
        assertEquals(View.VISIBLE, demo.findViewById(R.id.achieve_photo_delete_iv).getVisibility());
    }

    @Test
    public void templateListOpensWithItsTitleAndEndsItsFirstLoad() throws Exception {
        // The raw class is built, so the record type is left as a wildcard.
        TemplateListActivity<?> list = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        // The action bar's custom view is a TextView showing the template's default title.
        assertEquals("标题", ((TextView) list.getSupportActionBar().getCustomView()).getText().toString());
        // the first load starts after 500 ms; its request names no action (id 0, no url), so it
        // fails, reports it, and ends
        idle(500);
        // The failure is reported in a dialog that shows up asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Bad URL"));
        ViewGroup refresh = (ViewGroup) list.findViewById(R.id.refresh_view_srl);
        // The refresh view's first child is hidden once the load has ended.
        assertEquals(View.GONE, refresh.getChildAt(0).getVisibility());
    }

    /** A screen that keeps its one field's text, naming it in putRestoreField. */
    public static class NoteScreen extends BaseActivity {
        /**
         * Set in onCreate; each recreated instance has its own.
         */
        TextView note;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The field is assigned inside the call, so it refers to the view that is shown.
            setContentView(note = new TextView(this));
        }

        @Override
        protected void putRestoreField(List<TextView> fieldList) {
            // Fields listed here are the ones BaseActivity saves and restores, as the recreate
            // check below shows.
            fieldList.add(note);
        }
    }

    @Test
    public void templateScreensOpenAndKeepTheirFields() throws Exception {
        TemplateActivity plain = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        assertEquals("标题", ((TextView) plain.getSupportActionBar().getCustomView()).getText().toString());
        TemplateDetailActivity<?> detail = Robolectric.buildActivity(TemplateDetailActivity.class).setup().get();
        assertEquals("标题", ((TextView) detail.getSupportActionBar().getCustomView()).getText().toString());
        // a detail that gives no record (the template names no record class) is refused
        try {
            // An empty data object yields no record, so ParseException is expected; fail() runs
            // only if nothing is thrown.
            detail.onPostRequestSuccess(0, new JSONObject("{\"data\":{}}"));
            fail();
        } catch (ParseException expected) {
        }
        // a field's text comes back when the screen is recreated
        ActivityController<NoteScreen> notes = Robolectric.buildActivity(NoteScreen.class).setup();
        notes.get().note.setText("云手");
        // recreate() destroys the activity and builds a new instance from its saved state; the new
        // note must hold the text.
        assertEquals("云手", notes.recreate().get().note.getText().toString());
    }
}
