/*
 * Wraps a WebView inside a pull-to-refresh view. onFetchBundle reads the WebParams, and initView
 * configures the view and loads their url, doing so only if the params were set before it runs.
 * The WebViewClient sends each link first to UriJumper, which can open it inside the app, and
 * loads any other link in this same view. Each load resets a failure flag so that the listener
 * hears a failure, a success and a finish with the page title for the current page only, and every
 * finish ends the refresh spinner.
 */
package com.soltetor.unit.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.pojo.WebParams;
import com.soltetor.app.utils.jump.UriJumper;

import lib.utils.Finder;
import lib.widget.pulltorefresh.PullToRefreshWebView;

/**
 * 所有web的封装
 */
public class WebViewFragment extends BaseFragment {
    private PullToRefreshWebView mPullToRefreshWebView;
    /**
     * Optional listener, and every callback checks it for null.
     */
    OnPageLoadListener mOnPageLoadListener;
    //是否加载失败
    private boolean isPageLoadFailed = false;
    private WebParams mWebParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return onCreateView(R.layout.webview_fragment,container,false);
    }

    @Override
    public void initView() {
        // Without params nothing is found or loaded, and mPullToRefreshWebView stays null.
        if (mWebParams != null) {
            mPullToRefreshWebView = Finder.findView(mRootView, R.id.customwebview);
            initWebViewSettings();
            mPullToRefreshWebView.getRefreshableView().loadUrl(mWebParams.url);
        }
    }

    @Override
    public void onFetchBundle(Bundle bundle) {
        // The key is the class's simple name, the same key WebViewActivity uses when it stores the
        // params.
        mWebParams = (WebParams) bundle.getSerializable(WebParams.class.getSimpleName());
    }

    private void initWebViewSettings() {
        WebSettings webSetting = mPullToRefreshWebView.getRefreshableView().getSettings();
        // LOAD_NO_CACHE loads from the network and does not use the cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持缩放
        webSetting.setSupportZoom(true);
        // 开启 DOM storage API 功能
        webSetting.setDomStorageEnabled(true);
        // Together with overview mode below, this applies the page's viewport tag and starts
        // zoomed out so the content fits the view's width.
        webSetting.setUseWideViewPort(true);
        // 将内容调整到适合webView的大小
        webSetting.setLoadWithOverviewMode(true);
        // 隐藏原生的缩放控件
        webSetting.setBuiltInZoomControls(false);
        mPullToRefreshWebView.requestFocus();
        // 不显示WebView滚动条
        mPullToRefreshWebView.setVerticalScrollBarEnabled(false);
        mPullToRefreshWebView.setHorizontalScrollBarEnabled(false);

        mPullToRefreshWebView.getRefreshableView().setWebChromeClient(new WebChrome());
        mPullToRefreshWebView.getRefreshableView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag;
                // 能跳转到应用内页面的URL交给UriJumper处理
                if (UriJumper.handle(getActivity(), url)) {
                    flag = true;
                } else {
                    view.loadUrl(url);
                    view.getTitle();
                    flag = false;
                }
                return flag;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clearing the flag at each start keeps an error on an earlier page from holding
                // back onLoadSuccess for the next page.
                isPageLoadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After an error, a page still reports onLoadFinish but not onLoadSuccess; e.g. a
                // failed load gives onLoadFailed, then onLoadFinish.
                if (mOnPageLoadListener != null && isPageLoadFailed == false) {
                    mOnPageLoadListener.onLoadSuccess();
                }

                if (mOnPageLoadListener != null) {
                    mOnPageLoadListener.onLoadFinish(view.getTitle());
                }

                // The pull-to-refresh spinner stops whether or not the load succeeded.
                mPullToRefreshWebView.onRefreshComplete();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isPageLoadFailed = true;
                if (mOnPageLoadListener != null) {
                    mOnPageLoadListener.onLoadFailed();
                }
            }
        });
    }

    public void setOnPageLoadListener(OnPageLoadListener onPageLoadListener) {
        mOnPageLoadListener = onPageLoadListener;
    }


    /**
     * Adds nothing to WebChromeClient's default behaviour.
     */
    private class WebChrome extends WebChromeClient {
    }

    /**
     * For one page, any onLoadFailed calls come first, then onLoadSuccess if no error occurred,
     * then onLoadFinish with the title.
     */
    public interface OnPageLoadListener {
        void onLoadSuccess();

        void onLoadFinish(String title);

        void onLoadFailed();
    }

    public void goBack() {
        if (mPullToRefreshWebView.getRefreshableView().canGoBack()) {
            mPullToRefreshWebView.getRefreshableView().goBack();
        }
    }


    public boolean canGoBack() {
        return mPullToRefreshWebView.getRefreshableView().canGoBack();
    }

    public void reload() {
        mPullToRefreshWebView.getRefreshableView().reload();
    }

    /**
     * The new url is stored in mWebParams too, so later reads of mWebParams.url see it; it is only
     * loaded once the view has been found.
     */
    public void loadUrl(String url) {
        if (mWebParams != null) {
            mWebParams.url = url;
        }

        if (mPullToRefreshWebView != null) {
            mPullToRefreshWebView.getRefreshableView().loadUrl(mWebParams.url);
        }
    }
}
