package com.elrinex.app.taiji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elrinex.app.taiji.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android would, from the launcher intent of HomeActivity, against the stand-in
 * server, and prints what each screen shows: on a first run the guide, then, after its button, the
 * home screen. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.elrinex.app.taiji", HomeActivity.class.getName());
        Activity screen = show(Robolectric.buildActivity(HomeActivity.class, launcher).setup().get());
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            Activity guide = show(Robolectric.buildActivity(Class.forName(next.getComponent()
                    .getClassName()).asSubclass(Activity.class), next).setup().get());
            guide.findViewById(R.id.start_tv).performClick();
            show(Robolectric.buildActivity(HomeActivity.class,
                    shadowOf(guide).getNextStartedActivity()).setup().get());
        }
    }

    private Activity show(Activity screen) throws Exception {
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        if (!screen.isFinishing()) {
            System.out.println("== " + screen.getClass().getSimpleName());
            for (String text : texts(screen.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
        }
        return screen;
    }
}
