/*
 * Robolectric tests that drive the app's order screens against the local server, reading and
 * editing its store directly. Accounts creates and logs in users, CourseTest.course puts courses
 * in the store, and Alipay either settles an order through notify or makes the next payment
 * succeed through setPaid. The form helper checks the intent that opened MakeOrderActivity and
 * then builds the screen from it. booked presses the order button and matches the pay screen's
 * intent against the newest stored order. pay runs PayOrderActivity and then
 * PaymentDispatcherActivity and returns their toast. waitFor appears throughout because the
 * server's answers arrive asynchronously.
 */
package com.elrinex.app.taiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.app.taiji.activity.BalanceActivity;
import com.elrinex.app.taiji.activity.BuyCoachContactActivity;
import com.elrinex.app.taiji.activity.BuyVipActivity;
import com.elrinex.app.taiji.activity.ClubActivity;
import com.elrinex.app.taiji.activity.ClubDetailActivity;
import com.elrinex.app.taiji.activity.CoachDetailActivity;
import com.elrinex.app.taiji.activity.CourseDetailActivity;
import com.elrinex.app.taiji.activity.CourseListActivity;
import com.elrinex.app.taiji.activity.EnrollListActivity;
import com.elrinex.app.taiji.activity.GoEOEvaluateActivity;
import com.elrinex.app.taiji.activity.HomeActivity;
import com.elrinex.app.taiji.activity.MakeOrderActivity;
import com.elrinex.app.taiji.activity.OrderListActivity;
import com.elrinex.app.taiji.activity.PayOrderActivity;
import com.elrinex.app.taiji.activity.PaymentDispatcherActivity;
import com.elrinex.app.taiji.activity.VStudentActivity;
import com.elrinex.app.taiji.activity.VideoActivity;
import com.elrinex.app.taiji.activity.VipActivity;
import com.elrinex.app.taiji.entity.EnrollInfo;
import com.elrinex.app.taiji.entity.Order;
import com.elrinex.app.taiji.entity.Video;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.CourseActions;
import standin.server.OrderActions;
import standin.server.Store;

/** Order jobs: bookings, course and VIP purchases, payment, my orders, enrolments, balance, the VIP page and videos. */
public class OrderTest extends AppTestBase {

    @After
    public void unpaid() {
        // Runs after every test, because tests such as payAnOrderUnpaidThenPaid call
        // Alipay.setPaid.
        Alipay.reset();
    }

    @Test
    public void bookAClubExperienceWithACourse() throws Exception {
        long club = Accounts.create(1, "club");
        long course = CourseTest.course(1, "club", club, "太极课");
        tap(clubPage(club), R.id.appoint_tv); // only a student's tap books; logged out there is none
        // getNextStartedActivity returns null, so the tap opened no screen at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Accounts.create(0, "student");
        Accounts.logIn(this, 0, "student");
        tap(clubPage(club), R.id.appoint_tv);
        // The club page must have asked for a ClubEO order whose param1 is the club's id.
        MakeOrderActivity form = form(MakeOrderActivity.ProductCategory.ClubEO, club);
        chooseCourse(form, "太极课");
        // no date, then no phone: refused as the screen checks, nothing sent
        tap(form, R.id.pay_tv);
        // The dialog's message is the experience-time label's string followed by 不能为空.
        assertTrue(dialogTexts().contains(form.getString(R.string.label_experience_time) + "不能为空"));
        pickDate(form, R.id.choose_lbv2);
        tap(form, R.id.pay_tv);
        assertTrue(dialogTexts().contains(form.getString(R.string.error_mobile_empty)));
        assertTrue(orders().isEmpty());
        label(form, R.id.choose_lbv3).setText("13900000000");
        // The product name is the club user's name, which Accounts.create forms as 会馆 plus the
        // login. The price of 18 comes from the server.
        booked(form, "会馆club", 18);
        // orders() lists oldest first, and this booking is the only order, so it sits at index 0.
        JsonObject order = orders().get(0);
        // The date the wheels picked is sent unchanged as expTime.
        assertEquals(label(form, R.id.choose_lbv2).getText().toString(), order.get("expTime").getAsString());
        assertEquals("13900000000", order.get("mobile").getAsString());
        assertEquals(club, order.get("toUserId").getAsLong());
        assertEquals(course, order.get("toLessonId").getAsLong());
        // The order stays UNPAID because booking only creates it; nothing here pays it.
        assertEquals(OrderActions.UNPAID, order.get("status").getAsInt());
    }

    @Test
    public void bookACoachExperienceWithACourse() throws Exception {
        long coach = Accounts.create(2, "coach");
        long course = CourseTest.course(2, "coach", coach, "推手课");
        Accounts.create(0, "student");
        Accounts.logIn(this, 0, "student");
        CoachDetailActivity page = Robolectric.buildActivity(CoachDetailActivity.class,
                new Intent().putExtra("id", "" + coach)).setup().get();
        waitFor(() -> page.findViewById(R.id.appoint_tv) != null // the fragment comes with the answer
                && ((TextView) page.findViewById(R.id.appoint_tv)).length() > 0);
        tap(page, R.id.appoint_tv);
        // This time the category is CoachEO and param1 is the coach's id.
        MakeOrderActivity form = form(MakeOrderActivity.ProductCategory.CoachEO, coach);
        chooseCourse(form, "推手课"); // the coach's own courses
        pickDate(form, R.id.choose_lbv2);
        label(form, R.id.choose_lbv3).setText("13900000000");
        booked(form, "教练coach", 18);
        // toUserType records the kind of account booked: 2 for a coach, as in Accounts.create(2,
        // ...).
        assertEquals(2, orders().get(0).get("toUserType").getAsInt());
        assertEquals(course, orders().get(0).get("toLessonId").getAsLong());
    }

    @Test
    public void bookACourseExperience() throws Exception {
        Accounts.create(0, "student");
        // Pass 1 uses a club course and pass 2 a coach course. The same student, created once,
        // books both.
        for (int type = 1; type <= 2; type++) {
            long course = CourseTest.course(type, "owner" + type, Accounts.create(type, "owner" + type), "太极课" + type);
            leaveOut(course, type, "pic", type == 1 ? "endDate" : "startDate"); // the page shows the date it has
            Accounts.logIn(this, 0, "student");
            CourseDetailActivity page = coursePage(course, type);
            // The expected text depends on which date was removed: a club course without endDate
            // shows 2030-03-01, and a coach course without startDate shows 2030-06-01. The label's
            // text keeps two leading spaces.
            assertEquals(type == 1 ? "  2030-03-01" : "  2030-06-01", label(page, R.id.start_time_lbv).getText().toString());
            tap(page, R.id.apply_tv);
            // The category follows the owner: CourseClubEO for type 1 and CourseCoachEO for type
            // 2.
            MakeOrderActivity form = form(type == 1 ? MakeOrderActivity.ProductCategory.CourseClubEO
                    : MakeOrderActivity.ProductCategory.CourseCoachEO, course);
            pickDate(form, R.id.choose_lbv2);
            label(form, R.id.mobile_lbv).setText("13900000000");
            booked(form, "太极课" + type, 30); // the course's experience price
            // Each pass adds exactly one order, so pass 1 reads index 0 and pass 2 reads index 1.
            JsonObject order = orders().get(type - 1);
            assertEquals(OrderActions.COURSE_EXPERIENCE, order.get("actionType").getAsInt());
            assertEquals(course, order.get("toLessonId").getAsLong());
        }
    }

    @Test
    public void buyACourse() throws Exception {
        long course = CourseTest.course(2, "coach", Accounts.create(2, "coach"), "推手课");
        // With endDate removed, the order screen's type_tv shows only the date 2030-03-01, as the
        // check below expects.
        leaveOut(course, 2, "pic", "endDate");
        Accounts.create(0, "student");
        Accounts.logIn(this, 0, "student");
        tap(coursePage(course, 2), R.id.enroll_tv);
        MakeOrderActivity form = form(MakeOrderActivity.ProductCategory.BuyCoachCourse, course);
        assertTrue(((TextView) form.findViewById(R.id.type_tv)).getText().toString().contains("2030-03-01"));
        label(form, R.id.mobile_lbv).setText("13900000000");
        // 300 is the course's full price, as against the experience price of 30 above.
        Intent pay = booked(form, "推手课", 300);
        assertEquals(OrderActions.COURSE, orders().get(0).get("actionType").getAsInt());
        // The notify call carries the order number and the amount paid, and settles the order. The
        // reopened course page must then count one enrolment.
        Alipay.notify(Alipay.NOTIFY_URL, pay.getStringExtra("orderno"), "300.0");
        assertTrue(texts(coursePage(course, 2).findViewById(R.id.content_ly)).contains("已有1人报名"));
    }

    @Test
    public void buyVipFromTheMinePage() throws Exception {
        long student = Accounts.create(0, "student");
        JsonArray prices = server.store().data("vipPrices").getAsJsonArray();
        prices.add(prices.remove(0)); // the server lists the year first
        mine(0, "student").findViewById(R.id.vip_ly).performClick();
        // Tapping the Mine page's VIP cell opens MakeOrderActivity directly, not the older
        // BuyVipActivity.
        MakeOrderActivity form = next(MakeOrderActivity.class);
        AdapterView<?> products = (AdapterView<?>) form.findViewById(R.id.product_gv);
        // The two VIP products arrive from the server, so the wait lasts until the grid holds
        // both.
        waitFor(() -> products.getCount() == 2);
        // After the reorder above, position 1 is the product priced 300.00, which the pay screen
        // names 开通半年VIP.
        products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
        assertEquals("300.00", ((TextView) form.findViewById(R.id.pay_price_tv)).getText().toString());
        tap(form, R.id.pay_tv);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent pay = started(PayOrderActivity.class);
        assertEquals("开通半年VIP", pay.getStringExtra("product_name"));
        Alipay.setPaid();
        assertEquals("支付成功", pay(pay));
        // Paying for six months from no VIP gives an expiry six months after today. The Mine page
        // shows it once reloaded.
        String expiry = LocalDate.now().plusMonths(6).toString();
        waitFor(() -> expiry.equals(((TextView) mine(0, "student").findViewById(R.id.is_open_tv)).getText().toString()));
        // a year more: from the current expiry
        Alipay.notify(Alipay.NOTIFY_URL, order("buy_vip", "toUserType", "1", "toUserId", "" + student, "mount", "500.00",
                "month", "12"), "500.0");
        // 18 months is the 6 already bought plus the 12 just paid, so the year counts from the old
        // expiry, not from today. substring(0, 10) keeps only the yyyy-MM-dd part of the stored
        // value.
        assertEquals(LocalDate.now().plusMonths(18).toString(),
                server.store().find(Store.USERS, student).get("expireDate").getAsString().substring(0, 10));
    }

    @Test
    public void olderVipScreensListTheirProducts() throws Exception {
        // VipActivity's buy button leads to BuyVipActivity, which lists the same two VIP products.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        tap(vip, R.id.buy_tv);
        assertEquals(2, ((AdapterView<?>) next(BuyVipActivity.class).findViewById(R.id.product_gv)).getCount());
        BuyCoachContactActivity contact = Robolectric.buildActivity(BuyCoachContactActivity.class).setup().get();
        AdapterView<?> products = (AdapterView<?>) contact.findViewById(R.id.product_gv);
        assertEquals(4, products.getCount());
        // BuyCoachContactActivity lists four products. The fourth shows 20.00 followed by the
        // app's RMB unit string.
        assertTrue(texts(products.getAdapter().getView(3, null, products)).contains("20.00" + contact.getString(R.string.unit_rmb)));
    }

    @Test
    public void payAnOrderUnpaidThenPaid() throws Exception {
        long club = Accounts.create(1, "club");
        Accounts.create(0, "student");
        Accounts.logIn(this, 0, "student");
        // The order is placed on the server directly. The pay intent is then built with the three
        // extras that MakeOrderActivity passes on.
        String orderNo = order("appoint_club_or_coach", "toUserType", "1", "toUserId", "" + club, "price", "18",
                "expTime", "2030-05-01", "mobile", "13900000000");
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra("orderno", orderNo).putExtra("product_name", "会馆club").putExtra("price", 18.0);
        // Before setPaid the payment fails, and the stored order stays UNPAID.
        assertEquals("支付失败", pay(pay));
        assertEquals(OrderActions.UNPAID, orders().get(0).get("status").getAsInt());
        Alipay.setPaid();
        assertEquals("支付成功", pay(pay));
        assertEquals(OrderActions.PAID, orders().get(0).get("status").getAsInt());
        // without the order: a warning
        Robolectric.buildActivity(PaymentDispatcherActivity.class).setup();
        assertTrue(dialogTexts().contains("订单号不能为空"));
    }

    @Test
    public void myOrdersWithTheirStates() throws Exception {
        long club = Accounts.create(1, "club");
        long course = CourseTest.course(2, "coach", Accounts.create(2, "coach"), "推手课");
        Accounts.create(0, "student");
        // Two orders for the same student: an unpaid club booking and, settled at once by notify,
        // a course purchase.
        String unpaid = order("appoint_club_or_coach", "toUserType", "1", "toUserId", "" + club, "price", "18",
                "expTime", "2030-05-01", "mobile", "13900000000");
        Alipay.notify(Alipay.NOTIFY_URL, order("buy_course", "toUserType", "2", "toUserId", "0", "price", "300.0",
                "lessonId", "" + course, "mobile", "13900000000"), "300.0");
        Accounts.logIn(this, 0, "student");
        mine(0, "student").findViewById(R.id.order_ly).performClick();
        OrderListActivity list = next(OrderListActivity.class);
        // The list shows two rows. Row 1 is the paid course order, although it was placed second;
        // row 2 is the unpaid booking.
        ListView rows = rows(list, 2);
        View paid = row(rows, 1);
        assertTrue(texts(paid).containsAll(Arrays.asList("推手课", "报名10节课，共300.00元", "去评价")));
        paid.findViewById(R.id.operate_tv).performClick();
        // For a paid order, the operate button opens the evaluation screen with the Order itself
        // in param1.
        assertEquals(OrderActions.PAID, ((Order) started(GoEOEvaluateActivity.class).getParcelableExtra("param1")).getStatus());
        paid.findViewById(R.id.image_iv).performClick();
        // The picture of a course order opens its course page, whose id travels as a long in
        // param1.
        assertEquals(course, started(CourseDetailActivity.class).getLongExtra("param1", 0));
        View open = row(rows, 2);
        assertTrue(texts(open).containsAll(Arrays.asList("会馆club", "体验时间：2030-05-01，体验费18.00元", "去支付")));
        open.findViewById(R.id.operate_tv).performClick();
        // For an unpaid order, the operate button reopens payment with that order's number.
        assertEquals(unpaid, started(PayOrderActivity.class).getStringExtra("orderno"));
        open.findViewById(R.id.image_iv).performClick();
        // A club booking's picture opens the club page, whose id travels as a string under id,
        // unlike the course's long.
        assertEquals("" + club, started(ClubDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void enrolmentsOfACourse() throws Exception {
        long club = Accounts.create(1, "club");
        long course = CourseTest.course(1, "club", club, "太极课");
        // The fields shared by all three orders. Each student's post adds its own price and
        // expTime.
        String[] buy = {"toUserType", "1", "toUserId", "" + club, "lessonId", "" + course, "mobile", "13900000001"};
        for (String student : new String[]{"a", "b", "c"}) {
            Accounts.create(0, student);
            // Student b books an experience; a and c buy the course.
            String action = student.equals("b") ? "appoint_club_or_coach_course" : "buy_course";
            String orderNo = Accounts.post(action, Accounts.credentials(student, 0), buy, new String[]{"price", "18",
                    "expTime", "2030-05-01"}).get("uniOrderId").getAsString();
            if (!student.equals("c")) { // c does not pay
                // Student a pays the full 300.0 and b the experience fee of 30.0. Student c's
                // unpaid order must show up in none of the counts below.
                Alipay.notify(Alipay.NOTIFY_URL, orderNo, student.equals("a") ? "300.0" : "30.0");
            }
        }
        Accounts.logIn(this, 1, "club");
        CourseDetailActivity page = coursePage(course, 1);
        // The course page counts one: only a's paid purchase.
        assertEquals("查看报名学员（1人）", ((TextView) page.findViewById(R.id.see_enroll_student_count_tv)).getText().toString());
        tap(page, R.id.see_enroll_student_count_tv);
        EnrollListActivity enrolments = next(EnrollListActivity.class);
        // Two in all, a and b, because c never paid. The tab counts below split them into one
        // purchase and one experience.
        waitFor(() -> ((TextView) enrolments.findViewById(R.id.tab_rb1)).getText().toString().equals("全部（2）"));
        assertEquals("购买课程（1）", ((TextView) enrolments.findViewById(R.id.tab_rb2)).getText().toString());
        assertEquals("预约体验（1）", ((TextView) enrolments.findViewById(R.id.tab_rb3)).getText().toString());
        // The list read is that of the first fragment, the one for the 全部 tab.
        ListView rows = rows(enrolments.getSupportFragmentManager().getFragments().get(0).getView(), 2);
        // Row 1 is b, the later order, and row 2 is a, showing its phone and what it bought.
        assertEquals("学员b", ((EnrollInfo) rows.getItemAtPosition(1)).getUserName());
        assertTrue(texts(row(rows, 2)).containsAll(Arrays.asList("学员a", "13900000001", "报名10节课，共300.00元")));
    }

    @Test
    public void balanceFromEachMinePage() throws Exception {
        // User types 0 to 2: each kind of Mine page has a balance cell, and each must open
        // BalanceActivity.
        for (int userType = 0; userType <= 2; userType++) {
            Accounts.create(userType, "user" + userType);
            mine(userType, "user" + userType).findViewById(R.id.balance_ly).performClick();
            // started asserts that the screen opened and consumes the intent, so the next pass
            // checks a fresh one.
            started(BalanceActivity.class);
        }
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        ListView rows = (ListView) balance.findViewById(android.R.id.list);
        assertEquals(13, rows.getCount()); // the screen's own rows, before a refresh
        pullDown(balance);
        assertEquals(1, rows.getCount()); // its rows go at once, before the answer
        waitFor(() -> balance.findViewById(R.id.no_data_ly).getVisibility() == View.VISIBLE);
        assertEquals(1, rows.getCount()); // the server's answer: no history for a request without a user
    }

    @Test
    public void vipPageAndVideos() throws Exception {
        long student = Accounts.create(0, "student");
        Accounts.logIn(this, 0, "student");
        VStudentActivity page = Robolectric.buildActivity(VStudentActivity.class).setup().get();
        tap(page, R.id.video_ly);
        // The student is not yet a VIP, so the video cell only shows this toast.
        assertEquals("该功能仅对VIP会员开放", ShadowToast.getTextOfLatestToast());
        tap(page, R.id.offline_club_ly);
        // The offline-club cell opens ClubActivity with isoffline set to true.
        assertTrue(started(ClubActivity.class).getBooleanExtra("isoffline", false));
        tap(page, R.id.join_tv);
        assertEquals(MakeOrderActivity.ProductCategory.BuyVIP, started(MakeOrderActivity.class).getSerializableExtra("param2"));
        // Settling a six-month VIP order makes the student a VIP, so a freshly built page shows 续费
        // on the join button.
        Alipay.notify(Alipay.NOTIFY_URL, order("buy_vip", "toUserType", "1", "toUserId", "" + student, "mount", "300.00",
                "month", "6"), "300.0");
        VStudentActivity vip = Robolectric.buildActivity(VStudentActivity.class).setup().get();
        waitFor(() -> "续费".equals(((TextView) vip.findViewById(R.id.join_tv)).getText().toString()));
        JsonArray catalogue = server.store().data("videos").getAsJsonArray();
        for (int i = 3; i <= 32; i++) { // 32 videos: two pages
            // deepCopy gives every added video its own object; without it, addProperty would
            // rename all the copies and the original at once.
            JsonObject more = catalogue.get(1).getAsJsonObject().deepCopy();
            more.addProperty("name", "视频" + i);
            catalogue.add(more);
        }
        tap(vip, R.id.video_ly);
        VideoActivity videos = next(VideoActivity.class);
        ListView rows = rows(videos, 29); // the first video is the header
        // Selecting the last loaded row puts the list at its bottom, where the pull up below asks
        // for the next page.
        rows.setSelection(29);
        pullUp(videos);
        waitFor(() -> rows.getAdapter().getCount() == 32); // the second page goes to the list
        // Position 31 holds the last video added, 视频32, so the second page was appended rather
        // than replacing the first.
        assertEquals("视频32", ((Video) rows.getItemAtPosition(31)).getName());
        assertEquals("太极拳基本功", ((TextView) videos.findViewById(R.id.header_name_tv)).getText().toString());
        // Position 1 is the second video, because the first is shown as the header.
        rows.performItemClick(null, 1, 0);
        // started(null) accepts whatever activity was launched. The check below looks only at the
        // video URL and MIME type it was given.
        Intent play = started(null);
        assertEquals("http://localhost:8080/static/video2.mp4 video/mp4", play.getDataString() + " " + play.getType());
    }

    /** Leaves fields out of a course the server holds (type 1 club, 2 coach). */
    private void leaveOut(long course, int type, String... fields) {
        for (String field : fields) {
            // Club courses and coach courses live in separate tables, chosen here by the owner's
            // type.
            server.store().find(type == 1 ? CourseActions.CLUB_COURSES : CourseActions.COACH_COURSES, course).remove(field);
        }
    }

    /** The orders the server holds, oldest first. */
    private List<JsonObject> orders() {
        // The rows are copied while the store's lock is held, so orders written by the server
        // afterwards do not change the list the test reads.
        synchronized (server.store()) {
            return new ArrayList<JsonObject>(server.store().table(OrderActions.ORDERS));
        }
    }

    /** An order placed by the student "student" as the app sends it; returns its number. */
    private static String order(String action, String... fields) throws Exception {
        // The order is posted with the credentials of the student account named student.
        return Accounts.post(action, Accounts.credentials("student", 0), fields).get("uniOrderId").getAsString();
    }

    private ClubDetailActivity clubPage(long club) {
        // The club page takes the club's id as a string extra named id.
        return Robolectric.buildActivity(ClubDetailActivity.class, new Intent().putExtra("id", "" + club)).setup().get();
    }

    private CourseDetailActivity coursePage(long id, int type) throws Exception {
        CourseDetailActivity page = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("param1", id).putExtra("param2", type)).setup().get();
        waitFor(() -> ((TextView) page.findViewById(R.id.course_name_tv)).length() > 0);
        return page;
    }

    /** Logs in and opens the Mine tab of the home screen. */
    private HomeActivity mine(int userType, String name) throws Exception {
        Accounts.logIn(this, userType, name);
        // Sets HomeActivity's not-first flag in its preferences before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeActivity.PREFERENCE_SYSTEM, Context.MODE_PRIVATE)
                .edit().putBoolean(HomeActivity.FLAG_NOT_FIRST, true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(R.id.tab_host)).getTabWidget().getChildAt(2).performClick();
        waitFor(() -> home.findViewById(R.id.balance_ly) != null);
        return home;
    }

    /** The order screen the app asked for, of that category and id, once it shows what is ordered. */
    private MakeOrderActivity form(MakeOrderActivity.ProductCategory category, long id) throws Exception {
        Intent intent = started(MakeOrderActivity.class);
        // The category and id that the calling screen put in the intent are checked before the
        // form is built from that same intent.
        assertEquals(category, intent.getSerializableExtra("param2"));
        assertEquals(id, intent.getLongExtra("param1", 0));
        MakeOrderActivity form = Robolectric.buildActivity(MakeOrderActivity.class, intent).setup().get();
        // The form asks the server for what is ordered, and its name_tv fills in only once the
        // answer arrives.
        waitFor(() -> ((TextView) form.findViewById(R.id.name_tv)).length() > 0);
        return form;
    }

    /** Presses the order button; checks the pay screen it opens for the product and price; returns its intent. */
    private Intent booked(MakeOrderActivity form, String product, double price) throws Exception {
        tap(form, R.id.pay_tv);
        // peek leaves the intent in place, so started below can still check and consume it.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent pay = started(PayOrderActivity.class);
        assertEquals(product, pay.getStringExtra("product_name"));
        // A delta of 0 demands the exact price.
        assertEquals(price, pay.getDoubleExtra("price", 0), 0);
        // The pay screen must carry the number of the newest stored order, the one this press
        // created.
        assertEquals(orders().get(orders().size() - 1).get("uniOrderId").getAsString(), pay.getStringExtra("orderno"));
        return pay;
    }

    /** Pays on the pay screen with Alipay (chosen already) as the user does; returns what the payment screen tells. */
    private String pay(Intent payOrder) throws Exception {
        PayOrderActivity screen = Robolectric.buildActivity(PayOrderActivity.class, payOrder).setup().get();
        tap(screen, R.id.ok_tv);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Older toasts are cleared so the wait below sees only the dispatcher's answer.
        ShadowToast.reset();
        // The dispatcher is built from the intent the pay screen started, as the system would do.
        Robolectric.buildActivity(PaymentDispatcherActivity.class, started(PaymentDispatcherActivity.class)).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens a booking's course chooser, picks its only course and hands it back as Android would. */
    private void chooseCourse(MakeOrderActivity form, String name) throws Exception {
        label(form, R.id.choose_lbv1).getTextView().performClick();
        Intent chooser = started(CourseListActivity.class);
        CourseListActivity courses = Robolectric.buildActivity(CourseListActivity.class, chooser).setup().get();
        // Taps row position 1 of the chooser's list, its one course.
        rows(courses, 1).performItemClick(null, 1, 0);
        // The chooser's result intent is delivered to the form against the chooser intent, as
        // onActivityResult would receive it.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, shadowOf(courses).getResultIntent());
        assertEquals(name, label(form, R.id.choose_lbv1).getText().toString());
    }

    /** Opens the date wheels of a date label and takes the date they offer. */
    private static void pickDate(Activity form, int labelId) {
        ((View) label(form, labelId).getContentView()).performClick();
        // Confirms the wheel dialog without turning it, so the date it started on is taken.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Only the format is checked, because the date the wheels offer is not fixed.
        assertTrue(label(form, labelId).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    /** The texts of the dialog shown last. */
    private static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static LabelView label(Activity screen, int id) {
        return (LabelView) screen.findViewById(id);
    }

    /** Pulls a screen's list down from its top, as a finger would. */
    private static void pullDown(Activity screen) {
        View refresh = screen.findViewById(R.id.refresh_view_srl);
        // All three events share one time, taken from uptimeMillis.
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // At x = 100: a press at y = 50, a move to y = 400 and a release there, a drag of 350
            // pixels downward.
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
    }

}
