package com.soltetor.unit.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.soltetor.AppTestBase;
import com.soltetor.R;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import lib.utils.SecurityUtils;

/** Sign up, sign in with email and password, sign in with QQ or Weibo. */
public class WelcomeJobsTest extends AppTestBase {

    /**
     * Sets the field's text directly, so the next click reads it; the id must name an EditText in
     * that activity's layout or the cast throws.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signUpFromTheSignInScreen() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.jump_to_signup_tv).performClick();
        SignUpActivity signUp = next(signIn);

        // With both position and nickname empty, the position toast comes first, so position is
        // checked before the nickname.
        clickForToast(signUp, R.id.signup_button, "请选择场上位置");
        signUp.findViewById(R.id.position_rb_3).performClick();
        // Two spaces count as no nickname.
        type(signUp, R.id.nickname_edittext, "  ");
        clickForToast(signUp, R.id.signup_button, "请输入昵称");
        type(signUp, R.id.nickname_edittext, "小前锋阿亮");
        // The password here is valid, so the toast that follows shows that an address with no dot
        // after the @ is rejected on its own.
        type(signUp, R.id.account_edittext, "liang@test");
        type(signUp, R.id.pwd_edittext, "secret123");
        clickForToast(signUp, R.id.signup_button, "请输入正确的邮箱");
        type(signUp, R.id.account_edittext, "liang@test.example");
        // Five characters is just under the 6 to 16 range.
        type(signUp, R.id.pwd_edittext, "12345");
        clickForToast(signUp, R.id.signup_button, "密码长度应为6-16位");
        assertFalse(UserConfig.isSigninSuccess());

        type(signUp, R.id.pwd_edittext, "secret123");
        signUp.findViewById(R.id.signup_button).performClick();
        waitUntil(signUp::isFinishing);
        // A completed sign-up also closes the sign-in screen that opened it.
        assertTrue(signIn.isFinishing());
        assertEquals("小前锋阿亮", UserConfig.getCurrentUser().getNickname());
        assertEquals(3, UserConfig.getCurrentUser().getPosition());
        waitUntil(() -> pushCommands().contains("set-alias " + UserConfig.getUID()));

        // the server holds the account under the MD5 of the password
        JsonObject reply = post("/user/signin", "email=liang@test.example&pwd=" + SecurityUtils.getMD5Str("secret123"));
        assertEquals(UserConfig.getUID(), reply.getAsJsonObject("data").get("id").getAsString());
    }

    @Test
    public void signInWithEmailAndPassword() {
        // The account is made on the server directly, with the password hashed as the app sends
        // it, so only sign-in is driven on screen.
        JsonObject made = post("/user/signup", "position=2&nickname=" + enc("阿杰") + "&email=jie@test.example&pwd="
                + SecurityUtils.getMD5Str("pass2024"));
        String uid = made.getAsJsonObject("data").get("id").getAsString();

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.account_edittext, "jie@test.example");
        type(signIn, R.id.pwd_edittext, "pass2025");
        // A password one character off, on a well-formed address, gives the wrong-credentials
        // toast.
        clickForToast(signIn, R.id.signin_btn, "邮箱或密码错误");
        type(signIn, R.id.account_edittext, "jie.test.example");
        type(signIn, R.id.pwd_edittext, "pass2024");
        // Without an @, the address fails the format check even with the right password.
        clickForToast(signIn, R.id.signin_btn, "请输入正确的邮箱");
        assertFalse(signIn.isFinishing());
        assertFalse(UserConfig.isSigninSuccess());

        // Spaces around a correct address do not stop sign-in, so the address is trimmed before
        // use.
        type(signIn, R.id.account_edittext, " jie@test.example ");
        signIn.findViewById(R.id.signin_btn).performClick();
        waitUntil(signIn::isFinishing);
        assertEquals(uid, UserConfig.getUID());
        assertEquals("阿杰", UserConfig.getCurrentUser().getNickname());
        waitUntil(() -> pushCommands().contains("set-alias " + uid));
        // the stored token is the one the server now accepts
        assertEquals(200, post("/user/account/list", "uid=" + uid + "&token=" + UserConfig.getToken()).get("code").getAsInt());
    }

    @Test
    public void signInWithQqThenWeibo() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.qq_view).performClick();
        waitUntil(signIn::isFinishing);
        // The nickname QQ用户 is the stub PlatformDb's user name: the platform name followed by 用户.
        String qqUid = UserConfig.getUID();
        assertEquals("QQ用户", UserConfig.getCurrentUser().getNickname());
        waitUntil(() -> pushCommands().contains("set-alias " + qqUid));
        JsonObject accounts = post("/user/account/list", "uid=" + qqUid + "&token=" + UserConfig.getToken());
        assertEquals(2, accounts.getAsJsonArray("data").get(1).getAsJsonObject().get("status").getAsInt());

        UserConfig.signout(signIn);
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        again.findViewById(R.id.weibo_view).performClick();
        waitUntil(again::isFinishing);
        assertEquals("SinaWeibo用户", UserConfig.getCurrentUser().getNickname());

        // the same QQ account signs in again as the same user
        UserConfig.signout(again);
        SignInActivity third = Robolectric.buildActivity(SignInActivity.class).setup().get();
        third.findViewById(R.id.qq_view).performClick();
        waitUntil(third::isFinishing);
        // This holds because the ShareSDK stub keeps one Platform per name and its PlatformDb
        // always gives the user id QQ_user.
        assertEquals(qqUid, UserConfig.getUID());
    }

    @Test
    public void emailAndPasswordChecks() {
        assertTrue(StringUtils.isDataFormatRight("a.b-c@test.example", "123456"));
        assertTrue(StringUtils.isDataFormatRight("a@b.cn", "1234567890123456"));
        // Each address is the failure message, so a failing case names itself: empty, no dot after
        // the @, a space, nothing before the @, and no @.
        for (String email : new String[]{"", "a@b", "a b@c.cn", "@b.cn", "ab.cn"}) {
            assertFalse(email, StringUtils.isDataFormatRight(email, "123456"));
        }
        // Rejection shows a toast from isDataFormatRight itself, and the check waits in case the
        // toast appears later.
        waitUntil(() -> "请输入正确的邮箱".equals(ShadowToast.getTextOfLatestToast()));
        // Seventeen characters is one past the top, while sixteen passed above, so both ends of
        // the range are inclusive.
        assertFalse(StringUtils.isDataFormatRight("a@b.cn", "12345678901234567"));
        waitUntil(() -> "密码长度应为6-16位".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StringUtils.isDataFormatRight("a@b.cn", "12345"));
        assertFalse(StringUtils.isDataFormatRight("a@b.cn", ""));
    }
}
