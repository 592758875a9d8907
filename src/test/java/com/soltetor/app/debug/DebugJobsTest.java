/*
 * Exercises the debug menu and the environment screen by launching them directly: the menu's
 * environment label, its picture rows and the intents its entries start, then editing the server
 * address and switching environment. Saving a new address or switching environment closes the
 * screens and starts the splash again, which assertRestarted checks; the changes are then read
 * back through DebugConfig and freshly built screens.
 */
package com.soltetor.app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.AppTestBase;
import com.soltetor.MainActivity;
import com.soltetor.R;
import com.soltetor.unit.moments.Tweet;
import com.soltetor.unit.moments.TweetDetailsActivity;
import com.soltetor.unit.moments.TweetPublishActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The hidden debug screens, started directly. */
public class DebugJobsTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** All screens closed, then the splash started again after 500 ms. */
    private static void assertRestarted(Activity... screens) {
        // Idling first lets the work posted by the click run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity a : screens) {
            assertTrue(a.isFinishing());
        }
        // The splash start is delayed, so 500 ms of looper time must pass before its intent is
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The start is read from the last screen passed, so callers list the screen that starts
        // the splash last.
        Intent start = shadowOf(screens[screens.length - 1]).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void debugMenuShowsTheEnvironmentAndOpensItsEntries() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("测试环境", text(debug, R.id.environment_now_tv));
        assertEquals(2, ((ViewGroup) debug.findViewById(R.id.horizontalpicsview_2)).getChildCount());
        assertEquals(3, ((ViewGroup) debug.findViewById(R.id.horizontalpicsview_3)).getChildCount());

        debug.findViewById(R.id.enter_publish_item).performClick();
        assertEquals(TweetPublishActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
        debug.findViewById(R.id.tweet_details_item).performClick();
        Intent details = shadowOf(debug).getNextStartedActivity();
        assertEquals(TweetDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details entry passes a Tweet as a Serializable extra under the key "Tweet", with a
        // fixed id.
        assertEquals("12123123", ((Tweet) details.getSerializableExtra("Tweet")).getId());
    }

    @Test
    public void environmentScreenEditsTheAddressAndSwitchesEnvironment() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        debug.findViewById(R.id.environment_settings_item).performClick();
        DebugEnvironmentActivity env = next(debug);
        // The environment name and the address share one text view, separated by a newline.
        assertEquals("测试环境\nhttp://192.168.1.103:8080", text(env, R.id.environment_now_tv));
        assertEquals(View.VISIBLE, env.findViewById(R.id.modify_ip_item).getVisibility());
        // Saving the unchanged address only shows a toast and restarts nothing.
        clickForToast(env, R.id.modify_ip_save_btn, "IP未修改");
        ((EditText) env.findViewById(R.id.modify_ip_et)).setText("http://10.0.2.2:8080");
        env.findViewById(R.id.modify_ip_save_btn).performClick();
        assertRestarted(debug, env);
        // The new address is kept in DebugConfig after the restart.
        assertEquals("http://10.0.2.2:8080", DebugConfig.getIP());

        DebugEnvironmentActivity again = Robolectric.buildActivity(DebugEnvironmentActivity.class).setup().get();
        assertEquals("测试环境\nhttp://10.0.2.2:8080", text(again, R.id.environment_now_tv));
        again.findViewById(R.id.change_ip_item).performClick();
        // Reset before confirming so the wait below sees only the toast this dialog causes.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "环境未切换".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming without choosing another environment leaves the screen open.
        assertTrue(!again.isFinishing());

        again.findViewById(R.id.change_ip_item).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the item at list position 1, then confirming, switches to environment 2 and
        // restarts.
        choose.getListView().performItemClick(null, 1, 1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertRestarted(again);
        assertEquals(2, DebugConfig.getEnvironment());

        DebugEnvironmentActivity prod = Robolectric.buildActivity(DebugEnvironmentActivity.class).setup().get();
        assertEquals("正式环境\nhttp://10.0.2.2:8080", text(prod, R.id.environment_now_tv));
        // In this environment the address editor is hidden, while the address is still shown.
        assertEquals(View.GONE, prod.findViewById(R.id.modify_ip_item).getVisibility());
        // The debug menu shows the same environment name.
        assertEquals("正式环境", text(Robolectric.buildActivity(DebugActivity.class).setup().get(), R.id.environment_now_tv));
    }
}
