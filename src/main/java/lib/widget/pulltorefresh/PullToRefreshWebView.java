/*
 * Adds pull-to-refresh to a WebView, which reloads its current page on every completed pull; it
 * counts as at its top when its vertical scroll is 0.
 */
package lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A pull reloads the page; the page's onPageFinished is expected to call onRefreshComplete.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        // For building the widget in code, with no XML attributes.
        this(context, null);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is set here, so a later call to setOnRefreshListener replaces the reload.
        setOnRefreshListener(new OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                refreshView.getRefreshableView().reload();
            }
        });
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebView(context, attrs);
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }
}
