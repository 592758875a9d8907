/*
 * Robolectric tests of the settings screens against the stub server: sign-out and when it is
 * offered, the about screen, the linked-account rows, setting an email and password for an OAuth
 * account, binding and unbinding platforms, and that recreated screens hold one fragment per
 * container. The server is prepared with direct post requests and checked with them afterwards.
 * The app side is checked through views, toasts, started intents and UserConfig. The rows helper
 * reads the accounts screen's four rows in a fixed order (email, QQ, WeChat, Weibo), and the tests
 * index into that list.
 */
package com.soltetor.unit.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soltetor.AppTestBase;
import com.soltetor.R;
import com.soltetor.app.config.UserConfig;
import com.soltetor.unit.home.HomeActivity;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.message.ReplyListActivity;
import com.soltetor.unit.user.message.ThumbupListActivity;
import com.soltetor.unit.user.profile.ucenter.UserCenterActivity;
import com.soltetor.unit.welcome.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import lib.utils.SecurityUtils;
import stubserver.StubServer;

/** Settings, sign out, about, linked accounts, email settings, bind and unbind. */
public class SettingsJobsTest extends AppTestBase {

    private static List<String> rows(Activity a) {
        // Index 0 is the email row and indices 1 to 3 are the QQ, WeChat and Weibo rows.
        return Arrays.asList(text(a, R.id.email_tv), text(a, R.id.qq_bind_tv), text(a, R.id.wechat_bind_tv),
                text(a, R.id.sinaweibo_bind_tv));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The accounts screen, once its rows are filled. */
    private static AccountInfoSettingsActivity accounts() {
        AccountInfoSettingsActivity a = Robolectric.buildActivity(AccountInfoSettingsActivity.class).setup().get();
        // The email row stays empty until the account list has loaded, so it marks that the screen
        // is filled.
        waitUntil(() -> !text(a, R.id.email_tv).isEmpty());
        return a;
    }

    /** A user made by a QQ sign-in on the server, stored as the signed-in user. */
    private User qqUser(String openId) {
        // platform=1 is the same code the bind request uses as account_type=1 for a QQ account.
        JsonObject reply = post("/user/signin_by_oath", "platform=1&uid=" + openId + "&nickname=" + enc("球友")
                + "&avatar_url=&gender=m");
        User user = new Gson().fromJson(reply.get("data"), User.class);
        // Stored locally so that screens opened afterwards act for this user.
        UserConfig.setCurrentUser(user);
        return user;
    }

    private JsonObject serverAccounts(User u) {
        return post("/user/account/list", "uid=" + u.getId() + "&token=" + u.getToken());
    }

    @Test
    public void settingsOfferSignOutOnlyWhenSignedIn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Signed out: the sign-out group is hidden, and account management only shows a toast and
        // starts nothing.
        assertEquals(View.GONE, settings.findViewById(R.id.signout_group).getVisibility());
        clickForToast(settings, R.id.account_manager, "请先登录");
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.about).performClick();
        assertTrue(next(settings) instanceof AboutActivity);

        signUp("设置君");
        // The first screen was built while signed out, so a new one is built to see the signed-in
        // state.
        SettingsActivity signedIn = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.signout_group).getVisibility());
        signedIn.findViewById(R.id.account_manager).performClick();
        assertTrue(next(signedIn) instanceof AccountInfoSettingsActivity);
    }

    @Test
    public void signOutEndsTheSessionAndReturnsHome() {
        User user = signUp("退出君");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.signout).performClick();
        // Sign-out clears the local session; the test waits for that before looking for the
        // intent.
        waitUntil(() -> !UserConfig.isSigninSuccess());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to an existing Home instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Sign-out also removes the push alias for the user's id.
        waitUntil(() -> pushCommands().contains("unset-alias " + user.getId()));
        assertEquals(50011, serverAccounts(user).get("code").getAsInt());

        // with the server unreachable the app still signs out
        signUp("离线君");
        SettingsActivity offline = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The server stops after the screen is built, so only the sign-out request fails; the
        // local sign-out still completes.
        server.stop();
        offline.findViewById(R.id.signout).performClick();
        waitUntil(() -> !UserConfig.isSigninSuccess());
        assertEquals(HomeActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version name shows as "1.0", and with no newer version the reminder stays hidden.
        assertEquals("1.0", text(about, R.id.version_tv));
        assertEquals(View.GONE, about.findViewById(R.id.new_version_reminder_view).getVisibility());
        clickForToast(about, R.id.check_update, "当前已是最新版本");
        about.findViewById(R.id.open_app_market).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link names the app's package.
        assertEquals("market://details?id=com.soltetor", market.getDataString());
    }

    @Test
    public void linkedAccountsListEachLoginWithItsState() {
        User user = signUp("绑定君");
        // QQ is bound before the screen opens, so its row offers unbinding while the other two
        // offer binding.
        post("/user/account/bind", "uid=" + user.getId() + "&token=" + user.getToken() + "&account=qq_42&account_type=1");
        AccountInfoSettingsActivity a = accounts();
        assertTrue(rows(a).get(0).endsWith("@test.example"));
        assertEquals(Arrays.asList("点击解绑", "点击绑定", "点击绑定"), rows(a).subList(1, 4));

        // the server unreachable: a retry tip; a tap reloads
        String port = server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1");
        server.stop();
        AccountInfoSettingsActivity failed = Robolectric.buildActivity(AccountInfoSettingsActivity.class).setup().get();
        waitUntil(() -> screen(failed).contains("加载失败，点击重试"));
        // The restarted server holds no earlier users, so a new QQ user is made and stored before
        // the retry.
        server = StubServer.start(Integer.parseInt(port));
        qqUser("qq_7");
        // Tapping the tip reloads the list.
        failed.findViewById(R.id.tip_group).performClick();
        waitUntil(() -> !text(failed, R.id.email_tv).isEmpty());
        // The QQ user has no email yet, so row 0 offers setting one, and only QQ is bound.
        assertEquals(Arrays.asList("点击设置", "点击解绑", "点击绑定", "点击绑定"), rows(failed));
        assertFalse(screen(failed).contains("加载失败"));
    }

    @Test
    public void setEmailAndPasswordForAnOauthAccount() {
        // An account with this email exists first, so that the later duplicate check fails;
        // passwords travel as MD5 strings.
        post("/user/signup", "position=1&nickname=x&email=taken@test.example&pwd=" + SecurityUtils.getMD5Str("123456"));
        User user = qqUser("qq_9");
        AccountInfoSettingsActivity a = accounts();
        assertEquals("点击设置", rows(a).get(0));
        a.findViewById(R.id.email_item).performClick();
        AccountInfoSettingsEmailActivity email = next(a);

        EditText account = email.findViewById(R.id.account_edittext), pwd = email.findViewById(R.id.pwd_edittext);
        // The checks run in this order: email format, password length 6 to 16, then the server's
        // duplicate check; each failure keeps the screen open.
        account.setText("qiuyou@");
        pwd.setText("abcdef12");
        clickForToast(email, R.id.confirm_settings_btn, "请输入正确的邮箱");
        account.setText("qiuyou@test.example");
        pwd.setText("abc");
        clickForToast(email, R.id.confirm_settings_btn, "密码长度应为6-16位");
        account.setText("taken@test.example");
        pwd.setText("abcdef12");
        clickForToast(email, R.id.confirm_settings_btn, "邮箱已被注册");
        assertFalse(email.isFinishing());

        account.setText("qiuyou@test.example");
        // Success closes the email screen, and the accounts screen then shows the new address in
        // row 0.
        clickForToast(email, R.id.confirm_settings_btn, "邮箱账号设置成功");
        assertTrue(email.isFinishing());
        waitUntil(() -> rows(a).get(0).equals("qiuyou@test.example"));
        // Signing in with the new email returns the OAuth user's id, so the email was attached to
        // that user.
        JsonObject signin = post("/user/signin", "email=qiuyou@test.example&pwd=" + SecurityUtils.getMD5Str("abcdef12"));
        assertEquals(user.getId(), signin.getAsJsonObject("data").get("id").getAsString());
    }

    @Test
    public void bindAndUnbindPlatforms() {
        // The QQ account is claimed by another user first, so binding QQ later conflicts.
        post("/user/signin_by_oath", "platform=1&uid=QQ_user&nickname=q&avatar_url=&gender=m");
        User user = signUp("多号君");
        AccountInfoSettingsActivity a = accounts();
        assertEquals(Arrays.asList("点击绑定", "点击绑定", "点击绑定"), rows(a).subList(1, 4));

        // WeChat binds; the server stores it as "Wechat_user".
        clickForToast(a, R.id.wechat_item, "绑定成功");
        waitUntil(() -> rows(a).get(2).equals("点击解绑"));
        // the stand-in's QQ account already belongs to another user
        clickForToast(a, R.id.qq_item, "该账号已绑定其他用户");
        // The refused QQ bind leaves the session signed in.
        assertTrue(UserConfig.isSigninSuccess());
        assertEquals("Wechat_user", serverAccounts(user).getAsJsonArray("data").get(2).getAsJsonObject().get("account").getAsString());

        clickForToast(a, R.id.wechat_item, "解绑成功");
        waitUntil(() -> rows(a).get(2).equals("点击绑定"));
        // After unbinding, the server's WeChat entry shows status 1.
        assertEquals(1, serverAccounts(user).getAsJsonArray("data").get(2).getAsJsonObject().get("status").getAsInt());

        // the last way to sign in cannot be unbound
        qqUser("qq_only");
        AccountInfoSettingsActivity only = accounts();
        clickForToast(only, R.id.qq_item, "请至少保留一种登录方式");
        assertEquals("点击解绑", rows(only).get(1));
    }

    @Test
    public void recreatedScreensShowOneFragment() {
        String uid = signUp("转屏君").getId();
        // Each pair is a screen and a container that must hold exactly one child after recreation;
        // UserCenterActivity is checked for two containers.
        Object[][] screens = {{SettingsActivity.class, R.id.container}, {AboutActivity.class, R.id.container_fragment},
                {AccountInfoSettingsActivity.class, R.id.container_account_info_settings_fragment},
                {ThumbupListActivity.class, R.id.container_thumbup_fragment},
                {ReplyListActivity.class, R.id.container_reply_fragment}, {SignInActivity.class, R.id.signin_by_oath_container},
                {UserCenterActivity.class, R.id.user_center_fragment_container}, {UserCenterActivity.class, R.id.container_profile_header}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) screen[0],
                    new Intent().putExtra("uid", uid)).setup();
            c.recreate();
            waitUntil(() -> true);
            // The failure message names the screen and the container.
            assertEquals(screen[0] + " " + screen[1], 1, ((ViewGroup) c.get().findViewById((Integer) screen[1])).getChildCount());
        }
    }
}
