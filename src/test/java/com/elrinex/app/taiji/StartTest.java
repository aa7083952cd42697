/*
 * Builds HomeActivity from its launcher intent under Robolectric and checks what each start leads
 * to. startHome picks the path: with firstRun false it stores the not-first-run flag in the system
 * preferences before the activity is built, and with firstRun true it writes nothing. The tests
 * then follow the guide back to home, check the three tabs and the carousel timing, check that a
 * guest who taps the other tabs is sent to login, and check that the update dialog follows the
 * version in the server's data.
 */
package com.elrinex.app.taiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.app.taiji.activity.GuideActivity;
import com.elrinex.app.taiji.activity.HomeActivity;
import com.elrinex.app.taiji.activity.HomeFragment;
import com.elrinex.app.taiji.activity.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starting the app: the first-run guide, the home shell and its tabs, the version check. */
public class StartTest extends AppTestBase {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.elrinex.app.taiji", HomeActivity.class.getName());
    }

    private HomeActivity startHome(boolean firstRun) throws Exception {
        if (!firstRun) {
            // commit() writes synchronously, so the flag is stored before setup() creates the
            // activity.
            RuntimeEnvironment.getApplication().getSharedPreferences(HomeActivity.PREFERENCE_SYSTEM,
                    Context.MODE_PRIVATE).edit().putBoolean(HomeActivity.FLAG_NOT_FIRST, true).commit();
        }
        return Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();
    }

    @Test
    public void firstRunShowsTheGuideWhichLeadsHome() throws Exception {
        HomeActivity home = startHome(true);
        Intent guideIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // Home hands off to the guide and finishes, so it does not stay underneath it.
        assertTrue(home.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.start_tv).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunShowsTheHomeTabWithItsPage() throws Exception {
        HomeActivity home = startHome(false);
        assertNull(shadowOf(home).getNextStartedActivity());
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.tab_host);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals("太极", ((TextView) tabs.getTabWidget().getChildAt(0)
                .findViewById(R.id.indicator_text_tv)).getText().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("taiji") instanceof HomeFragment);
        // the banners the server holds become the carousel's pages
        ViewPager pages = (ViewPager) ((ViewGroup) home.findViewById(R.id.carousel)).getChildAt(0);
        // The server's data holds two banners, so the adapter settles at two pages once they load.
        waitFor(() -> pages.getAdapter().getCount() == 2);
        // a tap on the second dot a second in: the pages then switch a full interval later, not sooner
        idle(1000);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.carousel)).getChildAt(1)).getChildAt(1).performClick();
        // The dot is tapped at 1000 ms and selects page 1. At 4950 ms after the tap it must still
        // show page 1.
        idle(4950);
        assertEquals(1, pages.getCurrentItem());
        // By 5050 ms after the tap the carousel has wrapped from the last of its two pages back to
        // page 0. This pins the switch into that 100 ms window.
        idle(100);
        assertEquals(0, pages.getCurrentItem());
        // the channel row shows under the banner, within the screen
        idle(100);
        View channels = (View) home.findViewById(R.id.club_tv).getParent();
        // The channel row starts exactly where the carousel ends. Its bottom may not pass the
        // swipe layout's height, which keeps it on screen.
        assertEquals(home.findViewById(R.id.carousel).getBottom(), channels.getTop());
        assertTrue(channels.getHeight() > 0 && channels.getBottom() <= home.findViewById(R.id.swipe_refresh_layout).getHeight());
    }

    @Test
    public void teachAndMineTabsAskAGuestToLogIn() throws Exception {
        HomeActivity home = startHome(false);
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.tab_host);
        for (int tab = 1; tab <= 2; tab++) {
            tabs.getTabWidget().getChildAt(tab).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            // The tap opens login but never switches tabs, so the home tab stays current for both
            // tab 1 and tab 2.
            assertEquals(0, tabs.getCurrentTab());
        }
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
        JsonObject version = server.store().data("version").getAsJsonObject();
        // Raising apkVer in the server's version record to 2.0 makes it newer than the running
        // build. The dialog text is expected to name it.
        version.addProperty("apkVer", "2.0");
        startHome(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("2.0"));
    }

    @Test
    public void theRunningVersionOffersNoUpdate() throws Exception {
        startHome(false);
        // Waits 1.5 s of wall time so that a late dialog would have shown. Only then does a null
        // latest dialog prove that none was offered.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
