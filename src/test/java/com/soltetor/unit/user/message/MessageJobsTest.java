/*
 * Checks the messages feature end to end against the stub server. Each test first has a freshly
 * signed-up second account act on comment 202 through the server, with likes and replies, then
 * signs the seed account in. It then builds real activities under Robolectric to check the counts
 * on home, the likes and replies lists with their paging, and the user centre's load and retry.
 * The fan's id and token come from the @Before method, so fan() works only after makeAFan has run.
 * Screen checks poll with waitUntil because lists and counts arrive from network callbacks.
 */
package com.soltetor.unit.user.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soltetor.AppTestBase;
import com.soltetor.R;
import com.soltetor.app.config.UserConfig;
import com.soltetor.unit.focus.Focus;
import com.soltetor.unit.focus.FocusDetailsActivity;
import com.soltetor.unit.home.HomeActivity;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.profile.ucenter.UserCenterActivity;

import lib.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * Message counts, the likes and replies lists and the user centre. The signed-in user is the
 * seed user 1, whose comment 202 (on news 125) another user likes and answers through the server.
 */
public class MessageJobsTest extends AppTestBase {
    /**
     * The text of comment 202 in the seed data; both lists show it as the digest of the original
     * comment.
     */
    private static final String COMMENT = "防守端还需要加强，换防太慢";
    private String fanId;
    private String fanToken;

    /**
     * Runs before every test, so each test gets its own new account with no earlier likes or
     * replies.
     */
    @Before
    public void makeAFan() {
        // The account is made with position 2, which the user centre later shows as "得分后卫"; the
        // reply's data object carries the new id and token.
        JsonObject fan = post("/user/signup", "position=2&nickname=" + enc("球友阿强") + "&email=fan@test.example&pwd=x")
                .getAsJsonObject("data");
        fanId = fan.get("id").getAsString();
        fanToken = fan.get("token").getAsString();
    }

    private void fan(String path, String form) {
        // Every action is prefixed with the fan's uid and token, and anything but code 200 fails
        // the test at once, so no screen check runs on an action the server refused.
        assertEquals(200, post(path, "uid=" + fanId + "&token=" + fanToken + "&" + form).get("code").getAsInt());
    }

    private void signInCoach() {
        // The password is sent as its MD5 digest, and the returned data is stored as the current
        // user; only activities built after this call see the signed-in token.
        JsonObject reply = post("/user/signin", "email=coach@example.com&pwd=" + lib.utils.SecurityUtils.getMD5Str("123456"));
        UserConfig.setCurrentUser(new Gson().fromJson(reply.get("data"), User.class));
    }

    /** Home on its "Me" tab; returns the Messages page. */
    private View messagesPage(HomeActivity home) {
        ((ViewGroup) home.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
        // The page exists only after the tab click has built it, so the lookup polls; the parent
        // of thumbup_item is the page that also holds the replies item and both counts.
        waitUntil(() -> home.findViewById(R.id.thumbup_item) != null);
        return (View) home.findViewById(R.id.thumbup_item).getParent();
    }

    private static ListView list(Activity a) {
        // The layout's listview is the pull-to-refresh wrapper; the inner list it returns includes
        // the pull header at position 0.
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The shown row of a list position (position 0 is the pull header). */
    private static View row(ListView list, int position) {
        // Only visible positions have child views, so the index is offset by the first visible
        // position; for example, with position 3 and first visible 2, this reads child 1 once the
        // layout has created it.
        waitUntil(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A slow finger drag from one height to another. */
    private static void drag(View v, float fromY, float toY) {
        // The five moves are spaced a second apart in equal steps; from 20 to 350 they land at 86,
        // 152, 218, 284 and 350, and the up follows 7 seconds after the down. Idling the main
        // looper afterwards lets posted work run.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 7000, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> tabs(HomeActivity home) {
        return texts(home.findViewById(R.id.indicator_personal));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private JsonObject newCount() {
        // Reads user 1's unread counts straight from the server with the stored token, apart from
        // anything on screen.
        return post("/message/new_count", "uid=1&token=" + UserConfig.getToken()).getAsJsonObject("data");
    }

    @Test
    public void countsShowOnTheMessagesPageItsTabAndHome() {
        // Built before anyone signs in, so tapping the replies item only shows the toast and
        // starts nothing.
        HomeActivity out = Robolectric.buildActivity(HomeActivity.class).setup().get();
        messagesPage(out).findViewById(R.id.reply_item).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(out).getNextStartedActivity());

        // One like and two replies give counts 1 and 2, which the tab label sums to 3.
        fan("/comment/thumb_up", "comment_id=202");
        fan("/comment/reply", "comment_id=202&content=" + enc("谢谢指点"));
        fan("/comment/reply", "comment_id=202&content=" + enc("下次一起练"));
        signInCoach();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View dot = home.findViewById(R.id.little_red_dot_view);
        // The dot turns visible only when the count request returns, so this polls.
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        View page = messagesPage(home);
        waitUntil(() -> tabs(home).equals(List.of("我", "消息(3)")));
        assertEquals("1", text(page, R.id.thumbup_count_tv));
        assertEquals("2", text(page, R.id.reply_count_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.reply_count_tv).getVisibility());
    }

    @Test
    public void likesListLinksToTheUserCentreAndTheOriginal() {
        fan("/comment/thumb_up", "comment_id=202");
        signInCoach();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = messagesPage(home);
        waitUntil(() -> tabs(home).equals(List.of("我", "消息(1)")));
        page.findViewById(R.id.thumbup_item).performClick();
        ThumbupListActivity likes = next(home);
        ListView list = list(likes);
        // A count of 2 is the pull header plus the single like.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View row = row(list, 1);
        assertEquals(List.of("球友阿强", "赞了你", COMMENT),
                List.of(text(row, R.id.nickname_tv), text(row, R.id.type_tv), text(row, R.id.original_digest_tv)));
        // Reading the list clears the counts, on the server and on screen
        assertEquals(0, newCount().get("new_thumbup_count").getAsInt());
        waitUntil(() -> tabs(home).equals(List.of("我", "消息")));
        assertEquals(View.GONE, home.findViewById(R.id.little_red_dot_view).getVisibility());

        // Opens the news the comment belongs to, 125, passed as a serialized Focus keyed by the
        // class's simple name.
        row.findViewById(R.id.original_digest_tv).performClick();
        Intent news = shadowOf(likes).getNextStartedActivity();
        assertEquals(FocusDetailsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("125", ((Focus) news.getSerializableExtra(Focus.class.getSimpleName())).getId());

        // The fan set only a nickname and position: the other fields show "not filled"
        row.findViewById(R.id.avatar_iv).performClick();
        UserCenterActivity centre = next(likes);
        waitUntil(() -> screen(centre).contains("球友阿强"));
        assertTrue(screen(centre).contains("得分后卫"));
        assertEquals("未填写", text(centre.getWindow().getDecorView(), R.id.height_tv));
        assertEquals("未填写", text(centre.getWindow().getDecorView(), R.id.slogon_tv));
    }

    @Test
    public void repliesListPagesByTwenty() {
        // 21 replies are one more than a page of 20, so the oldest arrives only with the next
        // page.
        for (int i = 1; i <= 21; i++) {
            fan("/comment/reply", "comment_id=202&content=" + enc("回复" + i));
        }
        signInCoach();
        ReplyListActivity replies = Robolectric.buildActivity(ReplyListActivity.class).setup().get();
        ListView list = list(replies);
        waitUntil(() -> list.getAdapter().getCount() == 21);    // the header and 20 replies
        // Newest first: the last reply sent sits right after the header.
        assertEquals("回复21", ((Message) list.getItemAtPosition(1)).getReply());
        View first = row(list, 1);
        assertEquals(List.of("球友阿强", "回复了你", "回复21", COMMENT), List.of(text(first, R.id.nickname_tv),
                text(first, R.id.type_tv), text(first, R.id.reply_tv), text(first, R.id.original_digest_tv)));

        // A pull that fails (server gone) keeps the page; the next page still follows it
        StubServer gone = StubServer.start(0);
        gone.stop();
        System.setProperty("soltetor.server", gone.baseUrl());
        // The drags go to the pull-to-refresh view two parents above the inner list, which handles
        // the pull.
        drag((View) list.getParent().getParent(), 20, 350);    // to the top
        drag((View) list.getParent().getParent(), 20, 350);    // and a pull there
        // The refreshing label leaving the screen marks the end of the failed pull.
        waitUntil(() -> !screen(replies).contains("正在刷新…"));
        System.setProperty("soltetor.server", server.baseUrl());
        // Scrolling to the end loads the next page, then there is no more
        list.smoothScrollToPosition(20);
        // 22 is the header plus all 21 replies, with the oldest reply last.
        waitUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals("回复1", ((Message) list.getItemAtPosition(21)).getReply());
        list.smoothScrollToPosition(21);
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(22, list.getAdapter().getCount());
    }

    @Test
    public void userCentreShowsAProfileAndRetriesAfterAnError() {
        // Keeps the port from the base URL so the restarted server answers where the app already
        // points; text ending in ":8123/soltetor" yields 8123.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        Intent intent = new Intent().putExtra("uid", "2");
        // The server is down, so the first load fails and the screen offers the retry tip.
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        waitUntil(() -> screen(centre).contains("加载失败，点击重试"));

        server = StubServer.start(port);
        // The tap retries the load against the server restarted on the same port.
        centre.findViewById(R.id.tip_group).performClick();
        waitUntil(() -> screen(centre).contains("小林"));
        List<String> shown = texts(centre.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("中锋", "22", "浙江 杭州", "198cm", "95kg", "47", "33",
                "55cm", "70cm", "篮板球就是球权", "2024-04-15 19:30")));
        assertFalse(shown.contains("加载失败，点击重试"));
    }
}
