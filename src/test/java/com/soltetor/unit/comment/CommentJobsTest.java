/*
 * Drives the comment list inside a news item and a tweet against the test server: the hot and
 * latest sections, writing and replying, like and dislike counting, sign-in gating, avatars,
 * paging by twenty, and the empty and failed states. The tall 360x1800dp screen keeps every row
 * laid out, so rows() can read them from the ListView's children; the paging test uses a normal
 * height so the list must scroll. The list is found through the host's CommentListFragment, and
 * after each action the test checks both what is shown and what the server holds through
 * comments().
 */
package com.soltetor.unit.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soltetor.AppTestBase;
import com.soltetor.R;
import com.soltetor.unit.focus.Focus;
import com.soltetor.unit.focus.FocusDetailsActivity;
import com.soltetor.unit.moments.Tweet;
import com.soltetor.unit.moments.TweetDetailsActivity;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.profile.ucenter.UserCenterActivity;
import com.soltetor.unit.welcome.SignInActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lib.widget.pulltorefresh.PullToRefreshListView;
import stubserver.StubServer;

/** The comments page of a news item and a tweet, writing, replying, like/dislike, avatars. */
@Config(qualifiers = "w360dp-h1800dp")
public class CommentJobsTest extends AppTestBase {
    /**
     * A comment row's texts joined by spaces read name, likes, dislikes, date, time, content; a
     * sub-comment row reads name, a full-width colon, then content.
     */
    private static final String HOT_201 = "小林 5 0 2024-06-20 20:40 这个新秀的突破太快了";
    private static final String ROW_202 = "老王教练 2 0 2024-06-20 21:30 防守端还需要加强，换防太慢";
    private static final String SUB_201 = "老王教练：第一步很有爆发力";

    @Test
    public void newsCommentsShowHotThenLatestWithTheTotalInTheBar() {
        FocusDetailsActivity news = openNews("125");
        ListView lv = list(news);
        // Eight rows: the hot tag, comment 201, its sub-comment, comment 202, then the latest tag
        // followed by 202, 201 and the sub-comment again.
        waitUntil(() -> rows(lv).size() == 8);
        assertEquals(Arrays.asList("热门评论", HOT_201, SUB_201, ROW_202, "最新评论", ROW_202, HOT_201, SUB_201), rows(lv));
        assertEquals("2", this.<TextView>view(news, R.id.comment_count_tv).getText().toString());
    }

    @Test
    public void tweetCommentsListAndAWrittenCommentGoToTheTweet() {
        signUp("阿杰");
        // The tweet is built from the server's details reply and passed under the extra key of its
        // simple class name.
        Tweet tweet = new Gson().fromJson(post("/tweet/details", "tweet_id=302").get("data"), Tweet.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TweetDetailsActivity.class)
                .putExtra(Tweet.class.getSimpleName(), tweet);
        TweetDetailsActivity details = Robolectric.buildActivity(TweetDetailsActivity.class, intent).setup().get();
        ListView lv = list(details);
        String row203 = "老王教练 1 0 2024-06-19 22:10 勾手记得用肩膀护球";
        waitUntil(() -> rows(lv).size() == 4);
        assertEquals(Arrays.asList("热门评论", row203, "最新评论", row203), rows(lv));
        assertEquals("1", this.<TextView>view(details, R.id.comment_count_tv).getText().toString());

        details.findViewById(R.id.write_comment_iv).performClick();
        CommentPublishActivity dropped = next(details);
        dropped.findViewById(R.id.bg_view).performClick();     // a tap outside the input closes it
        assertTrue(dropped.isFinishing());
        details.findViewById(R.id.write_comment_iv).performClick();
        CommentPublishActivity publish = next(details);
        send(publish, "学到了，明天就练");
        // Finishing and the reloaded fifth row are awaited together because the reload follows the
        // publish.
        waitUntil(() -> publish.isFinishing() && rows(lv).size() == 5);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment heads the latest section at index 3 with zero likes and dislikes; its
        // time varies, so only the ends are compared.
        assertTrue(rows(lv).get(3).startsWith("阿杰 0 0 ") && rows(lv).get(3).endsWith(" 学到了，明天就练"));
        assertEquals("2", this.<TextView>view(details, R.id.comment_count_tv).getText().toString());
        // Type 3 with id 302 reads the tweet's comments, which now count two.
        assertEquals(2, comments(3, "302").get("count").getAsInt());
    }

    @Test
    public void writingACommentOnNewsPostsItAndReloadsTheList() {
        signUp("阿杰");
        FocusDetailsActivity news = openNews("125");
        ListView lv = list(news);
        waitUntil(() -> rows(lv).size() == 8);
        news.findViewById(R.id.write_comment_iv).performClick();
        CommentPublishActivity publish = next(news);
        assertEquals("写评论…", this.<EditText>view(publish, R.id.inputsuit_et).getHint().toString());

        send(publish, "");     // nothing typed: the server refuses, the screen stays
        waitUntil(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());

        send(publish, "后卫的急停跳投很漂亮");
        // Nine rows: the new comment heads the latest section at index 5, right after its tag.
        waitUntil(() -> publish.isFinishing() && rows(lv).size() == 9);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(lv).get(5).startsWith("阿杰 0 0 ") && rows(lv).get(5).endsWith(" 后卫的急停跳投很漂亮"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());      // the reload's progress is gone
        assertEquals("3", this.<TextView>view(news, R.id.comment_count_tv).getText().toString());
        JsonObject held = comments(1, "125");
        assertEquals(3, held.get("count").getAsInt());
        assertEquals("后卫的急停跳投很漂亮", held.getAsJsonArray("all_list").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void replyingToACommentAndToASubcommentNamesWhoIsAnswered() {
        signUp("阿杰");
        FocusDetailsActivity news = openNews("125");
        ListView lv = list(news);
        waitUntil(() -> rows(lv).size() == 8);

        tapRow(lv, 5);      // 老王教练's comment in the latest section
        CommentPublishActivity reply = next(news);
        assertEquals("回复 老王教练", this.<EditText>view(reply, R.id.inputsuit_et).getHint().toString());
        send(reply, "谢谢指点");
        // Ten rows, because comment 202 shows in both sections and the reply shows under each
        // copy: the latest tag at 5, comment 202 at 6, the reply at 7.
        waitUntil(() -> reply.isFinishing() && rows(lv).size() == 10);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("阿杰：谢谢指点", rows(lv).get(7));

        tapRow(lv, 9);      // 老王教练's reply under 小林's comment
        CommentPublishActivity subReply = next(news);
        assertEquals("回复 老王教练", this.<EditText>view(subReply, R.id.inputsuit_et).getHint().toString());
        send(subReply, "同意");
        // Twelve rows: the sub-reply also shows under 201 in both sections, and the latest copy
        // ends at rows 9 to 11.
        waitUntil(() -> subReply.isFinishing() && rows(lv).size() == 12);
        assertEquals(Arrays.asList(HOT_201, SUB_201, "阿杰 回复 老王教练：同意"), rows(lv).subList(9, 12));

        JsonArray all = comments(1, "125").getAsJsonArray("all_list");
        // all_list is newest first, so index 0 is comment 202 and index 1 is 201, whose second
        // sub-comment is the new reply.
        assertEquals("谢谢指点", all.get(0).getAsJsonObject().getAsJsonArray("sub_list").get(0).getAsJsonObject().get("content").getAsString());
        JsonObject sub = all.get(1).getAsJsonObject().getAsJsonArray("sub_list").get(1).getAsJsonObject();
        assertEquals("阿杰 回复 老王教练：同意", sub.get("a_nickname").getAsString() + " 回复 " + sub.get("b_nickname").getAsString() + "：" + sub.get("content").getAsString());
    }

    @Test
    public void likeAndDislikeCountOnceAndASecondTapSaysSo() {
        signUp("阿杰");
        FocusDetailsActivity news = openNews("125");
        ListView lv = list(news);
        waitUntil(() -> rows(lv).size() == 8);
        View row = rowView(lv, 6);     // 小林's comment in the latest section
        TextView likes = row.findViewById(R.id.likes_tv), dislikes = row.findViewById(R.id.dislikes_tv);

        // The like icon is the right-hand drawable (side 2) and the dislike icon the left-hand one
        // (side 0).
        assertEquals(R.drawable.comment_thumbup_ic, icon(likes, 2));
        likes.performClick();
        // The like takes the count from 5 to 6 and switches to the highlighted icon.
        waitUntil(() -> likes.getText().toString().equals("6"));
        assertEquals(R.drawable.comment_thumbup_ic_h, icon(likes, 2));
        likes.performClick();
        // A repeated like is refused with a toast and leaves the count unchanged.
        waitUntil(() -> "你已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        dislikes.performClick();
        waitUntil(() -> dislikes.getText().toString().equals("1"));
        assertEquals(R.drawable.comment_thumbdown_ic_h, icon(dislikes, 0));
        dislikes.performClick();
        waitUntil(() -> "你已经踩过了".equals(ShadowToast.getTextOfLatestToast()));
        // A second of looper time lets any late update land before both counts are checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("6", likes.getText().toString());
        assertEquals("1", dislikes.getText().toString());

        JsonObject held = comments(1, "125").getAsJsonArray("all_list").get(1).getAsJsonObject();
        assertEquals(6, held.get("likes").getAsInt());
        assertEquals(1, held.get("dislikes").getAsInt());
    }

    @Test
    public void signedOutTapsOnARowLikeDislikeOrWriteOpenSignIn() {
        FocusDetailsActivity news = openNews("125");
        ListView lv = list(news);
        waitUntil(() -> rows(lv).size() == 8);
        // Row 1 is comment 201 in the hot section.
        View row = rowView(lv, 1);
        for (View v : new View[]{row.findViewById(R.id.likes_tv), row.findViewById(R.id.dislikes_tv),
                news.findViewById(R.id.write_comment_iv)}) {
            v.performClick();
            // Each tap must start sign-in instead of acting; taking the intent clears the queue
            // for the next iteration.
            assertEquals(SignInActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        }
        tapRow(lv, 1);
        assertEquals(SignInActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing changed on screen or on the server: 201 keeps 5 likes and 0 dislikes.
        assertEquals(HOT_201, rows(lv).get(1));
        JsonObject held = comments(1, "125").getAsJsonArray("all_list").get(1).getAsJsonObject();
        assertEquals(5, held.get("likes").getAsInt());
        assertEquals(0, held.get("dislikes").getAsInt());
    }

    @Test
    public void aCommentersAvatarOpensTheirUserCentre() {
        FocusDetailsActivity news = openNews("125");
        ListView lv = list(news);
        waitUntil(() -> rows(lv).size() == 8);
        rowView(lv, 1).findViewById(R.id.avatar_iv).performClick();
        UserCenterActivity centre = next(news);
        // The uid extra carries the commenter's id as a string.
        assertEquals("2", centre.getIntent().getExtras().getString("uid"));
        waitUntil(() -> screen(centre).contains("小林") && screen(centre).contains("篮板球就是球权"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pagesOfTwentyFollowTheLastCommentAndThenSayNoMore() {
        User u = signUp("阿杰");
        // Item 122 starts with no comments, so 23 new ones give a first page of 20 and a second of
        // 3.
        for (int i = 1; i <= 23; i++) {
            post("/comment/publish", "type=1&type_id=122&content=" + enc("第" + i + "条") + "&uid=" + u.getId() + "&token=" + u.getToken());
        }
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);     // a finger scrolls
        FocusDetailsActivity news = openNews("122");
        ListView lv = list(news);
        waitUntil(() -> lv.getAdapter().getCount() == 1 + 21);       // header, latest tag, 20 comments
        assertEquals("最新评论", rows(lv).get(0));                      // nothing liked: no hot section
        assertEquals("23", this.<TextView>view(news, R.id.comment_count_tv).getText().toString());
        scrollToEnd(lv);
        // Reaching the end loads the next page, adding rows to the adapter.
        waitUntil(() -> lv.getAdapter().getCount() > 1 + 21);
        scrollToEnd(lv);
        // Reaching the end again with nothing left only shows a toast.
        waitUntil(() -> "没有更多评论了".equals(ShadowToast.getTextOfLatestToast()));
        List<String> shown = rows(lv);
        // Latest is newest first, so the three oldest end the list; the greedy ".* " drops
        // everything through the last space, keeping just the content.
        assertEquals(Arrays.asList("第3条", "第2条", "第1条"), shown.subList(shown.size() - 3, shown.size())
                .stream().map(r -> r.replaceAll(".* ", "")).collect(Collectors.toList()));
    }

    @Test
    public void emptyAndFailedListsShowTheirTipsAndRetryReloads() {
        FocusDetailsActivity empty = openNews("122");
        waitUntil(() -> screen(empty).contains("暂无评论"));

        // With the server stopped the second list's load fails and shows the retry tip.
        server.stop();
        FocusDetailsActivity failed = openNews("125");
        waitUntil(() -> screen(failed).contains("加载失败，点击重试"));
        // The restarted server's base URL is set again because it may differ from the stopped
        // one's.
        server = StubServer.start(0);
        System.setProperty("soltetor.server", server.baseUrl());
        // Tapping the tip group retries the load against the running server.
        page(failed).findViewById(R.id.tip_group).performClick();
        ListView lv = list(failed);
        waitUntil(() -> rows(lv).size() == 8);
        // Only the comment page's texts are checked, so the tip must be gone from the list itself.
        assertFalse(texts(page(failed)).contains("加载失败，点击重试"));
    }

    // ---- helpers

    private FocusDetailsActivity openNews(String id) {
        // Only the id is set on the Focus passed to the screen.
        Focus focus = new Focus();
        focus.setId(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusDetailsActivity.class)
                .putExtra(Focus.class.getSimpleName(), focus);
        return Robolectric.buildActivity(FocusDetailsActivity.class, intent).setup().get();
    }

    private <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static View page(Activity host) {
        // Scans the host's platform fragments for the comment list and throws AssertionError when
        // there is none.
        for (Fragment f : host.getFragmentManager().getFragments()) {
            if (f instanceof CommentListFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no comment list");
    }

    private static ListView list(Activity host) {
        return ((PullToRefreshListView) page(host).findViewById(R.id.listview)).getRefreshableView();
    }

    private static void send(Activity publish, String text) {
        ((EditText) publish.findViewById(R.id.inputsuit_et)).setText(text);
        publish.findViewById(R.id.inputsuit_send_btn).performClick();
    }

    /** The shown row at this index below the header. */
    private static View rowView(ListView lv, int index) {
        // Child indexes count from the first visible position, so the header count is added and
        // that position subtracted: one header, index 5 and first visible 0 give child 6;
        // getChildAt returns null for a row not laid out.
        return lv.getChildAt(lv.getHeaderViewsCount() + index - lv.getFirstVisiblePosition());
    }

    /** Taps the row at this index below the header, as a finger does. */
    private static void tapRow(ListView lv, int index) {
        int position = lv.getHeaderViewsCount() + index;
        // Item positions include the header, so position and id are both the header count plus the
        // index.
        lv.performItemClick(rowView(lv, index), position, position);
    }

    private static void scrollToEnd(ListView lv) {
        // The scroll is animated, so 3 s of looper time lets it reach the last item and trigger
        // loading.
        lv.smoothScrollToPosition(lv.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static int icon(TextView counter, int side) {
        // getCompoundDrawables returns left, top, right, bottom; the shadow reports the resource
        // the drawable was created from.
        return shadowOf(counter.getCompoundDrawables()[side]).getCreatedFromResId();
    }

    /** What the server holds: the first page of comments of a target. */
    private JsonObject comments(int type, String id) {
        // An empty last_id with batch 20 asks for the first page of twenty.
        return post("/comment/list", "type=" + type + "&type_id=" + id + "&last_id=&batch=20").getAsJsonObject("data");
    }

    /** The shown rows below the list's empty header, each as its texts joined by spaces. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // The child at i sits at adapter position firstVisible + i, so children below the
            // header count are the header and are skipped.
            if (lv.getFirstVisiblePosition() + i >= lv.getHeaderViewsCount()) {
                out.add(String.join(" ", texts(lv.getChildAt(i))));
            }
        }
        return out;
    }
}
