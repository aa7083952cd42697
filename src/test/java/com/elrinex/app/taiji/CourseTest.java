/*
 * Runs the course screens against the per-test server: list paging and picking, row display,
 * detail pages with owner controls, and creating, changing and deleting courses. Courses are
 * mostly seeded by course(), which posts to the create endpoints as their owner and is also called
 * from BrowseTest. Forms are filled by typing into LabelViews, turning date wheels, and answering
 * the photo picker with a copied file whose upload is awaited. Tests move between screens by
 * taking the started intent and building the next activity, waiting on server answers with
 * waitFor. userType 1 means a club and 2 a coach throughout.
 */
package com.elrinex.app.taiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.app.taiji.activity.CourseDetailActivity;
import com.elrinex.app.taiji.activity.CourseListActivity;
import com.elrinex.app.taiji.activity.CreateClubCourseActivity;
import com.elrinex.app.taiji.activity.CreateCoachCourseActivity;
import com.elrinex.app.taiji.activity.LoginActivity;
import com.elrinex.app.taiji.activity.MakeOrderActivity;
import com.elrinex.app.taiji.activity.ModifyCourseActivity;
import com.elrinex.app.taiji.entity.CoachCourse;
import com.elrinex.app.taiji.entity.Course;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.ChooseDateView;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.galvovan.wheel.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.server.CourseActions;

/** Course jobs: the course lists and pages of clubs and coaches; creating, changing and deleting courses. */
public class CourseTest extends AppTestBase {
    /**
     * Seeded courses use this as their picture URL; pickPhoto copies the matching file from disk
     * instead.
     */
    private static final String PICTURE = "http://localhost:8080/static/banner1.png";

    @Test
    public void courseListsPageAndHandBackAChoice() throws Exception {
        long club = Accounts.create(1, "club");
        // 31 courses are one more than the 30 rows of the first page, so a second page must load.
        for (int i = 1; i <= 31; i++) {
            course(1, "club", club, "太极课" + i);
        }
        // The list is for a club, neither handing a choice back nor offering creation.
        CourseListActivity clubList = list(club, 1, false, false);
        ListView rows = rows(clubList, 30);
        // The last row is selected so the pull-up happens at the list's end.
        rows.setSelection(30);
        pullUp(clubList);
        // 32 is the header plus all 31 courses.
        waitFor(() -> rows.getAdapter().getCount() == 32);
        // Newest first, so the last row holds the first course created.
        assertEquals("太极课1", ((Course) rows.getItemAtPosition(31)).getName());
        // Row 1 is the newest course; on a fresh server its id is 31, the last of the 31 created.
        rows.performItemClick(null, 1, 0); // the first row: the newest
        Intent detail = started(CourseDetailActivity.class);
        assertEquals(31, detail.getLongExtra("param1", 0));
        // param2 carries the owner's userType through to the page.
        assertEquals(1, detail.getIntExtra("param2", 0));

        long coach = Accounts.create(2, "coach");
        course(2, "coach", coach, "推手课1");
        course(2, "coach", coach, "推手课2");
        // needResult is true, so a tap hands the course back instead of opening it.
        CourseListActivity pick = list(coach, 2, true, false);
        // Position 2 is the older course, 推手课1.
        rows(pick, 2).performItemClick(null, 2, 0);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("推手课1", ((Course) shadowOf(pick).getResultIntent().getParcelableExtra("course")).getName());
    }

    @Test
    public void courseRowsShowACourseWithOneDate() throws Exception {
        long club = Accounts.create(1, "club");
        // A club course with a start date and no end date.
        Accounts.post("create_club_course", Accounts.credentials("club", 1), new String[]{"hgId", "" + club,
                "name", "太极课", "pic", PICTURE, "startDate", "2030-03-01"});
        // The row still renders with one date; its date text is the start date followed by two
        // spaces.
        assertTrue(texts(row(rows(list(club, 1, false, false), 1), 1)).contains("2030-03-01  "));
        long coach = Accounts.create(2, "coach");
        // A coach course with only an end date.
        Accounts.post("create_coach_course", Accounts.credentials("coach", 2), new String[]{"jlId", "" + coach,
                "name", "推手课", "pic", PICTURE, "endDate", "2030-06-01"});
        // The row still draws and shows the name.
        assertTrue(texts(row(rows(list(coach, 2, false, false), 1), 1)).contains("推手课"));
    }

    @Test
    public void coursePagesShowOwnerControlsOrApplyAndEnrol() throws Exception {
        long coach = Accounts.create(2, "coach");
        CourseDetailActivity page = detail(course(2, "coach", coach, "推手课"), 2);
        assertEquals("教练coach", ((TextView) page.findViewById(R.id.coach_name_tv)).getText().toString());
        // logged out: no owner controls; apply and enrol ask for a login
        assertEquals(View.GONE, page.findViewById(R.id.operation_ly).getVisibility());
        // No one has enrolled in a new course yet.
        assertTrue(texts(page.findViewById(R.id.content_ly)).contains("已有0人报名"));
        // While logged out, both apply and enrol send the user to the login screen; started()
        // takes each intent off the queue.
        tap(page, R.id.apply_tv);
        started(LoginActivity.class);
        tap(page, R.id.enroll_tv);
        started(LoginActivity.class);
        Accounts.create(0, "student");
        // A user of type 0 is logged in, so enrol goes on to the order screen.
        Accounts.logIn(this, 0, "student");
        tap(page, R.id.enroll_tv);
        // The order screen is told it sells a coach course.
        assertEquals(MakeOrderActivity.ProductCategory.BuyCoachCourse,
                started(MakeOrderActivity.class).getSerializableExtra("param2"));

        // the owner of a club course: modify, delete and enrolment controls; the club's other course below
        long club = Accounts.create(1, "club");
        course(1, "club", club, "太极课1");
        // The second course is the one opened, so the first shows as the club's other course.
        long id = course(1, "club", club, "太极课2");
        Accounts.logIn(this, 1, "club");
        CourseDetailActivity own = detail(id, 1);
        View content = own.findViewById(R.id.content_ly);
        // The owner sees the operation block that was hidden while logged out.
        assertEquals(View.VISIBLE, own.findViewById(R.id.operation_ly).getVisibility());
        // The other course loads after the page does, so it is awaited.
        waitFor(() -> texts(content).contains("太极课1"));
        assertTrue(texts(content).contains("查看报名学员（0人）"));
        assertEquals("太极课2", ((TextView) own.findViewById(R.id.course_name_tv)).getText().toString());
    }

    @Test
    public void createAClubCourse() throws Exception {
        long club = Accounts.create(1, "club");
        Accounts.logIn(this, 1, "club");
        // canCreate is true, so the list offers the create menu item.
        shadowOf(list(club, 1, false, true)).clickMenuItem(R.id.action_create);
        CreateClubCourseActivity form = next(CreateClubCourseActivity.class);
        fillIn(form);
        pickDate(form, R.id.start_date_tv, 5, 3, 31); // next year (after 4 periods), March 31st
        pickDate(form, R.id.end_date_tv, 1, 5, 0); // next year, June 1st
        // The course's coach photo has its own picker view.
        pickPhoto(form, R.id.coach_image_apv1);
        ((EditText) form.findViewById(R.id.coach_name_et1)).setText("李教练");
        ((EditText) form.findViewById(R.id.coach_user_name_et1)).setText("li");
        ((EditText) form.findViewById(R.id.coach_resume_et1)).setText("陈式传人");
        // the name left empty: the server refuses it
        assertEquals("课程名称不能为空", alertAfter(() -> tap(form, R.id.ok_tv)));
        // The refused save left no row in the club courses table.
        assertTrue(server.store().table(CourseActions.CLUB_COURSES).isEmpty());
        type(form, R.id.course_name_lbv, "太极入门");
        tap(form, R.id.ok_tv);
        // A successful save starts the course list; peek keeps the intent for next().
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("太极入门", ((Course) rows(next(CourseListActivity.class), 1).getItemAtPosition(1)).getName());
        JsonObject course = server.store().table(CourseActions.CLUB_COURSES).get(0);
        // Year index 5 and index 1 both land on next year, per the pickDate comments above.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertEquals(club, course.get("hgId").getAsLong());
        assertEquals(year + "-03-31", course.get("startDate").getAsString());
        assertEquals(year + "-06-01", course.get("endDate").getAsString());
        // 300 is the price typed by fillIn.
        assertEquals(300.0, course.get("price").getAsDouble(), 0);
        assertEquals("李教练", course.get("jl1Name").getAsString());
        // Uploaded pictures are stored as server file URLs, so both start with the store's URL
        // prefix.
        assertTrue(course.get("pic").getAsString().startsWith(server.store().fileUrl("")));
        assertTrue(course.get("jl1Pic").getAsString().startsWith(server.store().fileUrl("")));
        // a date field of no type opens at today
        ChooseDateView date = new ChooseDateView(form);
        // A ChooseDateView built in code has no type set.
        date.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Pressing OK at once keeps the wheels' starting position, which must be today.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.displayLabel().getText().toString());
    }

    @Test
    public void createACoachCourse() throws Exception {
        long coach = Accounts.create(2, "coach");
        Accounts.logIn(this, 2, "coach");
        shadowOf(list(coach, 2, false, true)).clickMenuItem(R.id.action_create);
        CreateCoachCourseActivity form = next(CreateCoachCourseActivity.class);
        fillIn(form);
        // A period is chosen instead of a date.
        pickDate(form, R.id.start_date_tv, 1, 0, 0); // the period "three months", month and day "-"
        type(form, R.id.course_name_lbv, "推手");
        tap(form, R.id.ok_tv);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        CoachCourse course = (CoachCourse) rows(next(CourseListActivity.class), 1).getItemAtPosition(1);
        assertEquals("推手", course.getName());
        // The start date holds the period's text instead of a date.
        assertEquals("三个月", course.getStartDate());
        assertEquals(coach, course.getJlId().longValue());
        // The coach name comes from the account, not from the form.
        assertEquals("教练coach", course.getCoachName());
    }

    @Test
    public void modifyACourseAsItsOwner() throws Exception {
        // The loop runs the same steps for a club (1) and then a coach (2).
        for (int userType = 1; userType <= 2; userType++) {
            // The course belongs to owner; other is logged in first to check the non-owner view.
            long id = course(userType, "owner" + userType, Accounts.create(userType, "owner" + userType), "太极课");
            Accounts.create(userType, "other" + userType);
            Accounts.logIn(this, userType, "other" + userType);
            // Another user of the same type sees no owner controls.
            assertEquals(View.GONE, detail(id, userType).findViewById(R.id.operation_ly).getVisibility());
            Accounts.logIn(this, userType, "owner" + userType);
            tap(detail(id, userType), R.id.modify_course_tv);
            ModifyCourseActivity modify = next(ModifyCourseActivity.class);
            LabelView name = (LabelView) modify.findViewById(R.id.course_name_lbv);
            // The form fills from the server, so the old name is awaited before editing.
            waitFor(() -> "太极课".equals(name.getText().toString()));
            name.setText("太极进阶");
            type(modify, R.id.course_price_lbv, "500");
            tap(modify, R.id.ok_tv);
            waitFor(() -> shadowOf(modify).peekNextStartedActivity() != null);
            CourseDetailActivity page = next(CourseDetailActivity.class);
            // The new page loads its course again, so the name is awaited.
            waitFor(() -> ((TextView) page.findViewById(R.id.course_name_tv)).length() > 0);
            assertEquals("太极进阶", ((TextView) page.findViewById(R.id.course_name_tv)).getText().toString());
            // The price shows with two decimals after the currency sign.
            assertEquals("￥500.00", ((TextView) page.findViewById(R.id.price_tv)).getText().toString());
        }
    }

    @Test
    public void deleteACourseAsItsOwner() throws Exception {
        for (int userType = 1; userType <= 2; userType++) {
            long owner = Accounts.create(userType, "owner" + userType);
            course(userType, "owner" + userType, owner, "太极课1");
            // The second course is deleted, so the first must remain.
            long id = course(userType, "owner" + userType, owner, "太极课2");
            Accounts.logIn(this, userType, "owner" + userType);
            CourseDetailActivity page = detail(id, userType);
            tap(page, R.id.delete_course_tv);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After deleting, the page starts the course list.
            waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
            ListView rows = rows(next(CourseListActivity.class), 1);
            // Row 1 holds the only remaining course.
            assertEquals("太极课1", ((Course) rows.getItemAtPosition(1)).getName());
        }
    }

    /** Creates a course as the create screens send it; returns its id. */
    static long course(int userType, String owner, long ownerId, String name) throws Exception {
        String[] credentials = Accounts.credentials(owner, userType);
        // The owner id goes under hgId for a club and jlId for a coach; the other fields match
        // what fillIn types.
        String[] fields = {userType == 1 ? "hgId" : "jlId", "" + ownerId, "name", name, "pic", PICTURE,
                "classCount", "10", "price", "300", "expPrice", "30", "description", "简介", "location", "中山路1号",
                "startDate", "2030-03-01", "endDate", "2030-06-01", "detailTime", "每周六 9:00"};
        String type = userType == 1 ? "club" : "coach";
        // The answer wraps the new course in hgLesson or jlLesson by type; its id is returned.
        return Accounts.post("create_" + type + "_course", credentials, fields)
                .getAsJsonObject(userType == 1 ? "hgLesson" : "jlLesson").get("id").getAsLong();
    }

    private static CourseListActivity list(long ownerId, int userType, boolean needResult, boolean canCreate) {
        // param1 is the owner id as a string, param2 canCreate, param3 userType, param4
        // needResult.
        return Robolectric.buildActivity(CourseListActivity.class, new Intent().putExtra("param1", "" + ownerId)
                .putExtra("param2", canCreate).putExtra("param3", userType).putExtra("param4", needResult)).setup().get();
    }

    private CourseDetailActivity detail(long id, int userType) throws Exception {
        // Here param1 is the course id as a long, unlike the list's string.
        CourseDetailActivity page = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("param1", id).putExtra("param2", userType)).setup().get();
        // The name fills only after the server answers, so it marks the page as loaded.
        waitFor(() -> ((TextView) page.findViewById(R.id.course_name_tv)).length() > 0);
        return page;
    }

    /** Fills in a create form but the name and the dates: a photo, prices, time, place and introduction. */
    private void fillIn(Activity form) throws Exception {
        pickPhoto(form, R.id.upload_apv);
        type(form, R.id.course_price_lbv, "300");
        type(form, R.id.course_ex_price_lbv, "30");
        type(form, R.id.course_count_lbv, "10");
        type(form, R.id.specific_time_tv, "每周六 9:00");
        type(form, R.id.course_class_address_lbv, "中山路1号");
        ((EditText) form.findViewById(R.id.introduce_et)).setText("简介");
    }

    /** Opens the date wheels of a date field, turns them to those items and presses OK. */
    private static void pickDate(Activity form, int fieldId, int year, int month, int day) {
        ((View) ((LabelView) form.findViewById(fieldId)).getContentView()).performClick();
        // The date field opens the wheels as the latest dialog.
        Dialog wheels = ShadowDialog.getLatestDialog();
        WheelView yearWheel = (WheelView) wheels.findViewById(R.id.id_year);
        // The year is set first, before the day and month.
        yearWheel.setCurrentItem(year);
        ((WheelView) wheels.findViewById(R.id.id_day)).setCurrentItem(day); // the day first: the month then keeps it
        ((WheelView) wheels.findViewById(R.id.id_month)).setCurrentItem(month);
        yearWheel.setCurrentItem(year); // a period of the year wheel turns it back to the first one: again
        // OK writes the wheels' items into the field.
        wheels.findViewById(R.id.tv_ok).performClick();
    }

    /** Clicks a photo view and hands back a picture in the cache as the photo picker does; waits for its upload. */
    private void pickPhoto(Activity form, int viewId) throws Exception {
        AchievePhotoView view = (AchievePhotoView) form.findViewById(viewId);
        view.findViewById(R.id.achieve_photo_sdv).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        // The same cache file name is reused for each pick, hence REPLACE_EXISTING below.
        File picture = new File(form.getCacheDir(), "photo.png");
        Files.copy(new File("stubs/server/static/banner1.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The viewId is passed back from the picker's intent so the form routes the result to this
        // view.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("viewId",
                picker.getIntExtra("viewId", 0)).putExtra("uri", Uri.fromFile(picture)).putExtra("path", picture.getPath()));
        // The upload URL is set once the upload finishes.
        waitFor(() -> view.getUploadUrl() != null);
    }

}
