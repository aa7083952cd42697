/*
 * Checks the evaluation features end to end against the test server: private helpers create data
 * by posting the same actions the app posts (booking and paying an experience, asking and teaching
 * a question, adding a remark or an evaluation), then screens are built under Robolectric and
 * their rows and texts are compared with what was posted and what the server store holds. User
 * type codes are 0 for a student, 1 for a club and 2 for a coach throughout. Store reads are made
 * while holding the store's lock, since the server writes it from its own threads.
 */
package com.elrinex.app.taiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.app.taiji.activity.CoachEvaluationActivity;
import com.elrinex.app.taiji.activity.CourseDetailActivity;
import com.elrinex.app.taiji.activity.EOEvaluationListFragment;
import com.elrinex.app.taiji.activity.EvaluationBlockFragment;
import com.elrinex.app.taiji.activity.EvaluationListActivity;
import com.elrinex.app.taiji.activity.GoEOEvaluateActivity;
import com.elrinex.app.taiji.activity.HomeActivity;
import com.elrinex.app.taiji.activity.OrderListActivity;
import com.elrinex.app.taiji.activity.QuestionActivity;
import com.elrinex.app.taiji.activity.StudentEvaluationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.EvaluationActions;
import standin.server.OrderActions;

/** Evaluation jobs: evaluating an experience order, the evaluation lists of clubs, coaches and students, the older screens. */
public class EvaluationTest extends AppTestBase {

    @Test
    public void evaluateAnExperienceOrder() throws Exception {
        // Accounts must exist before any order or remark names them.
        long club = Accounts.create(1, "club");
        long coach = Accounts.create(2, "coach");
        long student = Accounts.create(0, "student");
        // The club experience is evaluated first, so one remark exists before the form is used.
        evaluate("student", paidExperience("student", 1, club), 5, "环境很好");
        long order = paidExperience("student", 2, coach);
        Accounts.logIn(this, 0, "student");
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // The operate button of the coach order's row opens the evaluation form, as the name check
        // below confirms.
        row(rows(orders.getWindow().getDecorView(), 2), 1).findViewById(R.id.operate_tv).performClick();
        GoEOEvaluateActivity form = next(GoEOEvaluateActivity.class);
        assertEquals("教练coach", ((TextView) form.findViewById(R.id.name_tv)).getText().toString());
        // neither stars nor text: refused, nothing stored
        shadowOf(form).clickMenuItem(R.id.action_submit);
        // An empty submission shows an alert instead of posting.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请选择星级并填写评价内容"));
        // Still only the club remark posted earlier.
        assertEquals(1, remarks().size());
        ((ViewGroup) form.findViewById(R.id.star_view)).getChildAt(3).performClick();
        ((EditText) form.findViewById(R.id.content_et)).setText("教得认真");
        // Submits after the fourth star (index 3) is chosen, so 4 stars are sent with the text.
        shadowOf(form).clickMenuItem(R.id.action_submit);
        // A successful submit moves on to the evaluation list.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent list = started(EvaluationListActivity.class);
        // param1 carries the student's id, so the list shows that student's own remarks.
        assertEquals(student, list.getLongExtra("param1", 0));
        // The evaluated order's status changes on the server.
        assertEquals(EvaluationActions.EVALUATED, server.store().find(OrderActions.ORDERS, order).get("status").getAsInt());
        JsonObject remark = remarks().get(1);
        // The second stored remark holds 4 stars, the coach as receiver and the order it rates.
        assertEquals("4 " + coach + " " + order, remark.get("stars") + " " + remark.get("toUserId") + " " + remark.get("expOrderId"));
        // Opened with the intent the form sent; newest first, so the coach remark is row 1 and the
        // club remark row 2.
        ListView rows = rows(Robolectric.buildActivity(EvaluationListActivity.class, list).setup().get().getWindow().getDecorView(), 2);
        assertTrue(texts(row(rows, 1)).containsAll(Arrays.asList("教练coach", "教得认真", "体验评价")));
        assertTrue(texts(row(rows, 2)).containsAll(Arrays.asList("会馆club", "环境很好")));
    }

    @Test
    public void evaluationListsFromTheMinePages() throws Exception {
        long club = Accounts.create(1, "club");
        long coach = Accounts.create(2, "coach");
        for (String student : new String[]{"a", "b"}) {
            Accounts.create(0, student);
            // Student a gives the club 5 stars and b gives 4; both give the coach experience 3 and
            // the teaching 5.
            evaluate(student, paidExperience(student, 1, club), student.equals("a") ? 5 : 4, "会馆好" + student);
            evaluate(student, paidExperience(student, 2, coach), 3, "教练好" + student);
            taught(student, coach, 5, "指导好" + student);
        }
        View clubs = fromMine(1, "club");
        ListView rows = rows(clubs, 2);
        // The club average is (5 + 4) / 2 = 4.5, with b's newer remark listed first.
        assertEquals("4.5", ((TextView) clubs.findViewById(R.id.avg_score_tv)).getText().toString());
        assertTrue(texts(row(rows, 1)).containsAll(Arrays.asList("学员b", "会馆好b", "体验评价")));
        assertTrue(texts(row(rows, 2)).containsAll(Arrays.asList("学员a", "会馆好a")));

        View coaches = fromMine(2, "coach");
        // A coach's list is split over pager tabs.
        ViewPager tabs = (ViewPager) coaches.findViewById(R.id.view_pager);
        // Tab 0 holds all four coach remarks, newest first: (5 + 5 + 3 + 3) / 4 = 4.0.
        assertTrue(texts(row(rows(tab(tabs, 0), 4), 1)).containsAll(Arrays.asList("学员b", "指导好b", "指导评价")));
        assertEquals("4.0", ((TextView) tab(tabs, 0).findViewById(R.id.avg_score_tv)).getText().toString());
        // Tab 1 holds only the two teaching remarks.
        assertTrue(texts(row(rows(tab(tabs, 1), 2), 2)).containsAll(Arrays.asList("学员a", "指导好a", "指导评价")));
        // The third radio button switches the pager to index 2, the experience remarks.
        coaches.findViewById(R.id.tab_rb3).performClick();
        assertEquals(2, tabs.getCurrentItem());
        assertTrue(texts(row(rows(tab(tabs, 2), 2), 1)).containsAll(Arrays.asList("学员b", "教练好b", "体验评价")));

        // Student a sees the three remarks they wrote: the teaching one newest at row 1, the club
        // one oldest at row 3.
        ListView own = rows(fromMine(0, "a"), 3);
        assertTrue(texts(row(own, 1)).containsAll(Arrays.asList("教练coach", "指导好a", "指导评价")));
        assertTrue(texts(row(own, 3)).containsAll(Arrays.asList("会馆club", "会馆好a", "体验评价")));
    }

    @Test
    public void olderEvaluationScreens() throws Exception {
        long club = Accounts.create(1, "club");
        long coach = Accounts.create(2, "coach");
        Accounts.create(0, "student");
        evaluate("student", paidExperience("student", 1, club), 5, "很好");
        // Two club evaluations of 5 and 2 stars give the 3.5 average checked below.
        evaluate("student", paidExperience("student", 1, club), 2, "一般");
        // Two courses of the coach supply the two lesson rows listed further down.
        CourseTest.course(2, "coach", coach, "推手课");
        CourseTest.course(2, "coach", coach, "太极剑");
        // The first teaching question's id is kept to check which question a row opens.
        String first = taught("student", coach, 4, "讲得清楚");
        taught("student", coach, 3, "还要多练");
        // the teaching remarks the coach got and the student wrote; a row opens its question
        Accounts.logIn(this, 2, "coach");
        // The coach sees the teaching remarks received, newest first.
        ListView accepted = rows(Robolectric.buildActivity(CoachEvaluationActivity.class).setup().get().getWindow().getDecorView(), 2);
        assertTrue(texts(row(accepted, 1)).containsAll(Arrays.asList("学员student", "还要多练")));
        Accounts.logIn(this, 0, "student");
        ListView written = rows(Robolectric.buildActivity(StudentEvaluationActivity.class).setup().get().getWindow().getDecorView(), 2);
        assertTrue(texts(row(written, 2)).containsAll(Arrays.asList("教练coach", "讲得清楚")));
        // Tapping the older remark opens its question, passing the question id as extra "id".
        written.performItemClick(null, 2, 0);
        assertEquals(first, started(QuestionActivity.class).getStringExtra("id"));

        // the fragments no screen hosts, in a plain host
        View block = host(EvaluationBlockFragment.newInstance("" + club, 1));
        // The block adds a view per remark it shows; the test waits until both club evaluations
        // are in.
        ViewGroup shown = (ViewGroup) block.findViewById(R.id.schedule_ly);
        waitFor(() -> shown.getChildCount() == 2);
        assertTrue(texts(block).containsAll(Arrays.asList("会馆评价", "学员student", "一般", "很好")));
        // (5 + 2) / 2 = 3.5.
        assertTrue(((TextView) block.findViewById(R.id.score_tv)).getText().toString().contains("3.5"));
        block.findViewById(R.id.more_tv).performClick();
        Intent more = started(EvaluationListActivity.class);
        // The more button opens the full list with the club's id as param1 and its type 1 as
        // param2.
        assertEquals(club + " 1", more.getLongExtra("param1", 0) + " " + more.getIntExtra("param2", 0));

        ListView lessons = rows(host(EOEvaluationListFragment.newInstance("" + coach)), 2);
        lessons.performItemClick(null, 2, 0);
        // A lesson row opens the course detail with the course's id, which is positive.
        assertTrue(started(CourseDetailActivity.class).getLongExtra("param1", 0) > 0);
    }

    /** A paid experience of a club (1) or coach (2) booked by the student as the app does; returns the order's id. */
    private long paidExperience(String student, int toUserType, long toUserId) throws Exception {
        // credentials(student, 0) signs in as a student; the reply's uniOrderId is the order
        // number the payment notice names.
        String orderNo = Accounts.post("appoint_club_or_coach", Accounts.credentials(student, 0), new String[]{"toUserType", "" + toUserType,
                "toUserId", "" + toUserId, "price", "18", "expTime", "2030-05-01", "mobile", "13900000000"})
                .get("uniOrderId").getAsString();
        // The payment notice for the same amount marks the order paid.
        Alipay.notify(Alipay.NOTIFY_URL, orderNo, "18.0");
        // The newest order is taken as the last one in the table, read while holding the store's
        // lock.
        synchronized (server.store()) {
            List<JsonObject> orders = server.store().table(OrderActions.ORDERS);
            return orders.get(orders.size() - 1).get("id").getAsLong();
        }
    }

    /** A question of the student taught by the coach "coach" and finished with a remark, as the app sends them; returns its id. */
    private static String taught(String student, long coach, int stars, String content) throws Exception {
        // The student asks with 50 as the question's price, the coach named coach applies, and the
        // student confirms the teaching for 50.0.
        String id = QuestionTest.ask(student, "50", content);
        QuestionTest.apply("coach", id);
        QuestionTest.teach(student, coach, id, "50.0");
        // The remark reuses the question's text as its content.
        Accounts.post("add_remark", Accounts.credentials(student, 0), new String[]{"teachId", id, "remarkStars", "" + stars,
                "remarkContent", content});
        return id;
    }

    /** The student's remark on an order, as GoEOEvaluateActivity sends it. */
    private static void evaluate(String student, long order, int stars, String content) throws Exception {
        // Rates a paid experience order with stars and text.
        Accounts.post("add_evaluation", Accounts.credentials(student, 0), new String[]{"expOrderId", "" + order, "stars", "" + stars,
                "content", content});
    }

    private List<JsonObject> remarks() {
        synchronized (server.store()) {
            // Copied under the lock so the caller reads a fixed list while the server may still
            // change the table.
            return new ArrayList<JsonObject>(server.store().table(EvaluationActions.REMARKS));
        }
    }

    /** Logs in, taps the evaluation cell of the Mine tab and opens the list it asks for; returns that screen. */
    private View fromMine(int userType, String name) throws Exception {
        Accounts.logIn(this, userType, name);
        // Marks the app as already opened, so HomeActivity starts as it does for a returning user.
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeActivity.PREFERENCE_SYSTEM, Context.MODE_PRIVATE)
                .edit().putBoolean(HomeActivity.FLAG_NOT_FIRST, true).commit();
        // The tab at index 2 of the home tab host is the Mine tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(R.id.tab_host)).getTabWidget().getChildAt(2).performClick();
        // The Mine page's evaluation cell appears only once its view is built.
        waitFor(() -> home.findViewById(R.id.evaluation_ly) != null);
        home.findViewById(R.id.evaluation_ly).performClick();
        // next() returns the started list screen; its decor view holds the whole screen.
        return next(EvaluationListActivity.class).getWindow().getDecorView();
    }

    /** The page of a coach's evaluation tab. */
    private static View tab(ViewPager tabs, int position) {
        // Reads the view of the fragment the adapter gives for that position.
        Fragment page = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(position);
        return page.getView();
    }

    /** Adds a fragment to a plain activity; returns its view. */
    private static View host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's view exists when returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

}
