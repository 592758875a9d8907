/*
 * Drives the app's news screens end to end under Robolectric, against a stub server that the base
 * class starts and that several tests stop and restart on the same port. Each test builds a home
 * screen, waits until the first column holds its first page and the banner exists, then acts
 * through real touches, clicks and looper time. The helpers find each column's fragment through
 * the news tab's child fragment manager and read what the screen shows. The stub share platforms'
 * last parameters are read by reflection. List counts are written as 1 plus the news because each
 * column's list holds one more row than its news; an empty column still counts 1.
 */
package com.soltetor.unit.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetor.AppTestBase;
import com.soltetor.R;
import com.soltetor.app.pojo.WebParams;
import com.soltetor.unit.home.HomeActivity;
import com.soltetor.unit.share.ShareActivity;
import com.soltetor.unit.user.User;
import com.soltetor.unit.webview.WebViewActivity;
import com.soltetor.unit.welcome.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import lib.widget.banner.ViewPagerBanner;
import lib.widget.pulltorefresh.PullToRefreshListView;
import lib.widget.pulltorefresh.PullToRefreshWebView;

/** The news tab, a news item's page, favourite and share. */
public class FocusJobsTest extends AppTestBase {

    @Test
    public void columnsFromTheServerBecomeTabsEachWithItsNews() {
        HomeActivity home = home();
        // The tab names come from the indicator's texts in order, so this fixes both the columns
        // and their order.
        assertEquals("推荐 | 训练 | 装备 | 赛事", String.join(" | ", texts(home.findViewById(R.id.indicator_focus))));
        assertTrue(texts(list(home, 0)).contains("视频：三分出手前的脚步调整"));

        tab(home, "训练");
        // Column 1 holds two news items, so its list counts 1 + 2 = 3 once its first page arrives.
        waitUntil(() -> list(home, 1).getCount() == 1 + 2);
        assertTrue(texts(list(home, 1)).containsAll(List.of("每周三练：提升弹跳的五个动作", "核心力量训练计划（四周）")));
        assertFalse(texts(list(home, 1)).contains("视频：三分出手前的脚步调整"));
    }

    @Test
    public void aColumnPullsToRefreshAndShowsItsEmptyAndErrorTips() {
        HomeActivity home = home();
        ListView news = list(home, 0);
        // A row's texts join with "|" as title, favourite label, favourite count 8, comment label,
        // comment count 0, followed by the rest of the row.
        assertTrue(row(news, "视频：三分出手前的脚步调整").startsWith("视频：三分出手前的脚步调整|收藏 |8|评论 |0"));
        // someone favourites item 124; a pull shows its new count
        User other = signUp("Other");
        // Favouriting item 124 as a second user raises the server's count to 9. The pull must
        // replace the page, not append to it, so the count stays 1 + 20.
        post("/focus/fav", "focus_id=124&uid=" + other.getId() + "&token=" + other.getToken());
        pull(home, 0);
        waitUntil(() -> row(news, "视频：三分出手前的脚步调整").contains("|收藏 |9|"));
        assertEquals(1 + 20, news.getCount());

        // server down: new columns show the retry tip
        int port = port();
        // The port is read before the stop so that the restarted server answers at the same base
        // url the app already uses.
        server.stop();
        tab(home, "装备");
        // Selecting column 2 also builds its neighbour, column 3, because a ViewPager keeps one
        // page on each side by default. Both fail to load and show the retry tip.
        waitUntil(() -> tip(home, 2) != null && tip(home, 3) != null);
        assertEquals("加载失败，点击重试", tip(home, 2));
        assertEquals("加载失败，点击重试", tip(home, 3));

        // back up: a tap on the tip loads the column; a column with no news says so
        server = stubserver.StubServer.start(port);
        tipView(home, 2).performClick();
        waitUntil(() -> texts(list(home, 2)).contains("实战鞋怎么选：缓震与包裹的取舍"));
        assertNull(tip(home, 2));
        tipView(home, 3).performClick();
        waitUntil(() -> "暂无数据".equals(tip(home, 3)));
        // Only the extra row remains, because column 3 has no news.
        assertEquals(1, list(home, 3).getCount());
    }

    @Test
    public void loadingMoreFollowsTheLastIdAndRefreshStartsOver() {
        HomeActivity home = home();
        ListView news = list(home, 0);
        // 21 items in the first column: 20, then the one after the last id, then none
        scrollToEnd(news);
        waitUntil(() -> news.getCount() == 1 + 21);
        // Selecting the last row lays it out as a child, because texts reads only the rows that
        // are shown.
        news.setSelection(news.getCount() - 1);
        waitUntil(() -> texts(news).contains("新手入门：篮球基本规则"));
        String end = String.join("|", texts(news));
        // The loaded item must come after the last item of the first page, not before it.
        assertTrue(end.indexOf("热身与拉伸：赛前十五分钟") < end.indexOf("新手入门：篮球基本规则"));

        scrollToEnd(news);
        // A third page has nothing to add, so a toast reports it and the count stays 22.
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1 + 21, news.getCount());

        // a refresh asks from the start again (last_id "") and replaces the list; more follows it
        for (int i = 0; i < 20 && news.getFirstVisiblePosition() > 0; i++) {
            drag(news, 20, 370);
        }
        pull(home, 0);
        waitUntil(() -> news.getCount() == 1 + 20);
        // Position 1 is the first news item, right after the extra row at 0. Id 125 there shows
        // the refresh started again from the newest item.
        assertEquals("125", ((Focus) news.getAdapter().getItem(1)).getId());
        scrollToEnd(news);
        waitUntil(() -> news.getCount() == 1 + 21);
    }

    @Test
    public void withTheServerDownStoredColumnsAndCachedNewsShow() {
        int port = port();
        server.stop();
        // nothing stored yet: the retry tip; a tap on it with the server back loads the columns
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> screen(first).contains("加载失败，点击重试"));
        assertFalse(screen(first).contains("推荐"));
        server = stubserver.StubServer.start(port);
        View tip = first.findViewById(R.id.tip_group);
        tip.performClick();
        waitUntil(() -> screen(first).contains("视频：三分出手前的脚步调整"));
        // The cache files are named after the fragment classes plus a suffix ("_1" for the first
        // column's page, "_banner" for the banners). getFileStreamPath resolves them in the app's
        // files directory.
        String cache = FocusListFragment.class.getName() + "_1";
        waitUntil(() -> first.getFileStreamPath(cache).exists()
                && first.getFileStreamPath(BannerFocusListFragment.class.getName() + "_banner").exists());

        // server down: the stored columns, the cached banners and the cached first page
        server.stop();
        // A fresh screen with the server down can only fill its tabs, banner and first page from
        // what the first screen stored.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> list(home, 0) != null && list(home, 0).getCount() == 1 + 20);
        assertEquals("推荐 | 训练 | 装备 | 赛事", String.join(" | ", texts(home.findViewById(R.id.indicator_focus))));
        assertTrue(texts(list(home, 0)).contains("视频：三分出手前的脚步调整"));
        assertEquals("夏季联赛首轮战报", ((TextView) home.findViewById(lib.base.R.id.title_tv)).getText().toString());
        // Column 1's news also appears from its cache once its page is built.
        waitUntil(() -> texts(list(home, 1)).contains("每周三练：提升弹跳的五个动作"));
        server = stubserver.StubServer.start(port);
    }

    @Test
    public void theBannerTurnsAndATapFollowsItsLink() {
        HomeActivity home = home();
        ViewPagerBanner banner = home.findViewById(R.id.viewpagerbanner);
        TextView title = banner.findViewById(lib.base.R.id.title_tv);
        assertEquals("夏季联赛首轮战报", title.getText().toString());
        // The idle reaches the banner's timed turn. The 500 ms of drawn frames then let the page
        // change run, because its motion needs frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        frames(home, 500);
        assertEquals("每周三练：提升弹跳的五个动作", title.getText().toString());

        // banner 2 links soltetor://webView?url=<h5 of 123>
        currentBannerPage(banner).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The expected link swaps the "/soltetor" path of the base url for the item's page path,
        // here item 123.
        assertEquals(server.baseUrl().replace("/soltetor", "/h5/123.html"),
                ((WebParams) intent.getSerializableExtra("WebParams")).url);

        // banner 3 links soltetor://focusDetails?id=122
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        frames(home, 500);
        assertEquals("城市业余联赛报名开启", title.getText().toString());
        currentBannerPage(banner).performClick();
        // The third banner opens the details screen for item 122 instead of a web screen.
        FocusDetailsActivity details = next(home);
        waitUntil(() -> h5(details) != null);
        assertTrue(h5(details).endsWith("/h5/122.html"));
    }

    @Test
    public void theBannerTurnsOnAfterACancelledSwipe() {
        HomeActivity home = home();
        TextView title = home.findViewById(lib.base.R.id.title_tv);
        // a swipe on the banner that the system cancels (e.g. a dialog takes the touch)
        ListView news = list(home, 0);
        // The touches go to the news list, which holds the banner. Moves at x 170, 140 and 110
        // (times t+30, 60 and 90 ms) come after a down at 200, then a cancel at t+200.
        long t = SystemClock.uptimeMillis();
        news.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int x = 170; x > 100; x -= 30) {
            news.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        news.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_CANCEL, 110, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        frames(home, 500);
        // After the cancel the banner must still turn on its own, from the first title to the
        // second.
        assertEquals("每周三练：提升弹跳的五个动作", title.getText().toString());
    }

    @Test
    public void twoReadersOfACachedKeyBothGetIt() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        com.soltetor.app.cache.CacheClient cache = com.soltetor.app.cache.CacheClient.getInstance();
        // Two reads of the same key are queued back to back. Each must deliver the saved list, so
        // neither may be lost while the other is running.
        cache.saveCache(app, new java.util.ArrayList<>(List.of("新闻")), "two_readers");
        List<Object> got = new java.util.ArrayList<>();
        cache.readCache(app, "two_readers", got::add);
        cache.readCache(app, "two_readers", got::add);
        waitUntil(() -> got.size() == 2);
        // Both values are equal, so the order in which the callbacks arrive does not matter.
        assertEquals(List.of(List.of("新闻"), List.of("新闻")), got);
    }

    @Test
    public void aTappedItemOpensItsPageWithTheCountsBelow() {
        HomeActivity home = home();
        FocusDetailsActivity details = open(home, "视频：三分出手前的脚步调整");
        String url = server.baseUrl().replace("/soltetor", "/h5/124.html");
        assertEquals(url, h5(details));
        assertEquals("8", favCount(details));
        TextView comments = details.findViewById(R.id.comment_count_tv);
        // The count view is filled before its visibility is checked. Zero comments then leave it
        // hidden even though it has text.
        waitUntil(() -> comments.getText().length() > 0);
        assertEquals(View.GONE, comments.getVisibility());     // no comments yet

        // a loading layer covers the page until it loads; a failed load shows the retry tip, a tap reloads
        WebView web = webView(details);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View layer = layer(details);
        assertEquals(View.VISIBLE, layer.getVisibility());
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(web, url);
        assertTrue(texts(layer).contains("加载失败，点击重试"));
        layer.findViewById(R.id.tip_group).performClick();
        // The tip's tap reloads the web view exactly once, without building a new one.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertEquals(View.GONE, layer.getVisibility());
    }

    @Test
    public void favouriteCountsOnceWhenSignedInAndAsksToSignInOtherwise() {
        HomeActivity home = home();
        FocusDetailsActivity signedOut = open(home, "视频：三分出手前的脚步调整");
        // While signed out, the favourite icon opens the sign-in screen and sends nothing, so the
        // count stays 8.
        signedOut.findViewById(R.id.favorite_iv).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8", favCount(signedOut));

        User reader = signUp("Reader");
        // A page opened after the sign-up sends the favourite with the reader's credentials.
        FocusDetailsActivity details = open(home, "视频：三分出手前的脚步调整");
        ImageView icon = details.findViewById(R.id.favorite_iv);
        icon.performClick();
        waitUntil(() -> "9".equals(favCount(details)));
        // The icon switches to its highlighted drawable once the favourite succeeds.
        assertEquals(R.drawable.favorite_h_ic, shadowOf(icon.getDrawable()).getCreatedFromResId());
        String auth = "uid=" + reader.getId() + "&token=" + reader.getToken();
        // The server's list of the reader's favourites, asked from the start (empty last_id) in
        // batches of 20, begins with item 124.
        assertEquals("124", post("/favorite/focus/list", auth + "&last_id=&batch=20")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());

        // a second favourite: the server refuses and says why; the count stays
        icon.performClick();
        waitUntil(() -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9", favCount(details));
        assertEquals(9, post("/focus/details", "focus_id=124").getAsJsonObject("data").get("favorites").getAsInt());
    }

    @Test
    public void shareHandsTheItemToTheChosenPlatform() throws Exception {
        HomeActivity home = home();
        FocusDetailsActivity details = open(home, "城市业余联赛报名开启，共设六个组别");
        details.findViewById(R.id.share_iv).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        String h5 = server.baseUrl().replace("/soltetor", "/h5/122.html");

        String title = "城市业余联赛报名开启，共设六个组别";
        // Both arrays follow the panel's button order, so index i pairs a button with the platform
        // it should share to.
        int[] views = {R.id.wechat_moments_view, R.id.wechat_view, R.id.qq_view, R.id.sina_view};
        String[] platforms = {WechatMoments.NAME, Wechat.NAME, QQ.NAME, SinaWeibo.NAME};
        for (int i = 0; i < 4; i++) {
            // Each pass builds a new panel from the same intent, because a tap finishes the panel.
            ShareActivity panel = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
            assertEquals("分享到 | 朋友圈 | 微信好友 | QQ | 新浪微博", screen(panel));
            Object before = field(ShareSDK.getPlatform(platforms[i]), "lastShareParams");
            panel.findViewById(views[i]).performClick();
            assertTrue(panel.isFinishing());
            // A new parameters object must have been set, which proves the tap reached that
            // platform.
            assertTrue(before != field(ShareSDK.getPlatform(platforms[i]), "lastShareParams"));
            Map<String, Object> sent = shared(platforms[i]);
            assertEquals(title, sent.get("title"));
            assertEquals(h5, sent.get("titleUrl"));
            // The first two platforms get the page url and share type 4 and no text. The third
            // gets the url as text. The fourth gets the title, a newline and the url.
            assertEquals(i < 2 ? h5 : null, sent.get("url"));       // WeChat: a web page
            assertEquals(i < 2 ? 4 : null, sent.get("shareType"));
            assertEquals(i < 2 ? null : i == 2 ? h5 : title + "\n" + h5, sent.get("text"));
        }

        // a tap beside the panel only closes it
        ShareActivity panel = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        Object before = field(ShareSDK.getPlatform(Wechat.NAME), "lastShareParams");
        // The background view closes the panel. The unchanged reference shows that nothing was
        // shared.
        panel.findViewById(R.id.bg_view).performClick();
        assertTrue(panel.isFinishing());
        assertTrue(before == field(ShareSDK.getPlatform(Wechat.NAME), "lastShareParams"));
    }

    @Test
    public void afterAFailedRequestMoreNewsFollowTheItemsShown() {
        HomeActivity home = home();
        ListView news = list(home, 0);
        // a pull fails with the server down: the page stays, and more follows its last item
        int port = port();
        server.stop();
        // The failed pull leaves the first page in place. The wait ends once the refreshing header
        // text is gone.
        pull(home, 0);
        waitUntil(() -> !screen(home).contains("正在刷新…"));
        server = stubserver.StubServer.start(port);
        scrollToEnd(news);
        // The next page is asked after the last item shown, so exactly one more item arrives (1 +
        // 21).
        waitUntil(() -> news.getCount() > 1 + 20);
        assertEquals(1 + 21, news.getCount());

        // the cached page in a new screen while the server is down; more follows it too
        waitUntil(() -> home.getFileStreamPath(FocusListFragment.class.getName() + "_1").exists());
        server.stop();
        HomeActivity cached = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> list(cached, 0) != null && list(cached, 0).getCount() == 1 + 20);
        server = stubserver.StubServer.start(port);
        scrollToEnd(list(cached, 0));
        waitUntil(() -> list(cached, 0).getCount() > 1 + 20);
        assertEquals(1 + 21, list(cached, 0).getCount());
    }

    @Test
    public void aNewsPageWithoutItsDetailsOffersARetryThatLoadsThem() {
        // no news item in the extras: the page asks with an empty id and offers a retry
        Intent none = new Intent(RuntimeEnvironment.getApplication(), FocusDetailsActivity.class).putExtra("from", "push");
        FocusDetailsActivity empty = Robolectric.buildActivity(FocusDetailsActivity.class, none).setup().get();
        waitUntil(() -> texts(layer(empty)).contains("加载失败，点击重试"));

        // an item known by its id alone, with the server down: a tap on the tip asks again and loads its page
        Focus focus = new Focus();
        focus.setId("124");
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), FocusDetailsActivity.class)
                .putExtra(Focus.class.getSimpleName(), focus);
        int port = port();
        server.stop();
        ActivityController<FocusDetailsActivity> controller = Robolectric.buildActivity(FocusDetailsActivity.class, byId).setup();
        FocusDetailsActivity details = controller.get();
        waitUntil(() -> texts(layer(details)).contains("加载失败，点击重试"));
        server = stubserver.StubServer.start(port);
        layer(details).findViewById(R.id.tip_group).performClick();
        waitUntil(() -> h5(details) != null);
        assertTrue(h5(details).endsWith("/h5/124.html"));

        // re-created (e.g. rotated): one web view, which loads the page again
        controller.recreate();
        FocusDetailsActivity again = controller.get();
        waitUntil(() -> h5(again) != null);
        assertTrue(h5(again).endsWith("/h5/124.html"));
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.webview_fragment_container)).getChildCount());
    }

    // ---- helpers

    /** The loading and tip layer over a news item's page. */
    private static View layer(Activity details) {
        // The layer is the second child of the web view container's parent, drawn above the
        // container.
        return ((ViewGroup) details.findViewById(R.id.webview_fragment_container).getParent()).getChildAt(1);
    }

    private HomeActivity home() {
        // setup() runs the activity through to resumed. The wait then covers the asynchronous load
        // of the columns, the first page and the banner.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> list(home, 0) != null && list(home, 0).getCount() == 1 + 20
                && home.findViewById(R.id.viewpagerbanner) != null);
        return home;
    }

    /** The view of the column at the given page (in the news tab's own manager), or null. */
    private static View page(Activity home, int page) {
        // "tab1" is the news tab's fragment. Its columns carry the tags that FragmentPagerAdapter
        // gives its pages, built from the pager's view id and the page position. Null is returned
        // while either one is not built yet.
        Fragment tab = home.getFragmentManager().findFragmentByTag("tab1");
        Fragment f = tab == null ? null : tab.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_focus + ":" + page);
        return f != null ? f.getView() : null;
    }

    private static ListView list(Activity home, int page) {
        View root = page(home, page);
        // The pull-to-refresh wrapper holds the actual ListView, which the tests count and scroll.
        return root != null ? ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView() : null;
    }

    private static View tipView(Activity home, int page) {
        // Unlike tip, this does not check that the page exists, so callers use it only on columns
        // already built.
        return page(home, page).findViewById(R.id.tip_group);
    }

    /** The tip shown over the column's list, or null. */
    private static String tip(Activity home, int page) {
        View tip = page(home, page) != null ? tipView(home, page) : null;
        // isShown requires the tip and all its ancestors to be visible, so a tip hidden behind a
        // loaded list reads as null.
        return tip != null && tip.isShown() ? ((TextView) tip.findViewById(R.id.tip_tv)).getText().toString() : null;
    }

    private static void tab(Activity home, String name) {
        // The indicator's first child holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator_focus)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(name)) {
                tabs.getChildAt(i).performClick();
            }
        }
        // A second of looper time lets the pager settle and the column start its load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int port() {
        // The greedy pattern takes the digits between the last ":" and the "/" after them. A base
        // url ending ":8080/soltetor" gives 8080.
        return Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
    }

    /** Pulls the column's list down from its top and lets go. */
    private static void pull(Activity home, int page) {
        // The drag goes to the wrapper two levels above the list, the view that handles the pull.
        drag((View) list(home, page).getParent().getParent(), 20, 350);
    }

    /** Scrolls to the last row and ends the scroll there, as a fling to the end does. */
    private static void scrollToEnd(ListView list) {
        // setSelection jumps without any touch. The idle lays out the last row, and the drag adds
        // a touch scroll that starts and ends on that row.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging from 300 to 200 moves the content up 100 px, which is toward the end.
        drag(list, 300, 200);
    }

    /** A slow finger drag (no fling) from one height to another. */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // The drag runs down the middle of the view's width.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves at 1000 ms apart keep the speed low. drag(v, 20, 350) moves through 86,
            // 152, 218, 284 and 350.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5, 0));
        }
        // The finger lifts 2000 ms after the last move, at the same spot, so the release has no
        // speed left for a fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 7000, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of the shown row holding the title, joined by "|", or "". */
    private static String row(ListView list, String title) {
        // Only laid-out children are searched, so a row scrolled out of view gives "".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return String.join("|", texts(list.getChildAt(i)));
            }
        }
        return "";
    }

    /** Taps the row with the given title in the first column and opens the screen it starts. */
    private static FocusDetailsActivity open(HomeActivity home, String title) {
        ListView news = list(home, 0);
        for (int i = 0; i < news.getChildCount(); i++) {
            View row = news.getChildAt(i);
            if (texts(row).contains(title)) {
                // The row's position in the adapter, found from its view, is passed so the list's
                // own click listener runs.
                news.performItemClick(row, news.getPositionForView(row), 0);
                FocusDetailsActivity details = next(home);
                // The wait for a loaded url also confirms that the details arrived and the web
                // view exists.
                waitUntil(() -> h5(details) != null);
                return details;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Runs the looper for the given time with a frame drawn every 16 ms (Robolectric draws none). */
    private static void frames(Activity activity, int ms) {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static View currentBannerPage(ViewPagerBanner banner) {
        ViewPager pager = banner.findViewById(lib.base.R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one fully in view.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page shown");
    }

    private static WebView webView(Activity details) {
        // As with the lists, the wrapper's refreshable view is the WebView itself.
        return ((PullToRefreshWebView) details.findViewById(R.id.customwebview)).getRefreshableView();
    }

    /** The url the details page's web view loaded, or null. */
    private static String h5(Activity details) {
        View web = details.findViewById(R.id.customwebview);
        // The shadow records the last url passed to the web view, whether or not any page loaded.
        return web != null ? shadowOf(webView(details)).getLastLoadedUrl() : null;
    }

    private static String favCount(Activity details) {
        TextView count = details.findViewById(R.id.favorite_count_tv);
        // A hidden count reads as "", so an unset or zero count never passes for a number.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** What the app handed to the platform's stand-in in its last share. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> shared(String platform) throws Exception {
        // Each platform keeps its last parameters in a private field, and the map inside them
        // holds the keys the app set.
        Object params = field(ShareSDK.getPlatform(platform), "lastShareParams");
        return (Map<String, Object>) field(params, "params");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
