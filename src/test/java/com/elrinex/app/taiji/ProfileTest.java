/*
 * Robolectric tests of the profile screens for each user type against the local server, checking
 * both what the screens show and what the server stores. personalPage registers and logs in a user
 * and opens PersonalActivity. edit opens ModifyUserActivity from it, and saveAndReturn saves,
 * resumes the personal page and reads it back. pickPicture plays the gallery and crop screens by
 * copying PICTURE into files, and assertStored compares uploads byte for byte with it.
 * chooseDistrict short-cuts the district picker, while districtPickersReturnThePlace drives the
 * real pickers.
 */
package com.elrinex.app.taiji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.app.taiji.activity.BalanceActivity;
import com.elrinex.app.taiji.activity.ChooseAddressActivity;
import com.elrinex.app.taiji.activity.ChooseAddressLetterActivity;
import com.elrinex.app.taiji.activity.CourseListActivity;
import com.elrinex.app.taiji.activity.EvaluationListActivity;
import com.elrinex.app.taiji.activity.HomeActivity;
import com.elrinex.app.taiji.activity.MakeOrderActivity;
import com.elrinex.app.taiji.activity.ModifyUserActivity;
import com.elrinex.app.taiji.activity.OrderListActivity;
import com.elrinex.app.taiji.activity.PersonalActivity;
import com.elrinex.app.taiji.activity.PublishNoticeActivity;
import com.elrinex.app.taiji.activity.SettingActivity;
import com.elrinex.app.taiji.entity.Honor;
import com.elrinex.app.taiji.widget.UploadHonorView;
import com.elrinex.app.taiji.widget.listviewfilter.PinnedHeaderListView;
import com.elrinex.app.zlsdk.entity.Address;
import com.elrinex.app.zlsdk.utils.StringUtil;
import com.elrinex.app.zlsdk.widget.AchievePhotoActivity;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.AchieveVideoActivity;
import com.elrinex.app.zlsdk.widget.AchieveVideoView;
import com.elrinex.app.zlsdk.widget.DropdownView;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.MultiImageView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Profile jobs: the Mine tab, the personal page, editing each identity's profile, the district, the notice. */
public class ProfileTest extends AppTestBase {
    /**
     * Every picked picture is a copy of this file. assertStored and the upload log check compare
     * against its bytes and its length.
     */
    private static final File PICTURE = new File("stubs/server/static/banner1.png");

    @Test
    public void mineTabShowsTheUserAndOpensItsCells() throws Exception {
        // Sets HomeActivity's not-first flag before any home screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeActivity.PREFERENCE_SYSTEM, Context.MODE_PRIVATE)
                .edit().putBoolean(HomeActivity.FLAG_NOT_FIRST, true).commit();
        int[][] cells = { // the cells of MineStudentFragment, and of MineClubFragment and MineCoachFragment
                {R.id.user_ly, R.id.balance_ly, R.id.vip_ly, R.id.evaluation_ly, R.id.order_ly},
                {R.id.user_ly, R.id.balance_ly, R.id.course_ly, R.id.evaluation_ly, R.id.publish_ly}};
        // This table runs parallel to cells: the screen at [page][cell] is the one the cell at the
        // same place must open.
        Class<?>[][] screens = {
                {PersonalActivity.class, BalanceActivity.class, MakeOrderActivity.class, EvaluationListActivity.class, OrderListActivity.class},
                {PersonalActivity.class, BalanceActivity.class, CourseListActivity.class, EvaluationListActivity.class, PublishNoticeActivity.class}};
        String[] names = {"学员", "会馆", "教练"}; // Accounts.create's names
        for (int userType = 0; userType <= 2; userType++) {
            // The id is needed below to check the extras of the evaluation and course-list
            // screens.
            long id = Accounts.create(userType, "mine" + userType);
            Accounts.logIn(this, userType, "mine" + userType);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ((FragmentTabHost) home.findViewById(R.id.tab_host)).getTabWidget().getChildAt(2).performClick();
            waitFor(() -> home.findViewById(R.id.name_tv) != null
                    && ((TextView) home.findViewById(R.id.name_tv)).length() > 0);
            List<String> shown = texts(home.findViewById(R.id.user_ly));
            // The first text of user_ly is the display name, for example 学员mine0 for a student.
            // The second is the login.
            assertEquals(names[userType] + "mine" + userType, shown.get(0));
            assertEquals("mine" + userType, shown.get(1));
            assertEquals("0.00", ((TextView) home.findViewById(R.id.balance_tv)).getText().toString());
            if (userType == 0) {
                // A student's page shows its VIP state as not_open. Clubs and coaches show no_auth
                // as the third text of user_ly.
                assertEquals(home.getString(R.string.not_open), ((TextView) home.findViewById(R.id.is_open_tv)).getText().toString());
            } else {
                assertEquals(home.getString(R.string.no_auth), shown.get(2));
            }
            // Clubs and coaches share row 1 of cells and screens; students use row 0.
            int page = userType == 0 ? 0 : 1;
            for (int cell = 0; cell < cells[page].length; cell++) {
                home.findViewById(cells[page][cell]).performClick();
                // Each click is read at once, so every cell must start exactly the screen that
                // sits beside it in the table.
                Intent started = shadowOf(home).getNextStartedActivity();
                assertEquals(screens[page][cell].getName(), started.getComponent().getClassName());
                if (screens[page][cell] == EvaluationListActivity.class) {
                    // Evaluations get the user's id as a long in param1 and its type in param2.
                    assertEquals(id, started.getLongExtra("param1", 0));
                    assertEquals(userType, started.getIntExtra("param2", -1));
                } else if (screens[page][cell] == CourseListActivity.class) {
                    // The course list instead gets the id as a string in param1 and the type in
                    // param3.
                    assertEquals("" + id, started.getStringExtra("param1"));
                    assertEquals(userType, started.getIntExtra("param3", -1));
                }
            }
            ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_name, 0);
            assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void personalPageShowsTheStudentAndItsSavedEdit() throws Exception {
        ActivityController<PersonalActivity> page = personalPage(0, "stu", "学员stu");
        // Before any edit, the student's page shows only its phone.
        assertEquals("[13800000000]", texts(page.get().findViewById(R.id.content_ly)).toString());
        ModifyUserActivity edit = edit(page);
        // The edit form loads the user from the server, so its name arrives after setup.
        waitFor(() -> "学员stu".equals(text(edit, R.id.name_lbv)));
        // the name left empty: the field says so and nothing is sent
        type(edit, R.id.name_lbv, "");
        edit.findViewById(R.id.ok_tv).performClick();
        // The empty name is refused in a dialog, and the stored name below stays 学员stu.
        assertEquals("姓名不能为空", alertText());
        assertEquals("学员stu", user("stu", 0).get("name").getAsString());
        // made read-only, the gender and the district open nothing when tapped; their errors and the name's clear
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.gender_lbv, R.id.district_lbv}) {
            LabelView field = (LabelView) edit.findViewById(id);
            // Editable is restored after each touch, because the fields are filled in normally
            // further down.
            field.setEditable(false);
            touch(field.getTextView());
            field.setEditable(true);
            field.getTextView().setError(null);
        }
        ((LabelView) edit.findViewById(R.id.name_lbv)).getTextView().setError(null);
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(edit).peekNextStartedActivity());
        // a choice saved while nothing is chosen comes back as nothing chosen
        DropdownView choice = new DropdownView(edit);
        choice.setTag("gender");
        choice.setItemValues(new String[]{"男", "女"});
        choice.saveData();
        choice.restoreData();
        assertEquals(-1, choice.getSelection());

        pickPicture(edit, edit.findViewById(R.id.achieve_photo_sdv));
        AchievePhotoView avatar = (AchievePhotoView) edit.findViewById(R.id.upload_apv);
        // The avatar counts as uploaded once the view holds the URL the server returned.
        waitFor(() -> avatar.getUploadUrl() != null);
        type(edit, R.id.name_lbv, "小红");
        type(edit, R.id.gender_lbv, "女");
        type(edit, R.id.birthday_lbv, "2001-02-03");
        type(edit, R.id.phone_lbv, "13900000000");
        chooseDistrict(edit, new Address("330100", "杭州"));
        // The personal page then shows the new phone and the city name, 杭州.
        assertEquals("[13900000000, 杭州]", saveAndReturn(edit, page, "小红").toString());
        // The district is stored twice: its code 330100 as appCity and its name as appCityStr.
        assertEquals("[小红, 女, 2001-02-03, 13900000000, 330100, 杭州, " + avatar.getUploadUrl() + "]",
                values(user("stu", 0), "name", "sex", "birthday", "tel", "appCity", "appCityStr", "photo"));
        assertStored(avatar.getUploadUrl());
    }

    @Test
    public void coachSavesItsProfileWithPhotosAndVideo() throws Exception {
        ActivityController<PersonalActivity> page = personalPage(2, "coa", "教练coa");
        ModifyUserActivity edit = edit(page);
        // The form fills in from the server; the coach's stored fee of 100 is the sign that it has
        // loaded.
        waitFor(() -> "100".equals(text(edit, R.id.club_fee_lbv)));
        assertEquals("简介coa", ((TextView) edit.findViewById(R.id.person_resume_tv)).getText().toString());
        // two more photos beside the one it has, each through the photo picker and uploaded
        MultiImageView photos = (MultiImageView) edit.findViewById(R.id.picture_miv);
        // Counting starts at 2 because the coach already has one photo. Each pick goes through the
        // last child of the photo view.
        for (int added = 2; added <= 3; added++) {
            pickPicture(edit, photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.achieve_photo_sdv));
            // A copy of the loop variable, because the lambda below may only read an effectively
            // final local.
            int count = added;
            waitFor(() -> photos.getUploadUrlList().size() == count);
        }
        // the video: picked in AchieveVideoActivity from the gallery, uploaded to the video cloud with its sign
        ContentValues row = new ContentValues(); // the gallery's video: a row of the media store and its file
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        Uri picked = edit.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // StringUtil.getPath resolves the media-store row to a file path, where the clip's bytes
        // are then written.
        File clip = new File(StringUtil.getPath(edit, picked));
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "a short clip".getBytes(StandardCharsets.UTF_8));
        AchieveVideoView video = (AchieveVideoView) edit.findViewById(R.id.video_avv);
        // The first child of the video view opens AchieveVideoActivity. Its intent is kept so the
        // result can be handed back against it.
        video.getChildAt(0).performClick();
        Intent open = shadowOf(edit).getNextStartedActivity();
        AchieveVideoActivity choose = Robolectric.buildActivity(AchieveVideoActivity.class, open).setup().get();
        choose.findViewById(R.id.select_video).performClick();
        // Answers the gallery intent that select_video started with the picked video's URI.
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        shadowOf(edit).receiveResult(open, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        waitFor(() -> video.getUploadUrl() != null);
        UploadHonorView honors = (UploadHonorView) edit.findViewById(R.id.upload_honor_uhv);
        ((TextView) honors.findViewById(R.id.honor_input_name_et)).setText("推手冠军");
        pickPicture(edit, honors.findViewById(R.id.honor_upload_tv));
        // An honor is listed only after its named picture is uploaded.
        waitFor(() -> honors.getHonorList().size() == 1);

        type(edit, R.id.club_name_lbv, "张教练");
        type(edit, R.id.gender_lbv, "女");
        type(edit, R.id.birthday_lbv, "1975-05-06");
        type(edit, R.id.taiji_genre_lbv, "杨式");
        type(edit, R.id.contact_phone_lbv, "13700000000");
        type(edit, R.id.lang_lbv, "英语");
        // The fee typed as 200 is stored as 200元/小时 under shoufei, as the saved values below show.
        type(edit, R.id.club_fee_lbv, "200");
        ((TextView) edit.findViewById(R.id.person_resume_tv)).setText("三十年拳龄");
        chooseDistrict(edit, new Address("370200", "青岛"));
        assertEquals("[13700000000, 青岛]", saveAndReturn(edit, page, "张教练").toString());
        JsonObject saved = user("coa", 2);
        assertEquals("[张教练, 女, 1975-05-06, 杨式, 13700000000, 英语, 200元/小时, 三十年拳龄, 370200, 青岛]", values(saved,
                "name", "sex", "birthday", "liupai", "tel", "waiyu", "shoufei", "content", "appCity", "appCityStr"));
        // pic2 to pic4 hold the three photo URLs in order: the existing one and the two added.
        assertEquals(photos.getUploadUrlList().toString(), values(saved, "pic2", "pic3", "pic4"));
        // pic5 stays empty beside the video's URL.
        assertEquals("[, " + video.getUploadUrl() + "]", values(saved, "pic5", "video"));
        assertEquals("[" + honors.getHonorList().get(0).getUploadUrl() + ", 推手冠军]", values(saved, "ry1", "content1"));
        assertStored(photos.getUploadUrlList().get(2));
        // The server stores an upload under the last path segment of its URL, so the stored clip
        // must match the written bytes exactly.
        String stored = video.getUploadUrl().substring(video.getUploadUrl().lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(server.store().filesDir(), stored).toPath()));
    }

    @Test
    public void clubSavesItsProfileWithHonors() throws Exception {
        ActivityController<PersonalActivity> page = personalPage(1, "clu", "会馆clu");
        ModifyUserActivity edit = edit(page);
        // The contact name field filling in shows the club's data has loaded.
        waitFor(() -> "联系人".equals(text(edit, R.id.contact_name_tv)));
        // two honors, each named, picked, logged and uploaded
        UploadHonorView honors = (UploadHonorView) edit.findViewById(R.id.upload_honor_uhv);
        String[] names = {"全国冠军", "优秀会馆"};
        for (int i = 0; i < names.length; i++) {
            ((TextView) honors.findViewById(R.id.honor_input_name_et)).setText(names[i]);
            pickPicture(edit, honors.findViewById(R.id.honor_upload_tv));
            int count = i + 1;
            // Each upload also writes one log message to the server, so the wait lasts for both
            // counts.
            waitFor(() -> honors.getHonorList().size() == count && server.store().logMessages().size() == count);
        }
        String log = server.store().logMessages().get(0);
        // The logged size equals PICTURE's length because pickPicture's crop is a plain copy of
        // the picked file.
        assertTrue(log, log.matches("ModifyUserActivity   true  path:.*/crop_\\d+\\.jpg  size:" + PICTURE.length()));
        // The honors are compared as sets, so their order on screen does not matter.
        assertEquals(new HashSet<String>(Arrays.asList(names)), new HashSet<String>(texts(honors.findViewById(R.id.image_ly))));

        type(edit, R.id.club_name_lbv, "太极会馆");
        type(edit, R.id.tel_lbv, "02088888888");
        type(edit, R.id.taiji_genre_lbv, "孙式");
        type(edit, R.id.club_fee_lbv, "300");
        type(edit, R.id.lang_lbv, "日语");
        type(edit, R.id.contact_name_tv, "李馆长");
        type(edit, R.id.contact_phone_lbv, "13600000000");
        type(edit, R.id.address_lbv, "天河路2号");
        ((TextView) edit.findViewById(R.id.introduce_et)).setText("百年老馆");
        chooseDistrict(edit, new Address("440100", "广州"));
        assertEquals("[02088888888, 广州]", saveAndReturn(edit, page, "太极会馆").toString());
        JsonObject saved = user("clu", 1);
        // A club stores its fee as typed under money, unlike a coach's shoufei, and its contact
        // phone under mobile.
        assertEquals("[太极会馆, 02088888888, 孙式, 300, 日语, 李馆长, 13600000000, 天河路2号, 百年老馆, 440100, 广州]",
                values(saved, "name", "tel", "liupai", "money", "waiyu", "contact", "mobile", "address", "content",
                        "appCity", "appCityStr"));
        // each honor is sent with its name, beside the introduction
        List<Honor> sent = honors.getHonorList();
        // Honors are sent in pairs, ryN with the URL and contentN with the name, numbered from 1.
        assertEquals(Arrays.asList(sent.get(0).getUploadUrl(), sent.get(0).getName(), sent.get(1).getUploadUrl(),
                sent.get(1).getName()).toString(), values(saved, "ry1", "content1", "ry2", "content2"));
        assertStored(sent.get(0).getUploadUrl());
        // the personal page's edit shows the honors the server holds
        View shown = edit(page).findViewById(R.id.image_ly);
        waitFor(() -> texts(shown).size() == 2);
        assertTrue(texts(shown).containsAll(Arrays.asList(names)));
    }

    @Test
    public void districtPickersReturnThePlace() throws Exception {
        Accounts.create(0, "geo");
        Accounts.logIn(this, 0, "geo");
        // OPERATOR_MODIFY opens the form for editing the logged-in user.
        ModifyUserActivity edit = Robolectric.buildActivity(ModifyUserActivity.class,
                new Intent().putExtra(ModifyUserActivity.INTENT_OPERATOR, ModifyUserActivity.OPERATOR_MODIFY)).setup().get();
        waitFor(() -> "学员geo".equals(text(edit, R.id.name_lbv)));
        // Renames one region in the store to 武汉市. The city list then ends with that name, while
        // the hot grid still shows 武汉.
        server.store().data("regions").getAsJsonArray().get(19).getAsJsonObject().addProperty("name", "武汉市");
        // a hot city
        ChooseAddressLetterActivity picker = openDistrictPicker(edit);
        GridView hot = (GridView) picker.findViewById(R.id.hot_city_gv);
        assertEquals("[北京, 上海, 广州, 深圳, 杭州, 武汉]", texts(hot).toString());
        PinnedHeaderListView list = (PinnedHeaderListView) picker.findViewById(android.R.id.list);
        // Section letters sit among the cities; ten letters in all.
        assertEquals("[B, 北京, C, 成都, 长沙, G, 广州, H, 杭州, J, 济南, N, 南京, 宁波, Q, 青岛, S, 上海, 深圳, 苏州, T, 天津, W, 武汉市]",
                rows(list).toString());
        // the index bar scrolls to a letter's section, whose letter the pinned header then shows
        View bar = picker.findViewById(R.id.index_bar);
        float y = bar.getHeight() * 3.5f / 10; // H, the 4th of the 10 letters
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // Lets the list's scroll to the touched section run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // H's section begins after B, 北京, C, 成都, 长沙, G and 广州, which is 7 rows past the headers.
        assertEquals(list.getHeaderViewsCount() + 7, list.getFirstVisiblePosition());
        assertEquals("[H, 杭州, J, 济南]", texts(list).subList(0, 4).toString());
        Field pinned = PinnedHeaderListView.class.getDeclaredField("mHeaderView"); // drawn over the list, not a child
        // The pinned header is a private field, readable only through reflection.
        pinned.setAccessible(true);
        assertEquals("H", ((TextView) pinned.get(list)).getText().toString());
        hot.performItemClick(hot.getChildAt(5), 5, 5); // 武汉, which the server names otherwise: no choice
        // The picker stays open, so nothing was chosen.
        assertFalse(picker.isFinishing());
        hot.performItemClick(hot.getChildAt(4), 4, 4);
        // The picker must be finishing; its result goes back to the edit form, which shows the
        // city.
        returnTo(edit, picker);
        assertEquals("杭州", text(edit, R.id.district_lbv));
        // a search that matches nothing lists nothing; one that matches lists its city, which is chosen
        ChooseAddressLetterActivity searched = openDistrictPicker(edit);
        ListView found = (ListView) searched.findViewById(android.R.id.list);
        // The search button reveals the search field read below.
        searched.findViewById(R.id.search_button).performClick();
        EditText search = (EditText) searched.findViewById(R.id.search_src_text);
        search.setText("纽约");
        waitFor(() -> rows(found).isEmpty());
        search.setText("岛");
        // 岛 matches only 青岛, listed under its letter Q.
        waitFor(() -> rows(found).equals(Arrays.asList("Q", "青岛")));
        // One past the headers is the Q row, so this position is 青岛.
        found.performItemClick(null, found.getHeaderViewsCount() + 1, 0);
        returnTo(edit, searched);
        assertEquals("青岛", text(edit, R.id.district_lbv));
        edit.findViewById(R.id.ok_tv).performClick();
        waitFor(edit::isFinishing);
        // Saving stores the code of the searched city, 370200 for 青岛, with its name.
        assertEquals("[370200, 青岛]", values(user("geo", 0), "appCity", "appCityStr"));

        // the other picker: the provinces, of which one is chosen
        ChooseAddressActivity provinces = Robolectric.buildActivity(ChooseAddressActivity.class).setup().get();
        ListView rows = (ListView) provinces.findViewById(android.R.id.list);
        // The province list is complete once it holds ten rows.
        waitFor(() -> rows.getAdapter().getCount() == 10);
        // Position 5 is 山东省, with code 370000.
        rows.performItemClick(null, 5, 5);
        Address chosen = shadowOf(provinces).getResultIntent().getParcelableExtra("address");
        assertEquals("370000 山东省", chosen.getId() + " " + chosen.getName());
    }

    private ChooseAddressLetterActivity openDistrictPicker(Activity edit) throws Exception {
        ((LabelView) edit.findViewById(R.id.district_lbv)).getTextView().performClick();
        ChooseAddressLetterActivity picker = next(ChooseAddressLetterActivity.class);
        // Waits until the server's cities have filled the list past its headers.
        waitFor(() -> !rows((ListView) picker.findViewById(android.R.id.list)).isEmpty());
        return picker;
    }

    /** Taps a view as a finger would. */
    private static void touch(View view) {
        // A press and a release at (1, 1) inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs what the touch posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of a screen that finished back to the screen that opened it. */
    private static void returnTo(Activity screen, Activity opened) {
        // The opened screen must have finished before its result means anything.
        assertTrue(opened.isFinishing());
        // The result is delivered against the intent the opened screen was started with, which is
        // how receiveResult matches it to the request.
        shadowOf(screen).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** The rows of a list past its headers, as its adapter holds them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Headers are skipped. Reading the adapter, not the child views, counts rows that are off
        // screen too.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void coachAndClubPublishANotice() throws Exception {
        // Passes 1 and 2: a club, then a coach, each publishing the same notice.
        for (int userType = 1; userType <= 2; userType++) {
            Accounts.create(userType, "pub" + userType);
            Accounts.logIn(this, userType, "pub" + userType);
            PublishNoticeActivity publish = Robolectric.buildActivity(PublishNoticeActivity.class).setup().get();
            ((TextView) publish.findViewById(R.id.title_et)).setText("周末停课");
            ((TextView) publish.findViewById(R.id.content_et)).setText("本周六日停课一次。");
            // The action_name menu item publishes.
            shadowOf(publish).clickMenuItem(R.id.action_name);
            waitFor(() -> publish.getString(R.string.publish_success).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("[周末停课, 本周六日停课一次。]", values(user("pub" + userType, userType), "publishTitle", "publish"));
            // Clears the toast so the next pass's wait cannot match this one.
            ShadowToast.reset();
            // opened again, it shows the current notice
            PublishNoticeActivity again = Robolectric.buildActivity(PublishNoticeActivity.class).setup().get();
            waitFor(() -> "本周六日停课一次。".equals(((TextView) again.findViewById(R.id.content_et)).getText().toString()));
            assertEquals("周末停课", ((TextView) again.findViewById(R.id.title_et)).getText().toString());
        }
    }

    /** Registers and logs in a user, opens its personal page and waits for it to show the user's name. */
    private ActivityController<PersonalActivity> personalPage(int userType, String login, String name) throws Exception {
        Accounts.create(userType, login);
        Accounts.logIn(this, userType, login);
        ActivityController<PersonalActivity> page = Robolectric.buildActivity(PersonalActivity.class).setup();
        // The action bar's custom title shows the user's name once the server has answered.
        waitFor(() -> name.equals(title(page.get())));
        return page;
    }

    /** The edit page the personal page's menu opens. */
    private static ModifyUserActivity edit(ActivityController<PersonalActivity> page) {
        shadowOf(page.get()).clickMenuItem(R.id.action_edit);
        // next returns the ModifyUserActivity that the menu item started.
        return next(ModifyUserActivity.class);
    }

    /** Saves the edit page; back on the personal page, waits for the saved name and returns what the page shows. */
    private List<String> saveAndReturn(Activity edit, ActivityController<PersonalActivity> page, String name) throws Exception {
        edit.findViewById(R.id.ok_tv).performClick();
        waitFor(edit::isFinishing);
        // Pausing and resuming the page makes it show the saved values; the wait below needs the
        // new name.
        page.pause().resume();
        waitFor(() -> name.equals(title(page.get())));
        return texts(page.get().findViewById(R.id.content_ly));
    }

    private static String title(AppCompatActivity screen) {
        // The title is the action bar's custom TextView, not its standard title.
        return ((TextView) screen.getSupportActionBar().getCustomView()).getText().toString();
    }

    private static String text(Activity screen, int labelId) {
        return ((LabelView) screen.findViewById(labelId)).getText().toString();
    }

    private JsonObject user(String name, int userType) {
        // The user as the server's store holds it.
        return server.store().findUser(name, userType);
    }

    /** The URL is a file the server stored: the picked picture. */
    private void assertStored(String url) throws Exception {
        // The stored file's name is the URL's last path segment, and its bytes must equal
        // PICTURE's.
        File stored = new File(server.store().filesDir(), url.substring(url.lastIndexOf('/') + 1));
        assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), Files.readAllBytes(stored.toPath()));
    }

    /** Clicks the district of an edit page and hands back a place as the district picker does. */
    private static void chooseDistrict(Activity edit, Address place) {
        ((LabelView) edit.findViewById(R.id.district_lbv)).getTextView().performClick();
        // Only the intent is checked. The picker is never built, and the place is returned under
        // geo in its stead.
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(ChooseAddressLetterActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("geo", place));
    }

    /**
     * Clicks a photo button; in AchievePhotoActivity chooses a picture from the gallery and crops it
     * (the gallery and the crop screen answer as they do: a picture in the cache dir, the cropped copy
     * where asked); hands AchievePhotoActivity's result back to the screen, which uploads it.
     */
    private static void pickPicture(Activity screen, View button) throws Exception {
        button.performClick();
        // The intent is kept so the photo screen's result can be returned against it.
        Intent open = shadowOf(screen).getNextStartedActivity();
        AchievePhotoActivity photo = Robolectric.buildActivity(AchievePhotoActivity.class, open).setup().get();
        photo.findViewById(R.id.select_photo).performClick();
        File picked = new File(photo.getCacheDir(), "picked.png");
        // The gallery's answer is a copy of PICTURE in the photo screen's cache dir.
        Files.copy(PICTURE.toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(photo).getNextStartedActivity();
        // The photo screen names where the crop must write, in EXTRA_OUTPUT.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop is played as a plain copy to that path, so the upload has PICTURE's bytes and
        // length.
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // The photo screen must have finished with its result before that result is handed to the
        // screen.
        assertTrue(photo.isFinishing());
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
    }
}
