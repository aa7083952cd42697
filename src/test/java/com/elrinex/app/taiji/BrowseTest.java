/*
 * Drives the browsing screens under Robolectric against the server that AppTestBase starts fresh
 * for each test. Each test seeds clubs and coaches through Accounts, builds a screen, and lets the
 * main looper run with idle and waitFor until the server's answers have landed. It then checks
 * adapters, view texts and the intents the screen started. Private helpers imitate what a user or
 * the system would do: pull fakes a swipe and the spinner's animation end, pick works a
 * FilterWrapper popup, chooseDistrict answers the district picker, and openClub and openCoach wait
 * until the page's fragments are attached. Started intents are read off the shadow's queue one at
 * a time, so each check must take the intent its own action produced.
 */
package com.elrinex.app.taiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.elrinex.app.taiji.activity.ChooseAddressLetterActivity;
import com.elrinex.app.taiji.activity.ClubActivity;
import com.elrinex.app.taiji.activity.ClubDetailActivity;
import com.elrinex.app.taiji.activity.CoachActivity;
import com.elrinex.app.taiji.activity.CoachDetailActivity;
import com.elrinex.app.taiji.activity.CoachDetailFragment;
import com.elrinex.app.taiji.activity.CourseInClubFragment;
import com.elrinex.app.taiji.activity.CourseInCoachFragment;
import com.elrinex.app.taiji.activity.HomeActivity;
import com.elrinex.app.taiji.activity.ShareActivity;
import com.elrinex.app.taiji.activity.ShareBlockFragment;
import com.elrinex.app.taiji.activity.TaijiMallActivity;
import com.elrinex.app.taiji.activity.VideoDetailActivity;
import com.elrinex.app.taiji.entity.Coach;
import com.elrinex.app.taiji.entity.User;
import com.elrinex.app.taiji.widget.FilterWrapper;
import com.elrinex.app.taiji.wxapi.WXEntryActivity;
import com.elrinex.app.zlsdk.entity.Address;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** Browsing jobs: the home page, the club and coach lists with their filters, their pages, sharing, the mall. */
public class BrowseTest extends AppTestBase {
    /**
     * Used for the photo, honor and notice fields of seeded accounts; it is served from the same
     * static folder as PICTURE_1.
     */
    private static final String PICTURE = "http://localhost:8080/static/banner2.png";
    /**
     * share() expects this as every shared image, and the coach list test checks that a reused row
     * drops it.
     */
    private static final String PICTURE_1 = "http://localhost:8080/static/banner1.png"; // Accounts.create's pic1
    /**
     * Set as a coach's video; the player screen must receive this exact URI.
     */
    private static final String VIDEO = "http://localhost:8080/files/taiji.mp4";

    @Test
    public void homePageShowsBannersAndRecommendationsAndLinksOn() throws Exception {
        // c1 is created first, so it is the older club and ends up after c2 in the newest-first
        // grid.
        long[] clubs = {Accounts.create(1, "c1"), Accounts.create(1, "c2")};
        long[] coaches = {Accounts.create(2, "j1"), Accounts.create(2, "j2")};
        HomeActivity home = startHome();
        AdapterView<?> clubGrid = (AdapterView<?>) home.findViewById(R.id.club_gv);
        AdapterView<?> coachGrid = (AdapterView<?>) home.findViewById(R.id.coach_gv);
        ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.carousel)).getChildAt(0);
        // All three counts are polled together because the banner, club and coach requests can
        // finish in any order.
        waitFor(() -> banners.getAdapter().getCount() == 2 && coachGrid.getCount() == 2 && clubGrid.getCount() == 2);
        // names() keeps only User items, so any non-User entries in the adapter do not show up
        // here.
        assertEquals("[会馆c2, 会馆c1]", names(clubGrid).toString()); // the newest first
        assertEquals("[教练j2, 教练j1]", names(coachGrid).toString());

        // a club registered meanwhile shows after pulling to refresh
        Accounts.create(1, "c3");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout);
        // The pull reuses the same layout later for the empty-server refresh.
        pull(swipe);
        // Waiting for the spinner to stop as well keeps the link taps below from running during a
        // refresh.
        waitFor(() -> clubGrid.getCount() == 3 && !swipe.isRefreshing());

        // Links and screens pair by index: the first two open the club list and the last two the
        // coach list.
        int[] links = {R.id.club_tv, R.id.more_tv, R.id.host_tv, R.id.coach_more_tv};
        Class<?>[] screens = {ClubActivity.class, ClubActivity.class, CoachActivity.class, CoachActivity.class};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            // Each intent is taken off the queue at once, so the next iteration only sees the
            // intent its own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // After the refresh the grid holds c3, c2, c1, so position 2 is c1, which is clubs[0].
        clubGrid.performItemClick(null, 2, 2);
        Intent club = shadowOf(home).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), club.getComponent().getClassName());
        // The id travels as a string extra, not a long.
        assertEquals("" + clubs[0], club.getStringExtra("id"));
        // Position 0 is the newest coach, j2, which is coaches[1].
        coachGrid.performItemClick(null, 0, 0);
        Intent coach = shadowOf(home).getNextStartedActivity();
        assertEquals(CoachDetailActivity.class.getName(), coach.getComponent().getClassName());
        assertEquals("" + coaches[1], coach.getStringExtra("id"));

        // once the server holds none, a refresh empties both grids
        server.stop();
        // Restarting on the same port gives an empty server while the screen keeps its old rows
        // until the next refresh.
        server = StandInServer.start(8080);
        pull(swipe);
        // Both grids must drop their old rows rather than keep them when the answer is empty.
        waitFor(() -> clubGrid.getCount() == 0 && coachGrid.getCount() == 0);
    }

    @Test
    public void clubListNarrowsByGenreAndDistrictAndOpensAClub() throws Exception {
        // The arguments after the name are field and value pairs; 310100 is the district code
        // chooseDistrict answers with.
        Accounts.create(1, "c1", "appCity", "110100");
        Accounts.create(1, "c2", "liupai", "杨式", "appCity", "310100");
        long c3 = Accounts.create(1, "c3", "appCity", "310100");
        ClubActivity list = Robolectric.buildActivity(ClubActivity.class).setup().get();
        // The grid is looked up under the refresh layout by android.R.id.list.
        AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.refresh_view_srl).findViewById(android.R.id.list);
        // Lists load 500 ms after they open, so the clock is moved past that before polling.
        idle(500);
        waitFor(() -> grid.getCount() == 3);

        // Only c2 has another genre (杨式), so c1 and c3 should remain.
        pick(R.id.genre_fw, list, 1); // 陈式
        waitFor(() -> names(grid).equals(Arrays.asList("会馆c1", "会馆c3")));
        // chooseDistrict answers 310100, which drops c1 and leaves c3 alone.
        chooseDistrict(list);
        waitFor(() -> names(grid).equals(Arrays.asList("会馆c3")));
        // After a pick, the district filter's label shows the district's name.
        assertEquals("[上海]", texts(list.findViewById(R.id.district_fw)).toString());
        grid.performItemClick(null, 0, 0);
        Intent club = shadowOf(list).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), club.getComponent().getClassName());
        assertEquals("" + c3, club.getStringExtra("id"));

        // no club is certified: certified only shows the no-data view
        pick(R.id.auth_fw, list, 1);
        // With no results, the screen shows the no-data view and hides the refresh layout holding
        // the grid.
        waitFor(() -> list.findViewById(R.id.no_data_ly).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.refresh_view_srl).getVisibility());
        // and any filter after that reloads
        pick(R.id.auth_fw, list, 0);
        // Going back to option 0 reloads with the genre and district picks still in force, so only
        // c3 returns.
        waitFor(() -> list.findViewById(R.id.refresh_view_srl).getVisibility() == View.VISIBLE
                && names(grid).equals(Arrays.asList("会馆c3")));

        // options and label set while the options are closed: a tap opens the new options
        FilterWrapper genre = (FilterWrapper) list.findViewById(R.id.genre_fw);
        // Options are swapped while the popup is closed; the test checks that the next opening
        // uses them.
        genre.setDataSource(new CharSequence[]{"全部", "孙式"});
        // The label is set to the new option independently of the data source.
        genre.setText("孙式");
        ((ViewGroup) genre.getChildAt(0)).getChildAt(0).performClick();
        // The popup just opened is the application's latest one.
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(options.isShowing());
        // Position 1 holding 孙式 and a count of 2 show the popup was rebuilt from the new options,
        // not the old three.
        assertEquals("孙式", ((AdapterView<?>) options.getContentView()).getItemAtPosition(1));
        assertEquals(2, ((AdapterView<?>) options.getContentView()).getCount());
    }

    @Test
    public void coachListTurnsIntoAListOnceFilteredBySexAgeLanguageAndDistrict() throws Exception {
        // j1's birthday makes j1 too old for the 30-40岁 age option picked later.
        Accounts.create(2, "j1", "birthday", "1960-01-01", "appCity", "310100");
        // j2 is female and has an empty pic1, which the row reuse check below depends on.
        Accounts.create(2, "j2", "sex", "女", "birthday", "1990-06-01", "waiyu", "英语", "appCity", "310100", "pic1", "");
        // j3 is the only coach who passes district, sex, age and language, so the final list shows
        // only j3.
        long j3 = Accounts.create(2, "j3", "birthday", "1990-06-01", "waiyu", "英语", "appCity", "310100");
        Accounts.create(2, "j4", "birthday", "1990-06-01", "waiyu", "英语", "appCity", "110100");
        // The coach screen has two refresh layouts: a grid shown at first and a list shown once a
        // filter is applied.
        CoachActivity coaches = Robolectric.buildActivity(CoachActivity.class).setup().get();
        View gridView = coaches.findViewById(R.id.refresh_view_srl);
        View listView = coaches.findViewById(R.id.refresh_view_srl2);
        AdapterView<?> grid = (AdapterView<?>) gridView.findViewById(android.R.id.list);
        AdapterView<?> list = (AdapterView<?>) listView.findViewById(android.R.id.list);
        idle(500);
        // Before any filter, all four coaches appear in the grid.
        waitFor(() -> grid.getCount() == 4);

        // The district pick keeps j1, j2 and j3, and the screen switches from grid to list.
        chooseDistrict(coaches);
        waitFor(() -> names(list).equals(Arrays.asList("教练j1", "教练j2", "教练j3")));
        assertEquals(View.GONE, gridView.getVisibility());
        assertEquals(View.VISIBLE, listView.getVisibility());
        // j1's row, with j1's picture, reused for j2, who has none
        View reused = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        // Position 1 is j1's row and position 2 is j2's; passing j1's view back as convertView
        // checks that the adapter clears j1's picture when j2 has none.
        assertFalse(picture(reused.findViewById(R.id.avatar_iv)).contains(PICTURE_1));

        // This opens a popup that holds the sex, age and language grids and an OK button.
        coaches.findViewById(R.id.other_cofw).performClick();
        View others = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] grids = {R.id.gender_gv, R.id.age_gv, R.id.lang_gv};
        int[] choices = {1, 2, 1}; // 男, 30-40岁, 英语
        // Each grid is clicked at its chosen index, as set in choices.
        for (int i = 0; i < grids.length; i++) {
            ((AdapterView<?>) others.findViewById(grids[i])).performItemClick(null, choices[i], choices[i]);
        }
        // OK applies the three filters, and the list reloads after 500 ms, hence the idle.
        others.findViewById(R.id.ok_tv).performClick();
        idle(500);
        // j1 fails the age pick, j2 fails the sex pick, and j4 was already dropped by the
        // district.
        waitFor(() -> names(list).equals(Arrays.asList("教练j3")));
        assertEquals("教练j3", ((User) list.getItemAtPosition(1)).getName()); // below the pull indicator's row
        // Position 1 is the first coach row, as the check above shows.
        list.performItemClick(null, 1, 1);
        Intent coach = shadowOf(coaches).getNextStartedActivity();
        assertEquals(CoachDetailActivity.class.getName(), coach.getComponent().getClassName());
        assertEquals("" + j3, coach.getStringExtra("id"));
    }

    @Test
    public void clubPageShowsPhotosIntroductionHonorsNoticeAndItsBlocks() throws Exception {
        // PICTURE fills pic3 and two honors; content is HTML whose tags the page must strip.
        long id = Accounts.create(1, "c2", "pic3", PICTURE, "ry1", PICTURE, "ry2", PICTURE, "content", "<p>百年<b>老馆</b></p>",
                "publishTitle", "开业优惠", "publish", "首月免费");
        // course() posts as the club owner, so these become the club's courses.
        CourseTest.course(1, "c2", id, "太极入门");
        CourseTest.course(1, "c2", id, "推手进阶");
        ClubDetailActivity page = openClub(id);
        // The page title sits in the action bar's custom view.
        assertEquals("会馆c2", ((TextView) page.getSupportActionBar().getCustomView()).getText().toString());
        // photos() reads the carousel's ViewPager; two pages are expected for this club.
        assertEquals(2, photos(page).getAdapter().getCount());
        // trim drops whitespace the HTML rendering may add around the text.
        assertEquals("百年老馆", ((TextView) page.findViewById(R.id.expandable_text)).getText().toString().trim());
        // Two honor pictures fit in a single row.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.honor_ly)).getChildCount()); // one row of two
        assertEquals("[开业优惠, 首月免费]", texts(page.findViewById(R.id.publish_ly)).toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.click_count_tv)).getText().toString()); // this visit
        // The club page hosts its course block in course_ly.
        Fragment courses = page.getSupportFragmentManager().findFragmentById(R.id.course_ly);
        assertTrue(courses instanceof CourseInClubFragment);
        // The block loads its courses on its own, so their titles are awaited.
        waitFor(() -> texts(courses.getView()).containsAll(Arrays.asList("太极入门", "推手进阶")));
    }

    @Test
    public void coachPageShowsPhotosVideoHonorsAndItsBlocks() throws Exception {
        // This coach has no video and is used for the no-video case at the end.
        long plain = Accounts.create(2, "j1");
        // Three honors (ry1 to ry3), a video and its thumbnail.
        long id = Accounts.create(2, "j2", "pic3", PICTURE, "ry1", PICTURE, "ry2", PICTURE, "ry3", PICTURE,
                "content", "<p>三十年<b>拳龄</b></p>", "video", VIDEO, "videoThumb", PICTURE, "waiyu", "英语");
        CourseTest.course(2, "j2", id, "太极入门");
        CourseTest.course(2, "j2", id, "推手进阶");
        CoachDetailActivity page = openCoach(id);
        assertEquals("教练j2", ((TextView) page.getSupportActionBar().getCustomView()).getText().toString());
        assertEquals(2, photos(page).getAdapter().getCount());
        assertEquals("三十年拳龄", ((TextView) page.findViewById(R.id.expandable_text)).getText().toString().trim());
        // Three honors fill two rows, one of two and one of one.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.honor_ly)).getChildCount()); // rows of two
        // 英语 comes from the waiyu field set above.
        assertTrue(texts(page.findViewById(R.id.content_ly)).containsAll(Arrays.asList("陈式", "英语", "男", "100元/小时")));
        // The coach page's own fragment lives in content_ly, and its course block is nested in
        // that fragment's child manager.
        Fragment own = page.getSupportFragmentManager().findFragmentById(R.id.content_ly);
        Fragment courses = own.getChildFragmentManager().findFragmentById(R.id.course_ly);
        assertTrue(courses instanceof CourseInCoachFragment);
        waitFor(() -> texts(courses.getView()).containsAll(Arrays.asList("太极入门", "推手进阶")));

        // Tapping the thumbnail starts the player screen with the video in its intent.
        page.findViewById(R.id.video_sdv).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        VideoDetailActivity player = Robolectric.buildActivity(VideoDetailActivity.class, video).setup().get();
        // The player hands the URL to its VideoView unchanged.
        assertEquals(VIDEO, shadowOf((VideoView) player.findViewById(R.id.video_vv)).getVideoURIString());
        // the page's view for a coach whose contact is not bought shows the honors too
        page.getSupportFragmentManager().beginTransaction().replace(R.id.content_ly,
                CoachDetailFragment.newInstance((Coach) own.getArguments().getParcelable("param1"))).commitNow();
        // The replacement fragment is built from the same Coach parcel the page passed as param1
        // and must still lay out two honor rows.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.honor_ly)).getChildCount());

        // a coach without a video: no video block, and its thumbnail says so
        CoachDetailActivity other = openCoach(plain);
        // A coach without a video gets no video block.
        assertEquals(View.GONE, other.findViewById(R.id.video_ly).getVisibility());
        other.findViewById(R.id.video_sdv).performClick();
        // Tapping the thumbnail only shows a toast in that case.
        assertEquals("暂无可播放的视频", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the started-activity queue is empty.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void shareFromClubAndCoachPagesEndsWhereTheWeChatSdkFindsNoWeChat() throws Exception {
        long club = Accounts.create(1, "c1");
        long coach = Accounts.create(2, "j1");
        // wechat_tv sends to a single friend and wechat_circle_tv to moments; media 1 and 2 tell
        // them apart.
        Intent toFriend = share(openClub(club), R.id.wechat_tv);
        assertEquals(1, toFriend.getIntExtra("media", 0));
        // The share link is built from the server host and the club id.
        assertEquals("http://localhost:8080/share/club_detail?hgId=" + club, toFriend.getStringExtra("url"));
        assertEquals("会馆c1", toFriend.getStringExtra("title"));
        // The description comes from the account's introduction.
        assertEquals("简介c1", toFriend.getStringExtra("description"));

        Intent toMoments = share(openCoach(coach), R.id.wechat_circle_tv);
        assertEquals(2, toMoments.getIntExtra("media", 0));
        assertEquals("http://localhost:8080/share/coach_detail?jlId=" + coach, toMoments.getStringExtra("url"));
        assertEquals("教练j1", toMoments.getStringExtra("title"));
        // ShareActivity itself is run; with no WeChat app installed in Robolectric, it toasts and
        // finishes.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toMoments).setup().get();
        assertEquals("您还没有安装微信，无法分享", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void weChatEntryShowsTheAnswerTheSdkDelivers() {
        // A cancel answer is built as the WeChat SDK would deliver it.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        // toBundle writes the answer's fields into the bundle that the entry screen reads back.
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token"); // WeChat marks its answers so
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The answer is addressed to the app's own package, so send starts the app's entry screen.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = answer;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The delivered intent is taken from the application's queue and used to build
        // WXEntryActivity.
        Intent delivery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, delivery).setup().get();
        // A cancel code shows "分享已取消" and closes the screen.
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void mallOpensFromTheHomePage() throws Exception {
        HomeActivity home = startHome();
        home.findViewById(R.id.mall_tv).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The mall screen is built from the intent the home page started.
        TaijiMallActivity mall = Robolectric.buildActivity(TaijiMallActivity.class, intent).setup().get();
        assertEquals("太极商城", ((TextView) mall.getSupportActionBar().getCustomView()).getText().toString());
    }

    /** Opens a club's page as the lists do; waits for its blocks. */
    private ClubDetailActivity openClub(long id) throws Exception {
        // The id goes in as a string extra, as the lists send it.
        ClubDetailActivity page = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent().putExtra("id", "" + id)).setup().get();
        // The test polls until share_ly holds a ShareBlockFragment; callers read the page's blocks
        // only after that.
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.share_ly) instanceof ShareBlockFragment);
        return page;
    }

    /** Opens a coach's page as the lists do; waits for CoachDetailOwnFragment and its blocks. */
    private CoachDetailActivity openCoach(long id) throws Exception {
        // Built the same way as openClub, but the blocks are nested one level deeper.
        CoachDetailActivity page = Robolectric.buildActivity(CoachDetailActivity.class,
                new Intent().putExtra("id", "" + id)).setup().get();
        waitFor(() -> {
            // The own fragment may not be attached yet, hence the null check before reaching its
            // child manager.
            Fragment own = page.getSupportFragmentManager().findFragmentById(R.id.content_ly);
            return own != null && own.getChildFragmentManager().findFragmentById(R.id.share_ly) instanceof ShareBlockFragment;
        });
        return page;
    }

    /** Taps a share button of a page's share block; returns the ShareActivity intent it starts once it has the page. */
    private Intent share(Activity page, int button) throws Exception {
        page.findViewById(button).performClick();
        // peek leaves the intent on the queue, so getNextStartedActivity can take it on the next
        // line.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The shared image is always the owner's pic1.
        assertEquals(PICTURE_1, share.getStringExtra("image"));
        return share;
    }

    private static ViewPager photos(Activity page) {
        // The carousel's first child is the ViewPager holding the photos.
        return (ViewPager) ((ViewGroup) page.findViewById(R.id.carousel)).getChildAt(0);
    }

    private HomeActivity startHome() {
        // The first-run flag is set and written with commit before the screen is built, so
        // HomeActivity sees it as true.
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeActivity.PREFERENCE_SYSTEM, Context.MODE_PRIVATE)
                .edit().putBoolean(HomeActivity.FLAG_NOT_FIRST, true).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * A finger pulling the page down from its top. The spinner's animation then ends as drawing
     * would end it (Robolectric draws nothing), which is when SwipeRefreshLayout reports the refresh.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // All events share one down time and event time, which the touch handling accepts.
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and drags to 800 before lifting, far enough to start a
        // refresh.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
        // View.onAnimationEnd is protected, so it is reached through reflection with
        // setAccessible.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ImageView) { // the spinner
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    /** Picks an option of a list's FilterWrapper; the list reloads 500 ms later. */
    private static void pick(int filter, Activity list, int option) {
        ((ViewGroup) ((ViewGroup) list.findViewById(filter)).getChildAt(0)).getChildAt(0).performClick();
        ((AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, option, option);
        // The 500 ms idle covers the list's reload delay.
        idle(500);
    }

    /** Opens a list's district picker, which answers 上海 (its own actions are the profile issue's). */
    private static void chooseDistrict(Activity list) {
        ((ViewGroup) ((ViewGroup) list.findViewById(R.id.district_fw)).getChildAt(0)).getChildAt(0).performClick();
        // The picker screen is never run; its intent is answered directly with a result.
        Intent picker = shadowOf(list).getNextStartedActivity();
        assertEquals(ChooseAddressLetterActivity.class.getName(), picker.getComponent().getClassName());
        // The result carries the Address under "geo", which the filters read as the district.
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("geo", new Address("310100", "上海")));
        // The list reloads 500 ms after the result.
        idle(500);
    }

    /** The names of the users an adapter view lists. */
    private static List<String> names(AdapterView<?> list) {
        // The list is empty for an empty adapter; names keep the adapter's order.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Header or indicator items are not Users and are skipped.
            if (item instanceof User) {
                names.add(((User) item).getName());
            }
        }
        return names;
    }
}
