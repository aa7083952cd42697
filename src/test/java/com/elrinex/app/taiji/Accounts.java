package com.elrinex.app.taiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.elrinex.app.taiji.activity.HomeActivity;
import com.elrinex.app.taiji.activity.LoginActivity;
import com.elrinex.app.zlsdk.utils.DESUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Users for tests: {@link #create} registers one and sends its first set-up as the app's screens do
 * (over HTTP); {@link #logIn} logs in through the real LoginActivity, so the app holds it as after a login.
 */
public final class Accounts {
    public static final String PASSWORD = "secret1";
    private static final String PICTURE = "http://localhost:8080/static/banner1.png";
    private static final int[] RADIO = {R.id.fans_rb, R.id.club_rb, R.id.coach_rb}; // by Identity value

    private Accounts() {
    }

    /**
     * Registers name as userType (Identity value) with PASSWORD, then saves its first set-up, where
     * fields (name, value, ...) take the place of the defaults; returns its id.
     */
    public static long create(int userType, String name, String... fields) throws Exception {
        String[] credentials = credentials(name, userType);
        long id = post("register", credentials, new String[]{"email", name + "@example.com"}).get("userId").getAsLong();
        String tel = "13800000000";
        String[][] profiles = { // as ModifyStudentFragment, ModifyClubFragment, ModifyCoachFragment send them
                {"name", "学员" + name, "sex", "男", "birthday", "1990-01-01", "tel", tel},
                {"name", "会馆" + name, "tel", tel, "liupai", "陈式", "money", "100", "contact", "联系人", "mobile", tel,
                        "address", "中山路1号", "jl1photo", "", "jl1name", "", "jl1username", "", "jl1desc", "",
                        "jl2photo", "", "jl2name", "", "jl2username", "", "jl2desc", ""},
                {"name", "教练" + name, "tel", tel, "liupai", "陈式", "shoufei", "100元/小时", "sex", "男", "birthday", "1980-01-01"}};
        String[] pictures = {"pic1", PICTURE, "pic2", PICTURE, "pic3", "", "pic4", "", "pic5", "",
                "ry1", "", "ry2", "", "ry3", "", "ry4", "", "content", "简介" + name};
        post(new String[]{"modify_user", "modify_club", "modify_coach"}[userType], credentials, profiles[userType],
                userType == 0 ? new String[0] : pictures, fields);
        return id;
    }

    /** The credentials the app sends with a request of that user (password PASSWORD). */
    public static String[] credentials(String name, int userType) {
        return new String[]{"username", name, "password", DESUtil.encryptPassword(PASSWORD), "userType", "" + userType};
    }

    /** Logs in as after a real login (see below) with PASSWORD; the HomeActivity it opens is taken off the queue. */
    public static void logIn(AppTestBase test, int userType, String name) throws Exception {
        Intent home = shadowOf(logIn(test, null, userType, name, PASSWORD)).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    /** Starts LoginActivity (intent may be null), types, picks the identity, clicks; waits for the next screen or an alert. */
    public static LoginActivity logIn(AppTestBase test, Intent intent, int userType, String name, String password)
            throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.user_name_et)).setText(name);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(RADIO[userType]).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.login_tv).performClick();
        test.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing()
                || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return login;
    }

    /** POSTs a form of (name, value, ...) parts to an action of the stand-in server (or a URL); asserts success, returns the reply. */
    static JsonObject post(String action, String[]... parts) throws Exception {
        StringBuilder form = new StringBuilder();
        for (String[] pairs : parts) {
            for (int i = 0; i < pairs.length; i += 2) {
                form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        }
        HttpURLConnection http = (HttpURLConnection) new URL(action.startsWith("http") ? action : "http://localhost:8080/" + action).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        assertTrue(reply.toString(), reply.get("success").getAsBoolean());
        return reply;
    }
}
