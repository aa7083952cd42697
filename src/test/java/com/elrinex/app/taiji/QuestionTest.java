/*
 * Drives the app's teaching-question screens under Robolectric against an in-process server store:
 * accounts are made, and questions are asked, applied to and paid through helpers that post the
 * requests the screens send; then screens are built, clicked and polled until the views or the
 * store show the expected state. The helpers ask, apply and teach move a question from pending to
 * applied to in teaching, so most tests call them in that order before logging in as the role
 * whose view they check. Store tables are read as copies taken under the store's lock. After each
 * test the Alipay state is reset.
 */
package com.elrinex.app.taiji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.app.taiji.activity.CoachDetailActivity;
import com.elrinex.app.taiji.activity.CreateQuestionActivity;
import com.elrinex.app.taiji.activity.EvaluationListActivity;
import com.elrinex.app.taiji.activity.GoEvaluateActivity;
import com.elrinex.app.taiji.activity.HomeActivity;
import com.elrinex.app.taiji.activity.ModifyQuestionActivity;
import com.elrinex.app.taiji.activity.PayOrderActivity;
import com.elrinex.app.taiji.activity.PaymentDispatcherActivity;
import com.elrinex.app.taiji.activity.QuestionActivity;
import com.elrinex.app.taiji.activity.QuestionApplyFragment;
import com.elrinex.app.taiji.activity.QuestionApplyListFragment;
import com.elrinex.app.taiji.activity.QuestionBasicFragment;
import com.elrinex.app.taiji.activity.QuestionFinishedFragment;
import com.elrinex.app.taiji.activity.QuestionPendingFragment;
import com.elrinex.app.taiji.activity.QuestionTeachMessageFragment;
import com.elrinex.app.taiji.activity.QuestionTeachingFragment;
import com.elrinex.app.taiji.activity.TeachAllQuestionFragment;
import com.elrinex.app.taiji.activity.TeachClubFragment;
import com.elrinex.app.taiji.activity.TeachCoachAdviceFragment;
import com.elrinex.app.taiji.activity.TeachStudentQuestionFragment;
import com.elrinex.app.taiji.activity.VideoDetailActivity;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.utils.TxFileCloudRequest;
import com.elrinex.app.zlsdk.widget.AchieveVideoActivity;
import com.elrinex.app.zlsdk.widget.AchieveVideoView;
import com.google.gson.JsonObject;
import com.tencent.upload.task.data.FileInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.EvaluationActions;
import standin.server.QuestionActions;
import standin.server.Store;

/** Teaching question jobs: asking, the Teach tab, a question's page, applying, paying a coach, records, finishing. */
public class QuestionTest extends AppTestBase {
    /**
     * Posted by ask as both the video and its thumbnail, so a question's thumbnail click is
     * expected to open VideoDetailActivity with this URL.
     */
    private static final String VIDEO = "http://localhost:8080/static/video1.mp4";
    /**
     * Given to stu as a photo in reusedRowsShowTheirOwnQuestion, where the coach's advice list
     * must show it on stu's row and drop it on oth's.
     */
    private static final String PICTURE = "http://localhost:8080/static/banner1.png";

    /**
     * Runs after every test, so the paid state set by Alipay.setPaid in studentPicksAndPaysACoach
     * does not carry into the next test.
     */
    @After
    public void unpaid() {
        Alipay.reset();
    }

    /**
     * The toolbar action on the Teach tab opens the video picker, and the picked clip leads to
     * CreateQuestionActivity, whose submit is refused twice before a question is stored with the
     * clip uploaded.
     */
    @Test
    public void askAQuestionWithAVideo() throws Exception {
        Accounts.create(0, "stu");
        Accounts.logIn(this, 0, "stu");
        HomeActivity home = teachTab();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_name, 0);
        // pickVideo consumes the activity the toolbar action started and feeds the picked video
        // back to the home screen.
        byte[] clip = pickVideo(home);
        CreateQuestionActivity create = next(CreateQuestionActivity.class);
        // no fee, then no question: refused as the screen checks, nothing sent
        shadowOf(create).clickMenuItem(R.id.action_submit);
        // With both fields empty the fee error shows first, so the fee is checked before the
        // description.
        assertEquals(create.getString(R.string.error_input_question_fee), alertText());
        ((TextView) create.findViewById(R.id.fee_et)).setText("50");
        shadowOf(create).clickMenuItem(R.id.action_submit);
        assertEquals(create.getString(R.string.error_input_question_description), alertText());
        // Both refusals happen before any request, so the store still has no question.
        assertTrue(questions().isEmpty());
        ((TextView) create.findViewById(R.id.question_et)).setText("云手总是不圆，怎么练？");
        shadowOf(create).clickMenuItem(R.id.action_submit);
        // The screen finishes only once the question is accepted, so the store is read after this.
        waitFor(create::isFinishing);
        JsonObject question = questions().get(0);
        // The fee typed as "50" is stored as the double 50.0, and status 0 is a question still
        // pending.
        assertEquals("[云手总是不圆，怎么练？, 50.0, 0]", values(question, "content", "fee", "status"));
        // On success the screen opens the new question's page, passing the same id the store gave
        // it.
        assertEquals(question.get("id").getAsString(), started(QuestionActivity.class).getStringExtra("id"));
        // The stored video URL must name a file holding exactly the bytes pickVideo wrote.
        assertStored(clip, question.get("video").getAsString());
    }

    /**
     * A completed upload calls back once, while an upload cancelled during its signature request
     * neither shows a progress dialog nor calls back.
     */
    @Test
    public void videoCloudReportsAnUploadOnceAndStopsACancelledOne() throws Exception {
        // A bare FragmentActivity hosts the request, so any progress dialog can be looked up in
        // its fragment manager by the "ProgressDialog" tag.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File clip = new File(screen.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "a short clip".getBytes(StandardCharsets.UTF_8));
        List<String> heard = new ArrayList<String>();
        TxFileCloudRequest.OnUploadCallback callback = new TxFileCloudRequest.OnUploadCallback() {
            @Override
            public void onSuccess(FileInfo fileInfo) {
                heard.add("ok");
            }

            @Override
            public void onError(String message) {
                heard.add(message);
            }
        };
        TxFileCloudRequest cloud = new TxFileCloudRequest(screen);
        cloud.uploadVideo(clip.getPath(), callback);
        waitFor(() -> !heard.isEmpty());
        // Idling after the first report lets any second callback run before the list is checked to
        // hold one "ok".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok]", heard.toString());
        // cancelled while it asks for the upload's signature: no upload starts
        List<Runnable> signing = new ArrayList<Runnable>();
        // AsyncTasks are queued into signing instead of running, so the cancel below lands before
        // the queued signature task starts.
        ShadowPausedAsyncTask.overrideExecutor(signing::add);
        cloud.uploadVideo(clip.getPath(), callback);
        cloud.cancel();
        // The queued task runs only after cancel, then the looper is idled so its result is
        // delivered.
        signing.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog and no new entry in heard: the cancelled upload never started.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
        assertEquals("[ok]", heard.toString());
    }

    /**
     * Account types 0, 2 and 1 are used here for the student, the coach and the club, and each
     * type's Teach tab shows its own lists.
     */
    @Test
    public void teachTabByIdentity() throws Exception {
        Accounts.create(0, "stu");
        Accounts.create(0, "oth");
        Accounts.create(2, "coa");
        Accounts.create(1, "clu");
        String mine = ask("stu", "50", "云手");
        String other = ask("oth", "30", "推手");
        // The coach applies only to oth's question, so his advice list should hold that one alone.
        apply("coa", other);
        Accounts.logIn(this, 0, "stu");
        HomeActivity home = teachTab();
        // The lists' data rows are counted from position 1; the student's own list has one row,
        // his question.
        assertTrue(texts(row(rows(find(home, TeachStudentQuestionFragment.class).getView(), 1), 1)).contains("云手"));
        // Both questions show in the all list, newest first, so the student's earlier question
        // sits at position 2.
        rows(find(home, TeachAllQuestionFragment.class).getView(), 2).performItemClick(null, 2, 0); // newest first
        assertEquals(mine, started(QuestionActivity.class).getStringExtra("id"));
        Accounts.logIn(this, 2, "coa");
        home = teachTab();
        rows(find(home, TeachCoachAdviceFragment.class).getView(), 1).performItemClick(null, 1, 0); // the one applied to
        assertEquals(other, started(QuestionActivity.class).getStringExtra("id"));
        // The coach's all list also holds both questions, the one he did not apply to included.
        rows(find(home, TeachAllQuestionFragment.class).getView(), 2);
        Accounts.logIn(this, 1, "clu");
        // The club's list holds both questions.
        rows(find(teachTab(), TeachClubFragment.class).getView(), 2);
    }

    /**
     * The adapters must rebind every field of a row's current question when getView is handed a
     * row that showed another one.
     */
    @Test
    public void reusedRowsShowTheirOwnQuestion() throws Exception {
        Accounts.create(0, "stu", "photo", PICTURE);
        Accounts.create(0, "oth");
        Accounts.create(2, "coa");
        // Questions in asking order: stu's first with coa applying, stu's second without
        // applicants, oth's third with coa applying.
        apply("coa", ask("stu", "50", "云手"));
        ask("stu", "30", "推手");
        apply("coa", ask("oth", "20", "揽雀尾"));
        // a row that showed a question without applicants, reused for one with coa applying: coa's avatar shows
        Accounts.logIn(this, 0, "stu");
        HomeActivity home = teachTab();
        // Newest first, stu's list has his second question (no applicants) at 1 and his first
        // (applied to) at 2; the all list has oth's at 1, stu's second at 2 and stu's first at 3.
        ListView mine = rows(find(home, TeachStudentQuestionFragment.class).getView(), 2);
        ListView all = rows(find(home, TeachAllQuestionFragment.class).getView(), 3);
        // Each call rebinds the row of the question without applicants for a question coa applied
        // to.
        for (View reused : Arrays.asList(mine.getAdapter().getView(2, row(mine, 1), mine), all.getAdapter().getView(3, row(all, 2), all))) {
            assertEquals(View.VISIBLE, reused.findViewById(R.id.point_iv).getVisibility());
            assertEquals(View.VISIBLE, reused.findViewById(R.id.image_ly).getVisibility());
            // Exactly one image in the layout: coa's avatar, with nothing left over from the
            // earlier binding.
            assertEquals(1, ((ViewGroup) reused.findViewById(R.id.image_ly)).getChildCount());
        }
        // the row of stu's question, with stu's photo, reused for oth's: no photo
        Accounts.logIn(this, 2, "coa");
        // coa applied to stu's first and oth's question, so newest first his advice list holds
        // oth's at 1 and stu's at 2.
        ListView advice = rows(find(teachTab(), TeachCoachAdviceFragment.class).getView(), 2);
        assertTrue(picture(row(advice, 2).findViewById(R.id.avatar_iv)).contains(PICTURE));
        // Rebinding stu's row for oth's question, who has no photo, must clear stu's picture from
        // the avatar.
        assertFalse(picture(advice.getAdapter().getView(1, row(advice, 2), advice).findViewById(R.id.avatar_iv)).contains(PICTURE));
    }

    /**
     * A student with an applicant sees the pending part, a coach or club sees the apply part, and
     * once paid the student sees the teaching part.
     */
    @Test
    public void questionPageByRoleAndState() throws Exception {
        Accounts.create(0, "stu");
        long coach = Accounts.create(2, "coa");
        Accounts.create(1, "clu");
        String id = ask("stu", "50", "云手总是不圆");
        apply("coa", id);
        Accounts.logIn(this, 0, "stu");
        QuestionActivity page = page(id, QuestionPendingFragment.class);
        View basic = find(page, QuestionBasicFragment.class).getView();
        // The fee asked as "50" shows as 50.0 next to the student's name and the question text.
        assertTrue(texts(basic).containsAll(Arrays.asList("学员stu", "已支付50.0元", "云手总是不圆")));
        assertTrue(texts(row(rows(find(page, QuestionApplyListFragment.class).getView(), 1), 1)).contains("教练coa"));
        // The thumbnail opens VideoDetailActivity with the VIDEO URL that ask posted.
        basic.findViewById(R.id.simple_drawee_view).performClick();
        assertEquals(VIDEO, next(VideoDetailActivity.class).getIntent().getStringExtra("url"));
        Accounts.logIn(this, 2, "coa");
        page(id, QuestionApplyFragment.class);
        Accounts.logIn(this, 1, "clu");
        page(id, QuestionApplyFragment.class);
        // The fee is passed as "50.0" so the appointment's price matches the question's stored
        // fee.
        teach("stu", coach, id, "50.0");
        Accounts.logIn(this, 0, "stu");
        page(id, QuestionTeachingFragment.class);
    }

    /**
     * Each step holds the button's label before the click, its label after, and the applicant
     * names the student then sees.
     */
    @Test
    public void coachAppliesAndCancels() throws Exception {
        Accounts.create(0, "stu");
        Accounts.create(2, "coa");
        String id = ask("stu", "50", "云手");
        // the button's label before and after the click, and the applicants the student then sees
        String[][] steps = {{"申请指导", "撤销申请", "[教练coa]"}, {"撤销申请", "申请指导", "[]"}};
        for (String[] step : steps) {
            Accounts.logIn(this, 2, "coa");
            QuestionActivity page = page(id, QuestionApplyFragment.class);
            TextView button = (TextView) page.findViewById(R.id.apply_tv);
            // The click is made only once the expected label shows, and the next label is awaited
            // after it.
            waitFor(() -> step[0].equals(button.getText().toString()));
            button.performClick();
            waitFor(() -> step[1].equals(button.getText().toString()));
            Accounts.logIn(this, 0, "stu");
            Fragment list = find(page(id, QuestionApplyListFragment.class), QuestionApplyListFragment.class);
            idle(500);
            ListView rows = (ListView) list.getView().findViewById(android.R.id.list);
            // Either a coach row or the empty layout ends the wait, covering the step with an
            // applicant and the step without.
            waitFor(() -> rows.getCount() > 1 || list.getView().findViewById(R.id.no_data_ly).getVisibility() == View.VISIBLE);
            List<String> names = new ArrayList<String>();
            // Rows from position 1 are Coach items; their names are joined in bracket form, so no
            // applicant gives "[]".
            for (int i = 1; i < rows.getCount(); i++) {
                names.add(((Coach) rows.getItemAtPosition(i)).getName());
            }
            assertEquals(step[2], names.toString());
        }
    }

    /**
     * Picking an applicant leads through the coach's page and a confirm dialog to the pay screen,
     * and the question moves to teaching only after the payment succeeds.
     */
    @Test
    public void studentPicksAndPaysACoach() throws Exception {
        Accounts.create(0, "stu");
        long coach = Accounts.create(2, "coa");
        String id = ask("stu", "50", "云手");
        apply("coa", id);
        Accounts.logIn(this, 0, "stu");
        rows(find(page(id, QuestionApplyListFragment.class), QuestionApplyListFragment.class).getView(), 1).performItemClick(null, 1, 0);
        CoachDetailActivity detail = next(CoachDetailActivity.class);
        // The coach's page carries the question's id, which ties the appointment to it.
        assertEquals(id, detail.getIntent().getStringExtra("question_id"));
        waitFor(() -> "教练coa".equals(((TextView) detail.getSupportActionBar().getCustomView()).getText().toString()));
        detail.findViewById(R.id.ok_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts the pay screen; the wait ends at its start.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent pay = started(PayOrderActivity.class);
        assertEquals(50.0, pay.getDoubleExtra("price", 0), 0);
        // Status 0 still: picking a coach alone does not change the question.
        assertEquals(0, questions().get(0).get("status").getAsInt()); // not before it is paid
        // Alipay is set to paid before the pay screen's button is clicked, so the payment it
        // starts succeeds.
        Alipay.setPaid();
        PayOrderActivity payment = Robolectric.buildActivity(PayOrderActivity.class, pay).setup().get();
        payment.findViewById(R.id.ok_tv).performClick();
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        // The pay screen starts PaymentDispatcherActivity, which is built here so the result is
        // handled and the success toast shows.
        Robolectric.buildActivity(PaymentDispatcherActivity.class, started(PaymentDispatcherActivity.class)).setup();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // Status 1 with coachId set to coa's id is the question now in teaching.
        assertEquals("[1, " + coach + "]", values(questions().get(0), "status", "coachId"));
        page(id, QuestionTeachingFragment.class);
    }

    /**
     * The edit screen loads the question's fields, refuses an unfindable video, keeps working
     * after a failed upload, and saves the new fee, text and video.
     */
    @Test
    public void modifyAPendingQuestion() throws Exception {
        Accounts.create(0, "stu");
        String id = ask("stu", "50", "云手");
        Accounts.logIn(this, 0, "stu");
        page(id, QuestionBasicFragment.class).findViewById(R.id.edit_question_tv).performClick();
        ModifyQuestionActivity edit = next(ModifyQuestionActivity.class);
        TextView fee = (TextView) edit.findViewById(R.id.fee_et);
        // The fee loads from the server as the double 50.0, so the form is filled once it reads
        // "50.0".
        waitFor(() -> "50.0".equals(fee.getText().toString()));
        AchieveVideoView video = (AchieveVideoView) edit.findViewById(R.id.video_avv);
        // a video whose file can't be found is refused, and the next ones still upload
        assertEquals(edit.getString(R.string.fail_to_upload_file), alertAfter(() -> video.upload(Uri.parse("content://none/1"))));
        // The video view's first child reopens the picker, which pickVideo then consumes.
        video.getChildAt(0).performClick();
        pickVideo(edit);
        waitFor(() -> video.getUploadUrl() != null);
        // the upload of another video fails: the first one's URL is gone with it
        ContentValues lost = new ContentValues();
        lost.put(MediaStore.MediaColumns.DISPLAY_NAME, "lost.mp4");
        // The media row is inserted but no file is written for it, so this upload fails.
        video.upload(edit.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lost));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("File not found"));
        // The failed upload also clears the URL of the earlier upload.
        assertNull(video.getUploadUrl());
        video.getChildAt(0).performClick();
        // The content of each pick includes its URI, so this clip's bytes differ from the earlier
        // one's.
        byte[] clip = pickVideo(edit);
        waitFor(() -> video.getUploadUrl() != null);
        fee.setText("80");
        ((TextView) edit.findViewById(R.id.question_et)).setText("云手的腰怎么转？");
        shadowOf(edit).clickMenuItem(R.id.action_submit);
        waitFor(edit::isFinishing);
        View basic = find(page(id, QuestionBasicFragment.class), QuestionBasicFragment.class).getView();
        assertTrue(texts(basic).containsAll(Arrays.asList("已支付80.0元", "云手的腰怎么转？")));
        // The stored video is the last pick, not the first one.
        assertStored(clip, questions().get(0).get("video").getAsString());
    }

    @Test
    public void deleteAQuestion() throws Exception {
        Accounts.create(0, "stu");
        ask("stu", "50", "云手");
        Accounts.logIn(this, 0, "stu");
        rows(find(teachTab(), TeachStudentQuestionFragment.class).getView(), 1).performItemClick(null, 1, 0);
        // Builds the page the list click started, so the question is opened as the list opens it.
        QuestionActivity page = Robolectric.buildActivity(QuestionActivity.class, started(QuestionActivity.class)).setup().get();
        waitFor(() -> find(page, QuestionBasicFragment.class) != null);
        page.findViewById(R.id.delete_question_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(page::isFinishing);
        // After the confirmed delete and the page finishing, no question is left in the store.
        assertTrue(questions().isEmpty());
        View mine = find(teachTab(), TeachStudentQuestionFragment.class).getView();
        idle(500);
        // The student's list shows its empty layout once the deleted question is gone.
        waitFor(() -> mine.findViewById(R.id.no_data_ly).getVisibility() == View.VISIBLE);
    }

    /**
     * The coach sends a text and a voice message and deletes the text; the student then sees the
     * voice message on the left, with no delete and no input.
     */
    @Test
    public void teachingRecordsOfTextAndVoice() throws Exception {
        Accounts.create(0, "stu");
        long coach = Accounts.create(2, "coa");
        String id = ask("stu", "50", "云手");
        apply("coa", id);
        teach("stu", coach, id, "50.0");
        Accounts.logIn(this, 2, "coa");
        QuestionActivity page = page(id, QuestionTeachingFragment.class);
        View send = page.findViewById(R.id.send_tv);
        send.performClick(); // an empty text is not sent
        // An empty input brings up the alert instead of sending.
        assertEquals(page.getString(R.string.message_cant_empty), alertText());
        TextView input = (TextView) page.findViewById(R.id.input_et);
        input.setText("先松肩");
        send.performClick();
        waitFor(() -> input.length() == 0); // sent, the input is cleared
        // a voice message: held to record (the sound lands where the recorder writes), uploaded, sent
        page.findViewById(R.id.switch_iv).performClick();
        View press = page.findViewById(R.id.press_to_say_tv);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        byte[] sound = "a voice".getBytes(StandardCharsets.UTF_8);
        // The bytes written to this file are what the stored audio must match in assertStored.
        Files.write(new File(Environment.getExternalStorageDirectory(), "recording.3gp").toPath(), sound);
        Thread.sleep(2100); // held 2 s at least (the view times it by the wall clock)
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        send.performClick();
        // Once sent, the text input is shown again.
        waitFor(() -> input.isShown()); // sent, back to typing
        // Record 0 is the text, sent first, and record 1 is the voice message.
        String audio = records().get(1).get("audio").getAsString();
        assertStored(sound, audio);
        ListView rows = rows(find(page, QuestionTeachMessageFragment.class).getView(), 2);
        assertTrue(texts(row(rows, 1)).containsAll(Arrays.asList("我", "先松肩")));
        View voice = row(rows, 2).findViewById(R.id.audio_ly);
        // Tells ShadowMediaPlayer the stored audio lasts 1000 ms and prepares without delay, so
        // players of its URL can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects each player the clicks create, in order, for the checks below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        voice.performClick();
        voice.performClick(); // again before it has prepared: the first player is let go, the second plays
        // Idling lets the second player prepare and start.
        idle(10);
        assertTrue(voice.findViewById(R.id.audio_iv).getBackground() instanceof AnimationDrawable); // playing
        // The first player, replaced before it prepared, is in the END state, that is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        // the coach deletes his text
        row(rows, 1).findViewById(R.id.delete_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getCount() == 2);
        // After the delete only the voice record is left, now at index 0.
        assertEquals(audio, records().get(0).get("audio").getAsString());
        // the student reads the voice message; he can neither delete it nor write
        Accounts.logIn(this, 0, "stu");
        page = page(id, QuestionTeachingFragment.class);
        View left = row(rows(find(page, QuestionTeachMessageFragment.class).getView(), 1), 1);
        // The first text of the row is the coach's name, as the row of a message he sent.
        assertEquals("[教练coa]", texts(left).subList(0, 1).toString());
        assertTrue(left.findViewById(R.id.delete_tv).getVisibility() != View.VISIBLE
                && page.findViewById(R.id.input_msg_imv).getVisibility() != View.VISIBLE);
    }

    /**
     * Finishing opens the evaluation screen; the remark is stored with the stars and text given,
     * the coach's average and count are updated, and the page shows the finished part.
     */
    @Test
    public void finishAndEvaluate() throws Exception {
        long student = Accounts.create(0, "stu");
        long coach = Accounts.create(2, "coa");
        String id = ask("stu", "50", "云手");
        apply("coa", id);
        teach("stu", coach, id, "50.0");
        Accounts.logIn(this, 0, "stu");
        QuestionActivity page = page(id, QuestionTeachingFragment.class);
        // The finish item is shown to the student of a question in teaching.
        assertTrue(((Toolbar) page.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_finish).isVisible());
        shadowOf(page).clickMenuItem(R.id.action_finish);
        GoEvaluateActivity evaluate = next(GoEvaluateActivity.class);
        waitFor(() -> "教练coa".equals(((TextView) evaluate.findViewById(R.id.name_tv)).getText().toString()));
        ((ViewGroup) evaluate.findViewById(R.id.star_view)).getChildAt(3).performClick();
        ((TextView) evaluate.findViewById(R.id.content_et)).setText("讲得清楚");
        // The fourth star was clicked (child index 3), so the remark stores 4 stars.
        shadowOf(evaluate).clickMenuItem(R.id.action_submit);
        waitFor(() -> shadowOf(evaluate).peekNextStartedActivity() != null);
        Intent list = started(EvaluationListActivity.class);
        // The evaluation list opens with the student's id as param1 and 0 as param2.
        assertEquals(student + " 0", list.getLongExtra("param1", 0) + " " + list.getIntExtra("param2", -1));
        JsonObject remark;
        // The store is read under its lock, as in records and questions.
        synchronized (server.store()) {
            remark = server.store().table(EvaluationActions.REMARKS).get(0);
        }
        // remarkType 1 with the question's id as teachId, from the student to the coach.
        assertEquals("[" + id + ", 1, 4, 讲得清楚, " + student + ", " + coach + "]",
                values(remark, "teachId", "remarkType", "stars", "content", "fromUserId", "toUserId"));
        // One remark of 4 stars gives the coach an average of 4.0, and one finished teaching.
        assertEquals("[4.0, 1]", values(server.store().find(Store.USERS, coach), "averageRemark", "finishedTeaching"));
        page(id, QuestionFinishedFragment.class);
    }

    /**
     * In the AchieveVideoActivity a screen opened, picks a new video of the gallery (a row of the
     * media store and its file) and hands the result back to the screen; returns the video.
     */
    private static byte[] pickVideo(Activity screen) throws Exception {
        // The screen's next started intent must be the picker's; it is also the request the result
        // is returned for.
        Intent open = shadowOf(screen).getNextStartedActivity();
        AchieveVideoActivity choose = Robolectric.buildActivity(AchieveVideoActivity.class, open).setup().get();
        // Selecting a video starts a gallery pick, consumed by receiveResult below.
        choose.findViewById(R.id.select_video).performClick();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        Uri picked = choose.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // StringUtil.getPath resolves the inserted row's URI to a file path, and the file is then
        // created there so the upload finds it.
        File clip = new File(StringUtil.getPath(choose, picked));
        clip.getParentFile().mkdirs();
        // Adding the URI makes every pick's bytes different, so assertStored tells successive
        // picks apart.
        byte[] video = ("a short clip " + picked).getBytes(StandardCharsets.UTF_8);
        Files.write(clip.toPath(), video);
        // The gallery result goes to the picker, and the picker's result then goes to the screen
        // that opened it.
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        return video;
    }

    // Helpers.

    /** A question asked by a student as CreateQuestionActivity sends it; returns its id. */
    static String ask(String student, String fee, String content) throws Exception {
        // Posted with type 0 credentials, video and thumbnail both set to VIDEO; the id is read
        // from the teaching object of the response.
        return Accounts.post("ask_for_teaching", Accounts.credentials(student, 0), new String[]{"video", VIDEO, "videoThumb", VIDEO,
                "fee", fee, "content", content}).getAsJsonObject("teaching").get("id").getAsString();
    }

    /** The coach applies as QuestionApplyFragment sends it. */
    static void apply(String coach, String id) throws Exception {
        // Posted with type 2 credentials with only the question's id.
        Accounts.post("apply_teaching", Accounts.credentials(coach, 2), new String[]{"teachId", id});
    }

    /** The student appoints the coach at the question's fee as CoachDetailActivity sends it, and pays. */
    static void teach(String student, long coach, String id, String fee) throws Exception {
        // Appoints the type 2 coach at the given fee and takes the order number the server returns
        // for it.
        String orderNo = Accounts.post("appoint_club_or_coach", Accounts.credentials(student, 0), new String[]{"toUserType", "2",
                "toUserId", "" + coach, "price", fee, "expTime", "2030-05-01"}).get("uniOrderId").getAsString();
        // The Alipay notification for that order and fee is what moves the question into teaching
        // for the checks that follow.
        Alipay.notify(Alipay.NOTIFY_URL, orderNo, fee);
    }

    /** Opens the Teach tab of the home screen. */
    private HomeActivity teachTab() throws Exception {
        // Marks the app as not on its first start in HomeActivity's preferences before the screen
        // is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeActivity.PREFERENCE_SYSTEM, Context.MODE_PRIVATE)
                .edit().putBoolean(HomeActivity.FLAG_NOT_FIRST, true).commit();
        // Tab 1 of the tab host is the Teach tab; idling the main looper lets its fragments attach
        // before they are looked up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(R.id.tab_host)).getTabWidget().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Opens a question's page as the lists do; waits for the part of it that shows. */
    private QuestionActivity page(String id, Class<? extends Fragment> shown) throws Exception {
        // The page is opened by id, as the lists open it.
        QuestionActivity page = Robolectric.buildActivity(QuestionActivity.class,
                new Intent().putExtra(QuestionActivity.INTENT_PARAM_LABEL_ID, id)).setup().get();
        // Waits for the expected part both to be added and to have a view, since callers read
        // views from it at once.
        waitFor(() -> find(page, shown) != null && find(page, shown).getView() != null);
        return page;
    }

    /** The fragment of that class a screen shows, among its fragments and theirs. */
    private static Fragment find(FragmentActivity screen, Class<? extends Fragment> type) {
        return find(screen.getSupportFragmentManager(), type);
    }

    /**
     * Searches depth first in the manager's fragment order, descending only into added fragments,
     * and returns the first instance of the type found, or null when none is.
     */
    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The URL is a file the server stored, holding that content. */
    private void assertStored(byte[] content, String url) throws Exception {
        // The file name is the URL's last path segment, so a URL ending in /abc.mp4 is checked
        // against abc.mp4 in the store's files directory.
        assertArrayEquals(content, Files.readAllBytes(new File(server.store().filesDir(), url.substring(url.lastIndexOf('/') + 1)).toPath()));
    }

    private List<JsonObject> records() {
        synchronized (server.store()) {
            // Copied under the store's lock, so the caller reads a snapshot of the records.
            return new ArrayList<JsonObject>(server.store().table(QuestionActions.RECORDS));
        }
    }

    private List<JsonObject> questions() {
        synchronized (server.store()) {
            // Copied under the store's lock, so the caller reads a snapshot of the questions.
            return new ArrayList<JsonObject>(server.store().table(QuestionActions.QUESTIONS));
        }
    }

}
