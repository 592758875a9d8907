package com.soltetor.app.utils.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soltetor.AppTestBase;
import com.soltetor.R;
import com.soltetor.unit.focus.FocusDetailsActivity;
import com.soltetor.unit.user.message.ReplyListActivity;
import com.soltetor.unit.user.message.ThumbupListActivity;
import com.soltetor.unit.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.widget.pulltorefresh.PullToRefreshWebView;

/** Deep links through JumpProxyActivity and the in-app browser. */
public class LinkJobsTest extends AppTestBase {

    @Test
    public void soltetorLinksFromOutsideReachTheirScreens() {
        // a news item by id: no h5 url in the link, so the page asks the server for it and the counts
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("soltetor://focusDetails?id=125"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the browsable VIEW intent shows the manifest maps the link to
        // JumpProxyActivity.
        assertEquals(JumpProxyActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        JumpProxyActivity proxy = Robolectric.buildActivity(JumpProxyActivity.class, view).setup().get();
        // The proxy is already finishing after setup; it only starts the target screen.
        assertTrue(proxy.isFinishing());
        FocusDetailsActivity details = next(proxy);
        // The page URL and the comment count arrive from separate server replies, so both are
        // awaited; shown() gives null while the count is hidden.
        waitUntil(() -> loaded(details) != null && shown(details, R.id.comment_count_tv) != null);
        assertEquals(h5("125"), loaded(details));
        assertEquals("12", shown(details, R.id.favorite_count_tv));
        assertEquals("2", shown(details, R.id.comment_count_tv));

        // a web page
        WebViewActivity browser = next(open("soltetor://webView?url=" + h5("123")));
        assertEquals(h5("123"), loaded(browser));
        // The head keeps its loading text until a page finishes.
        assertEquals("加载中…", ((TextView) browser.findViewById(R.id.title_tv)).getText().toString());

        // the likes and replies lists (of the signed-in user)
        signUp("Linker");
        Activity likes = next(open("soltetor://messageList?type=thumbup"));
        assertTrue(likes instanceof ThumbupListActivity);
        assertEquals("赞", ((TextView) likes.findViewById(R.id.title_tv)).getText().toString());
        Activity replies = next(open("soltetor://messageList?type=reply"));
        assertTrue(replies instanceof ReplyListActivity);
        assertEquals("回复", ((TextView) replies.findViewById(R.id.title_tv)).getText().toString());
        // an unknown list type or host opens nothing
        assertNull(started(open("soltetor://messageList?type=fans")));
        assertNull(started(open("soltetor://equipDetails?id=1")));
    }

    @Test
    public void theBrowserShowsThePageTitleRoutesLinksAndGoesBack() throws Exception {
        String first = h5("125");
        WebViewActivity browser = next(open("soltetor://webView?url=" + first));
        WebView web = webView(browser);
        // The client the activity installed is captured so page events can be driven directly.
        WebViewClient client = shadowOf(web).getWebViewClient();
        TextView head = browser.findViewById(R.id.title_tv);
        assertEquals("加载中…", head.getText().toString());

        // the page loads: its <title> becomes the head's title
        String html = get(first);
        client.onPageStarted(web, first, null);
        // titled() supplies a WebView whose getTitle returns the page's <title>, since
        // Robolectric's would return the URL.
        client.onPageFinished(titled(browser, match(html, "<title>(.*?)</title>")), first);
        assertEquals("夏季联赛首轮战报：新秀后卫砍下28分", head.getText().toString());

        // its soltetor:// link ("related reading") opens the news screen instead of loading in the page
        String link = match(html, "href=\"(soltetor://[^\"]+)\"");
        // true means the app handled the link: the news screen opens and the web view's last load
        // stays the first page.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        FocusDetailsActivity details = next(browser);
        waitUntil(() -> loaded(details) != null);
        assertEquals(h5("120"), loaded(details));
        assertEquals(first, shadowOf(web).getLastLoadedUrl());

        // an ordinary link loads in the browser
        String second = h5("124");
        // With false the link stays in the browser, and second becomes the last loaded URL.
        assertFalse(client.shouldOverrideUrlLoading(web, second));
        assertEquals(second, shadowOf(web).getLastLoadedUrl());
        // History is pushed explicitly so goBack has an entry to return to.
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(second);

        // back returns to the first page, then closes the browser
        back(browser);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(first, web.getUrl());
        assertFalse(browser.isFinishing());
        back(browser);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aRecreatedBrowserKeepsOnePageAndBackStillStepsThroughIt() {
        String first = h5("125"), second = h5("124");
        // The intent the proxy started is reused to build a WebViewActivity the test can recreate.
        Intent intent = shadowOf(open("soltetor://webView?url=" + first)).getNextStartedActivity();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // e.g. a rotation: the restored page is the only one, and back steers it
        controller.recreate();
        WebViewActivity browser = controller.get();
        // After recreate the container must hold one child, not the restored page plus a new one.
        assertEquals(1, ((ViewGroup) browser.findViewById(R.id.container)).getChildCount());
        WebView web = webView(browser);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(second);
        back(browser);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
    }

    // ---- helpers

    private JumpProxyActivity open(String link) {
        // No browsable category is added here because the activity is built directly, not
        // resolved.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(JumpProxyActivity.class, view).setup().get();
    }

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes the intent from the queue.
        return intent != null ? intent.getComponent().getClassName() : null;
    }

    private String h5(String id) {
        // Replaces /soltetor in the base with the page path, so a base ending in /soltetor becomes
        // one ending in /h5/125.html for id 125; a base without /soltetor is returned unchanged.
        return server.baseUrl().replace("/soltetor", "/h5/" + id + ".html");
    }

    private static WebView webView(Activity activity) {
        // The pull-to-refresh widget holds the real WebView as its refreshable view.
        return ((PullToRefreshWebView) activity.findViewById(R.id.customwebview)).getRefreshableView();
    }

    /** The url the screen's web view was asked to load, or null. */
    private static String loaded(Activity activity) {
        // Null while the screen has no web view inflated, so callers can poll on it.
        return activity.findViewById(R.id.customwebview) != null ? shadowOf(webView(activity)).getLastLoadedUrl() : null;
    }

    private static String shown(Activity activity, int id) {
        TextView tv = activity.findViewById(id);
        // Null unless the text view is VISIBLE, so callers can wait for it to be shown.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    /** A web view as the page leaves it once loaded (Robolectric's title is the url). */
    private static WebView titled(Activity activity, String title) {
        return new WebView(activity) {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    private static void back(Activity activity) {
        // Both a down and an up event are sent, as a real key press delivers.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Fails with the regex as the message when nothing matches; group(1) is the first capture.
        assertTrue(regex, m.find());
        return m.group(1);
    }
}
