/*
 * Drives the account screens under Robolectric by clicking real views, feeding activity results,
 * and waiting for the app's asynchronous requests to the test server. The tests then check what
 * each screen shows or starts, the preferences the app writes, and the users and mail the server's
 * store holds. Users that a test does not create through the screens come from Accounts, which
 * registers them over HTTP and logs them in through LoginActivity.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.app.taiji.activity.FindPasswordActivity;
import com.elrinex.app.taiji.activity.HelpActivity;
import com.elrinex.app.taiji.activity.HomeActivity;
import com.elrinex.app.taiji.activity.LoginActivity;
import com.elrinex.app.taiji.activity.ModifyPasswordActivity;
import com.elrinex.app.taiji.activity.ModifyUserActivity;
import com.elrinex.app.taiji.activity.ProtocolActivity;
import com.elrinex.app.taiji.activity.RegisterCommonActivity;
import com.elrinex.app.taiji.activity.RegisterIdentityActivity;
import com.elrinex.app.taiji.activity.SettingActivity;
import com.elrinex.app.taiji.activity.VersionActivity;
import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.entity.Address;
import com.elrinex.app.zlsdk.utils.DESUtil;
import com.elrinex.app.zlsdk.widget.AchievePhotoView;
import com.elrinex.app.zlsdk.widget.LabelView;
import com.elrinex.app.zlsdk.widget.MultiImageView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/** Account jobs: register, log in, find and change the password, settings and log out, help, protocol, version. */
public class AccountTest extends AppTestBase {

    @Test
    public void registerAsEachIdentity() throws Exception {
        // The first number is the child of content_ly to click. The second is the userType the
        // server should store, so the coach cell (index 1) must give type 2 and the club cell
        // (index 2) type 1.
        int[][] identities = {{0, 0}, {1, 2}, {2, 1}}; // the cells of RegisterIdentityActivity: student, coach, club
        for (int[] identity : identities) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shadowOf(login).clickMenuItem(R.id.action_register);
            RegisterIdentityActivity choose = next(RegisterIdentityActivity.class);
            ((ViewGroup) choose.findViewById(R.id.content_ly)).getChildAt(identity[0]).performClick();
            RegisterCommonActivity register = next(RegisterCommonActivity.class);
            // The name depends on the type, so each round registers a different user. The later
            // duplicate check reuses the coach's name.
            String name = "new" + identity[1];
            fillIn(register, name);
            // the protocol box left unticked: nothing is sent
            assertFalse(register.findViewById(R.id.register_tv).isEnabled());
            register.findViewById(R.id.register_tv).performClick();
            // A null user shows that the click with the box unticked sent no request.
            assertNull(server.store().findUser(name, identity[1]));
            register.findViewById(R.id.confirm_protocol_ck).performClick();
            register.findViewById(R.id.register_tv).performClick();
            // Registration replies asynchronously. A started screen shows that the reply has come
            // back.
            waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
            JsonObject user = server.store().findUser(name, identity[1]);
            // The server holds the DES-encrypted form, as DESUtil makes it, which shows the app
            // sends the password encrypted.
            assertEquals(DESUtil.encryptPassword("secret1"), user.get("user_Password").getAsString());

            ModifyUserActivity setUp = next(ModifyUserActivity.class);
            ((LabelView) setUp.findViewById(R.id.district_lbv)).getTextView().performClick();
            shadowOf(setUp).receiveResult(shadowOf(setUp).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("geo", new Address("110100", "北京"))); // as the district picker answers
            // Students fill personal fields. Coach (2) and club (1) share the photo, name, style
            // and fee fields, but differ in the phone field. Coach adds pictures, and club adds an
            // address and an introduction.
            if (identity[1] == 0) {
                type(setUp, R.id.name_lbv, "小明");
                type(setUp, R.id.gender_lbv, "男");
                type(setUp, R.id.phone_lbv, "13800000000");
            } else {
                pickPhoto(setUp, R.id.upload_apv);
                type(setUp, R.id.club_name_lbv, "小明");
                type(setUp, R.id.taiji_genre_lbv, "陈式");
                type(setUp, identity[1] == 2 ? R.id.contact_phone_lbv : R.id.tel_lbv, "13800000000");
                type(setUp, R.id.club_fee_lbv, "100");
                if (identity[1] == 2) {
                    pickPhoto(setUp, R.id.picture_miv);
                } else {
                    type(setUp, R.id.address_lbv, "中山路1号");
                    ((EditText) setUp.findViewById(R.id.introduce_et)).setText("简介");
                }
            }
            setUp.findViewById(R.id.ok_tv).performClick();
            waitFor(() -> shadowOf(setUp).peekNextStartedActivity() != null);
            started(HomeActivity.class);
            // The name and city code come from this set-up screen: the typed name and the district
            // picked above.
            assertEquals("小明", user.get("name").getAsString());
            assertEquals("110100", user.get("appCity").getAsString());
            // The id saved in the app's preferences matches the server's, so the new user ends up
            // logged in.
            assertEquals(user.get("id").getAsLong(), prefs().getLong("userId", 0));
        }
        // a name that is taken: the server's message
        RegisterCommonActivity again = Robolectric.buildActivity(RegisterCommonActivity.class,
                new Intent().putExtra(RegisterCommonActivity.PARAM1, 2)).setup().get();
        fillIn(again, "new2");
        again.findViewById(R.id.confirm_protocol_ck).performClick();
        // The server's duplicate-name reply is shown as an alert.
        assertEquals("该用户名已被注册", alertAfter(() -> again.findViewById(R.id.register_tv).performClick()));
    }

    @Test
    public void logInAsEachIdentity() throws Exception {
        for (int userType = 0; userType <= 2; userType++) {
            long id = Accounts.create(userType, "user" + userType);
            Accounts.logIn(this, userType, "user" + userType);
            // The login stores id, type and name in the preferences read by prefs().
            assertEquals(id, prefs().getLong("userId", 0));
            assertEquals(userType, prefs().getInt("userType", -1));
            assertEquals("user" + userType, prefs().getString("loginName", ""));
        }
        // opened for a result, it returns OK
        LoginActivity transit = Accounts.logIn(this, new Intent().putExtra(LoginActivity.FLAT_TRANSIT, true), 1,
                "user1", Accounts.PASSWORD);
        // With FLAT_TRANSIT, the login finishes with RESULT_OK instead of opening another screen.
        assertTrue(transit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(transit).getResultCode());
        // an empty password shows the field's error and sends nothing; a wrong one the server's message
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name_et)).setText("user0");
        login.findViewById(R.id.login_tv).performClick();
        // Only the name is filled, so the screen's own check shows its empty-password message.
        assertEquals(login.getString(R.string.error_password_empty), alertText());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // With a wrong password, the reply is the server's error text, shown as an alert.
        Accounts.logIn(this, null, 0, "user0", "wrong1");
        assertEquals("用户名或密码错误", alertText());
        // an answer that is no JSON (a proxy's error page) ends the loading as a failed login
        server.route("/login", exchange -> StandInServer.send(exchange, 200, "text/html",
                "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8)));
        ((EditText) login.findViewById(R.id.password_et)).setText(Accounts.PASSWORD);
        login.findViewById(R.id.login_tv).performClick();
        // The loading dialog is the latest dialog right after the click.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog closing while no screen starts shows the unparsable reply was handled as a
        // failure, not left loading.
        waitFor(() -> !loading.isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void findThePassword() throws Exception {
        Accounts.create(2, "coach");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_pwd_et).performClick();
        FindPasswordActivity find = next(FindPasswordActivity.class);
        EditText name = (EditText) find.findViewById(R.id.user_name_et);
        name.setText("nobody");
        // An unknown name gets the server's message as an alert.
        assertEquals("该用户不存在", alertAfter(() -> find.findViewById(R.id.action_tv).performClick()));
        name.setText("coach");
        // The identity has to match the type the user was created with, 2, for the server to find
        // it.
        find.findViewById(R.id.coach_rb).performClick();
        find.findViewById(R.id.action_tv).performClick();
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        // On success, a toast confirms, and the login screen opens again.
        assertEquals(find.getString(R.string.find_password_tip2), ShadowToast.getTextOfLatestToast());
        started(LoginActivity.class);
        // Accounts.create gave the coach a mail address derived from its name, and the reset mail
        // goes there.
        JsonObject mail = server.store().outbox().get(0);
        assertEquals("coach@example.com", mail.get("to").getAsString());
        // The six digits in the mail are the new password, which the login below uses.
        Matcher password = Pattern.compile("\\d{6}").matcher(mail.get("body").getAsString());
        assertTrue(password.find());
        // The server also writes each mail body to outbox.txt in its files directory.
        assertTrue(new String(Files.readAllBytes(new File(server.store().filesDir(), "outbox.txt").toPath()),
                StandardCharsets.UTF_8).contains(mail.get("body").getAsString()));
        Accounts.logIn(this, null, 2, "coach", password.group());
        started(HomeActivity.class);
    }

    @Test
    public void changeThePassword() throws Exception {
        Accounts.create(0, "student");
        Accounts.logIn(this, 0, "student");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.modify_pwd_ly).performClick();
        ModifyPasswordActivity modify = next(ModifyPasswordActivity.class);
        type(modify, R.id.password_lbv, "wrong1");
        type(modify, R.id.new_pwd_lbv, "secret2");
        type(modify, R.id.confirm_pwd_lbv, "secret3");
        Runnable ok = () -> modify.findViewById(R.id.modify_tv).performClick();
        // The two new passwords differ, and that check fires before any request, even though the
        // old password is also wrong.
        assertEquals(modify.getString(R.string.error_password_diff_twice), alertAfter(ok));
        type(modify, R.id.confirm_pwd_lbv, "secret2");
        // With the new passwords matching, the request goes out, and the server rejects the wrong
        // old one.
        assertEquals("原密码错误", alertAfter(ok));
        type(modify, R.id.password_lbv, Accounts.PASSWORD);
        ok.run();
        // The change replies asynchronously, and the success toast marks its end.
        waitFor(() -> modify.getString(R.string.success_to_modify_password).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DESUtil.encryptPassword("secret2"), server.store().findUser("student", 0).get("user_Password").getAsString());
        Accounts.logIn(this, null, 0, "student", "secret2");
        started(HomeActivity.class);
    }

    @Test
    public void settingsFromTheMinePagesAndLogOut() throws Exception {
        // commit writes the flag synchronously, so it is stored before any HomeActivity below is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeActivity.PREFERENCE_SYSTEM, Context.MODE_PRIVATE)
                .edit().putBoolean(HomeActivity.FLAG_NOT_FIRST, true).commit();
        for (int userType = 0; userType <= 2; userType++) {
            Accounts.create(userType, "mine" + userType);
            Accounts.logIn(this, userType, "mine" + userType);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ((FragmentTabHost) home.findViewById(R.id.tab_host)).getTabWidget().getChildAt(2).performClick();
            waitFor(() -> home.findViewById(R.id.toolbar) != null);
            ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_name, 0);
            SettingActivity setting = next(SettingActivity.class);
            setting.findViewById(R.id.logout_tv).performClick();
            // Logging out clears the login, resets the user type to -1, finishes both screens, and
            // starts a new home screen.
            assertFalse(setting.hasLogin());
            assertEquals(-1, setting.getUserType());
            assertTrue(home.isFinishing() && setting.isFinishing());
            FragmentTabHost tabs = (FragmentTabHost) next(HomeActivity.class).findViewById(R.id.tab_host);
            // Logged out, tabs 1 and 2 each send the user to the login screen.
            for (int tab = 1; tab <= 2; tab++) {
                tabs.getTabWidget().getChildAt(tab).performClick();
                started(LoginActivity.class);
            }
        }
    }

    @Test
    public void helpAndProtocolByIdentity() throws Exception {
        for (int userType = 0; userType <= 2; userType++) {
            RegisterCommonActivity register = Robolectric.buildActivity(RegisterCommonActivity.class,
                    new Intent().putExtra(RegisterCommonActivity.PARAM1, userType)).setup().get();
            TextView link = (TextView) register.findViewById(R.id.confirm_protocol_tv);
            ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
            ProtocolActivity protocol = next(ProtocolActivity.class);
            // Students get their own protocol text, while coach and club share one. The help text
            // below is split the same way.
            assertTrue(texts(protocol.getWindow().getDecorView()).contains(protocol.getString(userType == 0
                    ? R.string.shell_protocol_student : R.string.shell_protocol_coach_and_club)));
            // Help is reached from settings, which needs a logged-in user of that type.
            Accounts.create(userType, "help" + userType);
            Accounts.logIn(this, userType, "help" + userType);
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            setting.findViewById(R.id.help_ly).performClick();
            HelpActivity help = next(HelpActivity.class);
            assertEquals(help.getString(userType == 0 ? R.string.shell_help_student : R.string.shell_help_coach_and_club),
                    ((TextView) help.findViewById(R.id.content_tv)).getText().toString());
        }
    }

    @Test
    public void versionAsksTheServerAndDownloadsTheUpdate() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.version_ly).performClick();
        VersionActivity version = next(VersionActivity.class);
        assertEquals("当前版本：1.0", ((TextView) version.findViewById(R.id.version_tv)).getText().toString());
        Runnable check = () -> version.findViewById(R.id.check_version_tv).performClick();
        // The server's version matches the app's, so the check reports it is already the latest.
        assertEquals(version.getString(R.string.current_lastest_version), alertAfter(check));
        // Raising apkVer in the server's data makes the next check offer an update.
        server.store().data("version").getAsJsonObject().addProperty("apkVer", "2.0");
        assertEquals("发现新版本2.0，是否立即更新？", alertAfter(check));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(version).peekNextStartedActivity() != null);
        // The started intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", started(null).getType());
        // The saved update.apk in the app's external files directory must match the served file
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/static/app.apk").toPath()),
                Files.readAllBytes(new File(version.getExternalFilesDir(null), "update.apk").toPath()));
    }

    private SharedPreferences prefs() {
        // These are the preferences the app writes at login and logout.
        return BaseApplication.get().getSharedPreferences();
    }

    /**
     * The same password goes in both fields so the match check passes, and the mail is derived
     * from the name.
     */
    private static void fillIn(RegisterCommonActivity register, String name) {
        type(register, R.id.name_lbv, name);
        type(register, R.id.password_lbv, "secret1");
        type(register, R.id.confirm_pwd_lbv, "secret1");
        type(register, R.id.mail_lbv, name + "@example.com");
    }

    /** Clicks a photo view and hands back a picture as the photo picker does; waits for its upload. */
    private void pickPhoto(Activity screen, int viewId) throws Exception {
        ViewGroup view = (ViewGroup) screen.findViewById(viewId);
        view.findViewById(R.id.achieve_photo_sdv).performClick();
        // The photo view starts a picker. Its viewId extra is echoed back so the screen can route
        // the result to the right view.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        File picture = new File("stubs/server/static/banner1.png");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("viewId",
                picker.getIntExtra("viewId", 0)).putExtra("uri", Uri.fromFile(picture)).putExtra("path", picture.getPath()));
        // A MultiImageView counts as done once it holds a picture. An AchievePhotoView counts as
        // done once it has an upload URL.
        waitFor(() -> view instanceof MultiImageView ? !((MultiImageView) view).isEmpty()
                : ((AchievePhotoView) view).getUploadUrl() != null);
    }

}
