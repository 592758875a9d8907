/*
 * Robolectric tests that drive the moments tab end to end against a stub HTTP server: the paged
 * video grid, recording through a fake camera app, publishing with uploads, tweet details and
 * favouriting. Each test enters through the splash screen with startApp, opens the grid tab with
 * moments, and then works the views with clicks or synthetic touch sequences (pull, scroll),
 * waiting for the asynchronous results. The server side is checked with direct post requests, and
 * the app side through views, toasts and reflection. record and grant must see the started
 * activities in a fixed order (permission screens, recorder, camera, publish screen), because each
 * call to next takes the following one.
 */
package com.soltetor.unit.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.soltetor.AppTestBase;
import com.soltetor.MainActivity;
import com.soltetor.R;
import com.soltetor.app.cache.CacheClient;
import com.soltetor.app.cache.CacheUtils;
import com.soltetor.app.config.UserConfig;
import com.soltetor.unit.home.HomeActivity;
import com.soltetor.unit.user.User;
import com.soltetor.unit.user.profile.ucenter.UserCenterActivity;
import com.soltetor.unit.welcome.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lib.widget.pulltorefresh.PullToRefreshGridView;
import stubserver.StubServer;

/** The video grid, record and publish, tweet details, favourite a tweet. */
public class MomentsJobsTest extends AppTestBase {
    /**
     * Bytes written as the recorded clip; the test downloads the uploaded video and compares it
     * byte for byte with these, which proves the file reached storage unchanged.
     */
    private static final byte[] CLIP = "clip recorded by the camera app".getBytes();

    @Before
    public void freshProcess() throws Exception {
        // Statics outlive a test under Robolectric, unlike an app process: drop earlier tests'
        // cache tasks and file roots (each test has its own data folder); AppTestBase resets EventBus
        CacheClient.getInstance().onDestroy();
        // The support FileProvider keeps its path roots in a static map; a root built for an
        // earlier test's data folder would resolve the camera's output URI into a directory that
        // no longer belongs to this test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void videoGridPagesRefreshesOpensAuthorAndFallsBackToCache() {
        // Twenty-one tweets plus the two the server already holds make 23, so with pages of 20 the
        // grid needs exactly two loads: 20, then 3.
        User hong = twentyOneTweetsOnServer();
        HomeActivity home = startApp();
        GridView grid = moments(home);
        // The first page is full, so 20 of the 23 tweets show.
        assertEquals(20, grid.getAdapter().getCount());
        // Newest first: t21 heads the grid and t20 follows it in the screen text.
        assertTrue(screen(home), screen(home).contains("t21 | Hong | 控球后卫 | 火星 | 赞  | 0 | 评论  | 0 | t20"));

        // the end of the grid loads the next page, then finds no more
        scroll(grid, true);
        // The second page adds the remaining 3: 20 + 3 = 23.
        waitUntil(() -> grid.getAdapter().getCount() == 23);
        // Scrolling to the end again asks for one more page, which comes back empty, so the count
        // stays 23 and the toast appears.
        scroll(grid, true);
        assertTrue(screen(home), screen(home).contains("周末带队打了一场友谊赛，防守轮转明显进步 | 老王教练 | 控球后卫 | 广东 广州 | 赞  | 5"));
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(23, grid.getAdapter().getCount());

        // a pull shows the newest first page again
        publishOnServer(hong, "t22");
        // Back to the top first, so that the pull gesture lands on a grid that shows its first
        // cell.
        scroll(grid, false);
        // The touch goes two levels up from the grid, to the view that handles the pull gesture.
        pull((View) grid.getParent().getParent());
        // The refresh replaces all 23 cells with a new first page of 20 that now starts with t22.
        waitUntil(() -> grid.getAdapter().getCount() == 20 && texts(grid).get(0).equals("t22"));

        grid.getChildAt(0).findViewById(R.id.tweets_list_item_avatar_iv).performClick();
        UserCenterActivity center = next(home);
        // The avatar tap passes the author's id as the "uid" extra.
        assertEquals(hong.getId(), center.getIntent().getExtras().getString("uid"));
        waitUntil(() -> screen(center).contains("Hong"));

        // with the server down the grid shows the page cached by the pull
        waitUntil(() -> CacheUtils.readObject(home, "TweetsListFragment") != null);
        server.stop();
        // A fresh Home with the server stopped can only fill its grid from the cache.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView cached = moments(again);
        assertEquals(20, cached.getAdapter().getCount());
        assertEquals("t22", texts(cached).get(0));
    }

    @Test
    public void recordAndPublishAVideoTweet() throws Exception {
        signUp("Ming");
        // Registered before the record tap, because with checkActivities on, an intent that no
        // activity resolves fails.
        installOtherApps();
        HomeActivity home = startApp();
        GridView grid = moments(home);
        // With a frame for the cover and with the permission screens answered.
        TweetPublishActivity publish = record(home, true, true);
        // The cover path reaches the publish screen as an intent extra; its non-zero length shows
        // a frame was saved.
        File cover = new File(publish.getIntent().getStringExtra("video_screenshot"));
        assertTrue(cover.length() > 0);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.inputsuit_videoview).getVisibility());
        assertTrue(screen(publish), screen(publish).startsWith("发布动态"));

        ((EditText) publish.findViewById(R.id.moments_publish_content_et)).setText("第一次投篮训练");
        // The tap finishes the publish screen at once; uploading and publishing go on behind
        // Home's banner.
        publish.findViewById(R.id.inputsuit_publish_btn).performClick();
        assertTrue(publish.isFinishing());
        // Video progress, then publishing, then success; assertInOrder lets the banner skip
        // progress texts in between.
        assertInOrder(bannerUntil(home, "发布成功"), "视频上传中 0%", "视频上传中 100%", "正在发布…", "发布成功");

        // the grid refreshes with the new tweet, its cover loaded from the storage stand-in
        waitUntil(() -> texts(grid).get(0).equals("第一次投篮训练"));
        assertTrue(screen(home), screen(home).contains("第一次投篮训练 | Ming | 控球后卫 | 广东 深圳 | 赞  | 0 | 评论  | 0"));
        // batch=1 with an empty last_id asks for just the newest tweet.
        JsonObject stored = post("/tweet/list", "last_id=&batch=1").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("第一次投篮训练", stored.get("content").getAsString());
        assertTrue(Arrays.equals(CLIP, download(stored.get("video_url").getAsString())));
        // The stored cover has the same bytes as the file the app wrote, so the cover is the
        // second upload.
        assertTrue(Arrays.equals(Files.readAllBytes(cover.toPath()), download(stored.get("video_image_url").getAsString())));
        // The grid's item carries the same cover URL the server stored, so its image comes from
        // that upload.
        assertEquals(stored.get("video_image_url").getAsString(), ((Tweet) grid.getAdapter().getItem(0)).getVideoImageUrl());
        ImageView cell = grid.getChildAt(0).findViewById(R.id.tweets_list_item_video_image_iv);
        waitUntil(() -> cell.getDrawable() instanceof BitmapDrawable);

        // After 1.5 s of main-looper time the success banner is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(screen(home).contains("发布成功"));
    }

    @Test
    public void recordButtonSignsInFirstAndDiscardAsksThenDeletes() {
        installOtherApps();
        HomeActivity home = startApp();
        moments(home);
        home.findViewById(R.id.moments_publish_video_rl).performClick();
        // Signed out, the record tap opens sign-in instead of the camera.
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        signUp("Lei");
        TweetPublishActivity publish = record(home, true, true);
        ((EditText) publish.findViewById(R.id.moments_publish_content_et)).setText("不想发了");
        File dir = new File(JianXiCamera.getVideoCachePath());
        // Two files in the recorder's cache folder: the clip and its cover.
        assertEquals(2, dir.list().length);
        publish.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定放弃编辑吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog: the screen stays and both files remain.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(publish.isFinishing());
        assertEquals(2, dir.list().length);

        publish.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dir.list().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(publish.isFinishing());
        // Only the server's two original tweets remain; nothing was published.
        assertEquals(2, post("/tweet/list", "last_id=&batch=20").getAsJsonArray("data").size());
    }

    @Test
    public void uploadsComeBeforePublishAndAFailedUploadPublishesNothing() {
        signUp("Qiang");
        installOtherApps();
        HomeActivity home = startApp();
        moments(home);

        // no frame could be read: no cover, so its upload fails after the video's
        TweetPublishActivity publish = record(home, false, true);
        assertFalse(new File(publish.getIntent().getStringExtra("video_screenshot")).exists());
        publish.findViewById(R.id.inputsuit_publish_btn).performClick();
        // The publishing step never shows: the failed upload goes straight to failure.
        assertInOrder(bannerUntil(home, "发布失败"), "视频上传中 0%", "视频上传中 100%", "发布失败");
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // Still the two original tweets: a failed upload publishes nothing.
        assertEquals(2, post("/tweet/list", "last_id=&batch=20").getAsJsonArray("data").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(screen(home).contains("发布失败"));

        // granted once, the second recording asks nothing; the server gone, no upload token
        publish = record(home, true, false);
        ShadowToast.reset();
        // The server stops after the publish screen is ready and before the tap, so the request
        // for an upload token is the step that fails.
        server.stop();
        publish.findViewById(R.id.inputsuit_publish_btn).performClick();
        bannerUntil(home, "发布失败");
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tweetDetailsShowTheVideoAndReloadOnPull() {
        // Other's credentials are used only for the server-side favourite below.
        User other = signUp("Other");
        signUp("Fang");
        HomeActivity home = startApp();
        GridView grid = moments(home);
        // The first cell is tweet 302, as the video path and the later favourite show.
        grid.getChildAt(0).performClick();
        TweetDetailsActivity details = next(home);
        assertTrue(screen(details), screen(details).startsWith(
                "小林 | 中锋 | 2024-06-19 21:00 | 浙江 杭州 | 今天练了一个小时的勾手，手感越来越好了 | 赞  | 3 | 评论  | 1"));
        lib.widget.video.VideoView video = details.findViewById(R.id.moments_tweet_details_videoview_iv);
        // The library VideoView wraps a platform VideoView as its first child, whose shadow
        // records the path.
        assertTrue(shadowOf((android.widget.VideoView) video.getChildAt(0)).getVideoPath().endsWith("/files/seed/tweet302.mp4"));
        assertTrue(video.isPlaying());

        // Another user's favourite raises tweet 302 from 3 to 4 on the server; only the pull makes
        // the screen show it.
        post("/tweet/fav", "tweet_id=302&uid=" + other.getId() + "&token=" + other.getToken());
        pull(details.findViewById(R.id.moments_tweet_details_pulltorefreshscrollview));
        waitUntil(() -> screen(details).contains("赞  | 4"));

        details.findViewById(R.id.comment_count_iv).performClick();
        // The comment icon moves the details pager to its second page, index 1.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.tweet_details_viewpager)).getCurrentItem());
        details.findViewById(R.id.moments_tweet_details_avatar_iv).performClick();
        assertEquals("2", shadowOf(details).getNextStartedActivity().getExtras().getString("uid"));
    }

    /**
     * No one is signed in at first, so the first favourite tap must lead to sign-in.
     */
    @Test
    public void favouriteATweet() {
        HomeActivity home = startApp();
        GridView grid = moments(home);
        // The second cell is tweet 301, shown earlier with 5 likes.
        grid.getChildAt(1).performClick();
        TweetDetailsActivity details = next(home);
        details.findViewById(R.id.favorite_iv).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        User user = signUp("Jun");
        details.findViewById(R.id.favorite_iv).performClick();
        // A successful favourite switches the icon to the highlighted drawable.
        waitUntil(() -> icon(details) == R.drawable.favorite_h_ic);
        // The count on screen goes from 5 to 6.
        assertTrue(screen(details), screen(details).contains("周末带队打了一场友谊赛，防守轮转明显进步 | 赞  | 6"));
        JsonObject stored = post("/tweet/details", "tweet_id=301").getAsJsonObject("data");
        // The server agrees: 6 likes for 301.
        assertEquals(6, stored.get("thumbup_count").getAsInt());
        assertTrue(post("/tweet/is_fav", "tweet_id=301&uid=" + user.getId() + "&token=" + user.getToken())
                .getAsJsonObject("data").get("is_fav").getAsBoolean());
    }

    @Test
    public void isFavLightsTheIconAndASecondFavouriteIsRefused() {
        User user = signUp("Bo");
        // The favourite is made before the app starts, so the details screen must learn it from
        // the server when it loads.
        post("/tweet/fav", "tweet_id=302&uid=" + user.getId() + "&token=" + user.getToken());
        HomeActivity home = startApp();
        GridView grid = moments(home);
        grid.getChildAt(0).performClick();
        TweetDetailsActivity faved = next(home);
        // The preset favourite lights the icon without a tap.
        waitUntil(() -> icon(faved) == R.drawable.favorite_h_ic);
        faved.findViewById(R.id.favorite_iv).performClick();
        waitUntil(() -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second favourite leaves the count at 4 (3 seeded + 1).
        assertTrue(screen(faved).contains("赞  | 4"));
    }

    @Test
    public void afterAFailedRequestTheGridsEndLoadsThePageAfterTheTweetsShown() {
        twentyOneTweetsOnServer();
        HomeActivity home = startApp();
        GridView grid = moments(home);
        View pulled = (View) grid.getParent().getParent();

        // a pull fails: the first page stays, and the end of the grid brings the 3 tweets after it
        String up = serverDown();
        pull(pulled);
        assertTrue(screen(home).contains("正在刷新…"));
        // The refresh header disappears once the failed request has come back.
        waitUntil(() -> !screen(home).contains("正在刷新…"));
        // Restored before the scroll, so the next request reaches the live server.
        System.setProperty("soltetor.server", up);
        // The page after the 20 tweets still shown is requested, so exactly 3 are added (23), with
        // no repeats.
        scroll(grid, true);
        waitUntil(() -> grid.getAdapter().getCount() > 20);
        assertEquals(23, grid.getAdapter().getCount());

        // the page cached by a pull shows in a new grid while the server is down; its end brings
        // the tweets after it
        scroll(grid, false);
        pull(pulled);
        // Both conditions matter: the refreshed page of 20 is showing, and it has been written to
        // the cache.
        waitUntil(() -> grid.getAdapter().getCount() == 20 && CacheUtils.readObject(home, "TweetsListFragment") != null);
        serverDown();
        // The new Home has only the cache to read from while the server is down.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView cached = moments(again);
        assertEquals(20, cached.getAdapter().getCount());
        System.setProperty("soltetor.server", up);
        // With the server back, the end of the cached grid loads the 3 tweets that follow the
        // cached page.
        scroll(cached, true);
        waitUntil(() -> cached.getAdapter().getCount() > 20);
        assertEquals(23, cached.getAdapter().getCount());
    }

    @Test
    public void aRecreatedHomeShowsItsNewsAndVideoPagesAgain() {
        // The controller is kept so the same activity can be recreated later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity first = controller.get();
        waitUntil(() -> screen(first).contains("视频：三分出手前的脚步调整"));
        moments(first);
        ((TabWidget) first.findViewById(android.R.id.tabs)).getChildTabViewAt(0).performClick();
        moments(first);
        // then e.g. a rotation: the pages come back inside the new screen's pagers
        controller.recreate();
        // The controller now holds the recreated instance.
        HomeActivity home = controller.get();
        waitUntil(() -> screen(home).contains("视频：三分出手前的脚步调整"));
        moments(home);
        // The grid is filled again inside the new screen's pager.
        assertTrue(screen(home), screen(home).contains("今天练了一个小时的勾手，手感越来越好了 | 小林"));
    }

    // ---- helpers

    /** Points the app at a closed port; returns the running server's address. */
    private String serverDown() {
        // A server started on port 0 and stopped at once leaves a port with no listener.
        StubServer closed = StubServer.start(0);
        closed.stop();
        System.setProperty("soltetor.server", closed.baseUrl());
        return server.baseUrl();
    }

    /** The user's path into the app: the splash initialises it and opens Home. */
    private static HomeActivity startApp() {
        // The splash screen sets the app up and then opens Home.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        View skip = splash.findViewById(R.id.skip_iv);
        // Either the skip button shows or the splash has already moved on by itself.
        waitUntil(() -> skip.getVisibility() == View.VISIBLE || splash.isFinishing());
        // Skip is tapped only while the splash is still open.
        if (!splash.isFinishing()) {
            skip.performClick();
        }
        return next(splash);
    }

    /** Hong publishes t1..t21 on the server; then no one is signed in. */
    private User twentyOneTweetsOnServer() {
        User hong = signUp("Hong");
        // The tweets t1 to t21 are posted in order, so t21 is the newest.
        for (int i = 1; i <= 21; i++) {
            publishOnServer(hong, "t" + i);
        }
        UserConfig.clear();
        return hong;
    }

    private static GridView moments(HomeActivity home) {
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // More than one child means the grid's adapter has filled at least part of a page.
        waitUntil(() -> grid(home) != null && grid(home).getChildCount() > 1);
        return grid(home);
    }

    private static GridView grid(Activity activity) {
        PullToRefreshGridView view = activity.findViewById(R.id.tweets_list_fragment_pulltorefreshgridview);
        // The fragment holding the grid may not be attached yet, so null means not yet shown.
        return view == null ? null : view.getRefreshableView();
    }

    /** The camera app and the system's permission screen, and no undeclared activity of the app. */
    private static void installOtherApps() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Any intent that no registered activity resolves now fails, which is why the camera and
        // the permission controller are added below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each row pairs a package with the action its main activity answers.
        String[][] apps = {{"com.example.camera", MediaStore.ACTION_VIDEO_CAPTURE},
                {pm.getPermissionControllerPackageName(), PackageManager.ACTION_REQUEST_PERMISSIONS}};
        for (String[] app : apps) {
            // Each app gets a single activity named after its package.
            ComponentName name = new ComponentName(app[0], app[0] + ".Main");
            IntentFilter filter = new IntentFilter(app[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(pm).addActivityIfNotPresent(name);
            shadowOf(pm).addIntentFilterForActivity(name, filter);
        }
    }

    /**
     * Taps record (granting what AndPermission asks for when ask is set), plays the camera app
     * (a frame at 1 s when withFrame) and returns the publish screen once its location has come.
     */
    private TweetPublishActivity record(HomeActivity home, boolean withFrame, boolean ask) {
        // The record tap starts the permission flow, or the recorder when ask is false.
        home.findViewById(R.id.moments_publish_video_rl).performClick();
        if (ask) {
            grant(home, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        }
        // The recorder screen comes after any permission screens.
        Activity recorder = next(home);
        // The recorder starts the camera app for a result; the test plays that app.
        Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The capture intent limits recording to 6 seconds.
        assertEquals(6, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // the camera writes the clip where EXTRA_OUTPUT points: the recorder's cache folder
        File clip = new File(JianXiCamera.getVideoCachePath(),
                ((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        try {
            Files.write(clip.toPath(), CLIP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (withFrame) {
            // A 48 x 48 frame at 1,000,000 µs (1 s) lets the app take a cover from the clip.
            ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000L, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        }
        // RESULT_OK returns to the recorder, which then opens the publish screen and finishes.
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(recorder.isFinishing());
        TweetPublishActivity publish = next(recorder);
        // The publish screen receives the clip's path, not a content URI.
        assertEquals(clip.getPath(), publish.getIntent().getStringExtra("video_uri"));
        if (ask) {
            // The publish screen asks for location through its own permission flow.
            grant(publish, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // The private mLocation field is read by reflection; the screen is ready once it holds the
        // expected place.
        waitUntil(() -> "广东 深圳".equals(field(publish, "mLocation")));
        return publish;
    }

    /** AndPermission checks for a rationale in one screen, asks in a second; the user grants all. */
    private static void grant(Activity from, String... permissions) {
        // The first screen only checks for a rationale and is skipped.
        next(from);
        Activity ask = next(from);
        // Granted in the shadow before the result is delivered, so later permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int code = shadowOf(ask).getLastRequestedPermission().requestCode;
        // The second screen must have asked for exactly these permissions, in this order.
        assertEquals(Arrays.asList(permissions), Arrays.asList(shadowOf(ask).getLastRequestedPermission().requestedPermissions));
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission reads as
        // granted.
        ask.onRequestPermissionsResult(code, permissions, new int[permissions.length]);
    }

    /** The upload banner's texts, in the order shown, until it shows end. */
    private static List<String> bannerUntil(Activity home, String end) {
        List<String> seen = new ArrayList<>();
        // Seeded with the banner's current text, so the first entry is whatever showed before the
        // wait began.
        seen.add(((TextView) home.findViewById(R.id.moments_upload_progress_tv)).getText().toString());
        waitUntil(() -> {
            TextView tv = home.findViewById(R.id.moments_upload_progress_tv);
            // An empty string stands for a banner that is not on screen.
            String text = tv == null ? "" : tv.getText().toString();
            // A text is added only when it differs from the last one seen, so the list holds
            // changes, not polls.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text)) {
                seen.add(text);
            }
            return text.equals(end);
        });
        return seen;
    }

    /** shown starts with the first text, ends with the last and keeps their order. */
    private static void assertInOrder(List<String> shown, String... order) {
        List<String> steps = Arrays.asList(order);
        // The first and last texts must match exactly, so the banner must have started and ended
        // where expected.
        assertEquals(shown.toString(), order[0], shown.get(0));
        assertEquals(shown.toString(), order[order.length - 1], shown.get(shown.size() - 1));
        for (int i = 1; i < shown.size(); i++) {
            // Each pair of neighbours must keep its order in the expected list; with shown [A, C]
            // and order [A, B, C] the indices are 0 < 2, so a skipped B passes.
            assertTrue(shown.toString(), steps.indexOf(shown.get(i - 1)) < steps.indexOf(shown.get(i)));
        }
    }

    private void publishOnServer(User user, String content) {
        // The content goes into the form body without encoding; the tweets these tests post this
        // way are plain t-numbers.
        post("/tweet/publish", "uid=" + user.getId() + "&token=" + user.getToken() + "&content=" + content);
    }

    private static int icon(Activity details) {
        // The shadow records the resource id the drawable was created from, so tests can compare
        // it with R.drawable ids.
        return shadowOf(((ImageView) details.findViewById(R.id.favorite_iv)).getDrawable()).getCreatedFromResId();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read into memory to compare it with the expected bytes.
            return in.readAllBytes();
        }
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A finger pulls the view down past the refresh threshold and lets go. */
    private static void pull(View view) {
        // The events share one down time, and each later event is stamped 50 ms after the one
        // before.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Down at 20, then moves to 80 and 400: a 380 px drag, repeated at 400 so the release
        // comes at the same place.
        float[] ys = {20, 80, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x, ys[i], 0));
        }
    }

    /** Drags the grid until its last (toEnd) or first cell shows in full; each slow release ends the scroll. */
    private static void scroll(GridView grid, boolean toEnd) {
        float x = grid.getWidth() / 2f;
        // The drag starts 10 px inside one edge and ends 10 px inside the opposite one: up to
        // reach the end, down to reach the top.
        float from = toEnd ? grid.getHeight() - 10 : 10, to = toEnd ? 10 : grid.getHeight() - 10;
        // At most 30 drags; the loop returns early once the target cell is fully visible.
        for (int i = 0; i < 30; i++) {
            if (toEnd ? grid.getLastVisiblePosition() == grid.getAdapter().getCount() - 1
                    : grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= 0) {
                return;
            }
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, to, 0));
            // The release comes 1,800 ms after the last move, so the gesture ends without a fling.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
            // Idling lets the grid lay out and run any page load that the scroll started before
            // the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
