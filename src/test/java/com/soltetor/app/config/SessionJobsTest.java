/*
 * Checks the session flows against the local test server: push registration and notification taps,
 * a token ended on the server forcing sign-out, how UserConfig decides and keeps sign-in, leaving
 * the splash early, and the sign-in request's dialog and failure toast. Push traffic is observed
 * through pushCommands(), and push() delivers a message as a broadcast to this app. restart()
 * clears UserConfig's in-memory user, so the following reads show what survives a restart.
 */
package com.soltetor.app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soltetor.AppTestBase;
import com.soltetor.MainActivity;
import com.soltetor.R;
import com.soltetor.unit.settings.AccountInfoSettingsActivity;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.message.ReplyListActivity;
import com.soltetor.unit.user.message.ThumbupListActivity;
import com.soltetor.unit.welcome.SignInActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Push, forced sign-out, the sign-in state they rest on; leaving the splash; a request's failure and dialog. */
public class SessionJobsTest extends AppTestBase {

    /** The push service delivering a notification of that content, in the given state (see the stand-in). */
    private static Intent push(String type, String content) {
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        // setPackage limits the broadcast to this app's receivers; the message and its type travel
        // as the mipush_message and mipush_type extras.
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("mipush_message", message).putExtra("mipush_type", type);
        app.sendBroadcast(intent);
        // The broadcast is handled on the main looper, so it must be idled before any started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // broadcast started, or null when nothing was opened.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void restart() throws ReflectiveOperationException {
        // setAccessible lets the test write the field whatever its access, and f.set(null, null)
        // works only because the field is static.
        java.lang.reflect.Field f = UserConfig.class.getDeclaredField("currentUser");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void pushRegistersAtStartAndATapOpensTheMessageList() {
        User user = signUp("推送君");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> pushCommands().contains("set-alias " + user.getId()));
        // Registration must be the first recorded command, before the alias carrying the user's
        // id.
        assertTrue(pushCommands().get(0).startsWith("register "));

        // An arrived notification opens nothing; only a clicked one starts a screen.
        assertNull(push("notification_arrived", "soltetor://messageList?type=reply"));
        Intent replies = push("notification_clicked", "soltetor://messageList?type=reply");
        assertEquals(ReplyListActivity.class.getName(), replies.getComponent().getClassName());
        // NEW_TASK is needed because the screen is started from a non-activity context.
        assertTrue((replies.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent likes = push("notification_clicked", "soltetor://messageList?type=thumbup");
        assertEquals(ThumbupListActivity.class.getName(), likes.getComponent().getClassName());
    }

    @Test
    public void anExpiredTokenSignsOutAndOffersSignIn() {
        User user = signUp("过期君");
        // Ending the session on the server leaves the locally held token stale, so the next
        // authenticated request is refused.
        post("/user/signout", "uid=" + user.getId() + "&token=" + user.getToken());   // ended elsewhere

        AccountInfoSettingsActivity accounts = Robolectric.buildActivity(AccountInfoSettingsActivity.class).setup().get();
        // The dialog appears only after the request returns, hence the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(UserConfig.isSigninSuccess());
        // The alias is removed asynchronously, so it is polled rather than asserted at once.
        waitUntil(() -> pushCommands().contains("unset-alias " + user.getId()));
        assertTrue(screen(accounts).contains("加载失败，点击重试"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // peekNextStartedActivity leaves the intent queued so next(accounts) can still take it;
        // the extra is read with a default of 0, so 1 proves Mode was set.
        assertEquals(1, shadowOf(accounts).peekNextStartedActivity().getIntExtra("Mode", 0));
        assertTrue(next(accounts) instanceof SignInActivity);
    }

    @Test
    public void signInStateNeedsIdAndTokenAndSurvivesARestart() throws Exception {
        Gson gson = new Gson();
        UserConfig.setCurrentUser(gson.fromJson("{\"id\":\"7\"}", User.class));
        assertFalse(UserConfig.isSigninSuccess());
        // An empty id with a token fails too, so sign-in needs a non-empty id as well as a token.
        UserConfig.setCurrentUser(gson.fromJson("{\"id\":\"\",\"token\":\"t\"}", User.class));
        assertFalse(UserConfig.isSigninSuccess());

        Application app = RuntimeEnvironment.getApplication();
        // signin stores the user through the Context; restart() then shows that the user and
        // nickname are read back.
        UserConfig.signin(app, gson.fromJson("{\"id\":\"7\",\"token\":\"t\",\"nickname\":\"七号\"}", User.class));
        restart();
        assertTrue(UserConfig.isSigninSuccess());
        assertEquals("七号", UserConfig.getCurrentUser().getNickname());
        waitUntil(() -> pushCommands().contains("set-alias 7"));

        UserConfig.signout(app);
        waitUntil(() -> pushCommands().contains("unset-alias 7"));
        // The cleared state must also hold after restart(): no user and not signed in.
        restart();
        assertNull(UserConfig.getCurrentUser());
        assertFalse(UserConfig.isSigninSuccess());
    }

    @Test
    public void leavingTheSplashOpensNoHome() {
        // back before init is done, and back while the timed jump waits
        MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This first splash is backed out straight after setup, before its initialisation
        // finishes.
        early.onBackPressed();
        ActivityController<MainActivity> late = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> late.get().findViewById(R.id.skip_iv).getVisibility() == View.VISIBLE);
        late.get().onBackPressed();
        // The second splash is backed out once its skip control shows, then destroyed, so any
        // delayed jump fires with its screen gone.
        late.pause().stop().destroy();
        // 2.6 s of looper time lets any pending delayed jump run; the application's
        // started-activity queue must still be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Fills the sign-in form, taps sign in and returns the progress dialog it shows. */
    private static Dialog signIn(SignInActivity signIn, String email) {
        ((EditText) signIn.findViewById(R.id.account_edittext)).setText(email);
        ((EditText) signIn.findViewById(R.id.pwd_edittext)).setText("secret123");
        signIn.findViewById(R.id.signin_btn).performClick();
        // The progress dialog must already be showing right after the click, before the request
        // returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signInSendsTheAddressAsTypedAndClosesItsDialogWhileTheScreenCloses() {
        // The '+' in the address must be URL-encoded or form decoding turns it into a space; the
        // pwd is the MD5 of the password signIn types, so the account only matches if sign-in
        // sends the same digest.
        JsonObject made = post("/user/signup", "position=1&nickname=" + enc("加号") + "&email=" + enc("jia+ball@test.example")
                + "&pwd=" + lib.utils.SecurityUtils.getMD5Str("secret123"));
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Dialog progress = signIn(screen, "jia+ball@test.example");
        screen.finish();    // e.g. closed from elsewhere while the request runs
        // Sign-in still completes after its screen finishes, and the stored uid equals the id the
        // server issued at signup.
        waitUntil(UserConfig::isSigninSuccess);
        assertEquals(made.getAsJsonObject("data").get("id").getAsString(), UserConfig.getUID());
        // The progress dialog must be dismissed even though its screen is finishing.
        assertFalse(progress.isShowing());
    }

    @Test
    public void aServerAddressWithoutHttpFailsTheRequest() {
        System.setProperty("soltetor.server", server.baseUrl().replace("http://", ""));
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Reset first so a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        Dialog progress = signIn(screen, "jia@test.example");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bad URL "));
        assertFalse(progress.isShowing());
        // After the failure the sign-in screen stays open for another try.
        assertFalse(screen.isFinishing());
    }
}
