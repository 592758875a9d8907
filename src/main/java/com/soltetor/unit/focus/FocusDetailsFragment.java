package com.soltetor.unit.focus;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.pojo.WebParams;
import com.soltetor.app.widget.EmptyView;
import com.soltetor.unit.webview.WebViewFragment;

import java.util.HashMap;

import lib.utils.Finder;

/**
 * 资讯详情显示界面
 */
public class FocusDetailsFragment extends BaseFragment implements EmptyView.OnRetryListener{

    /**
     * Set in onFetchBundle from the key Focus.class.getSimpleName(), which is the key
     * FocusDetailsActivity passes through.
     */
    private Focus mFocus;

    private WebViewFragment mWebViewFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(R.layout.focus_details_fragment, container, false, this);
    }

    @Override
    public void initView() {
        // A re-created screen gets its web fragment back from the child manager; only the first
        // start adds one.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.webview_fragment_container);
        mWebViewFragment = restored != null ? (WebViewFragment) restored : new WebViewFragment();
        mWebViewFragment.setOnPageLoadListener(new WebViewFragment.OnPageLoadListener() {
            @Override
            public void onLoadFinish(String title) {

            }

            @Override
            public void onLoadSuccess() {
                dismissEmptyView();
            }

            @Override
            public void onLoadFailed() {
                // A failed page load shows the retry tip, and onRetry then loads the page again.
                showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh));
            }
        });
        Bundle bundle = new Bundle();
        WebParams webParams = new WebParams();
        // With an H5 url, the web fragment loads it from its arguments. Otherwise, the arguments
        // carry no url, the details are fetched (with an empty id when there is no Focus, which
        // ends in the retry tip) and the url is passed to loadUrl later.
        if (mFocus != null && !TextUtils.isEmpty(mFocus.getH5Url())) {
            webParams.url = mFocus.getH5Url();
        }else{
            doGetDetails();
        }
        bundle.putSerializable(WebParams.class.getSimpleName(), webParams);
        if (restored == null) {
            mWebViewFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // The web fragment is added in both cases, so the later loadUrl and reload calls have
            // a target.
            fragmentTransaction.add(R.id.webview_fragment_container, mWebViewFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onFetchBundle(Bundle bundle) {
        mFocus = (Focus) bundle.getSerializable(Focus.class.getSimpleName());
    }

    /**
     * 获取资讯详情
     */
    private void doGetDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("focus_id", mFocus != null ? mFocus.getId() : "");
        VolleyClient.getInstance().doGet(Focus.class, getActivity(), false, "/focus/details", params, new OnResponseListener<Focus>() {
            @Override
            public void onResponse(Focus focus) {
                notifyRefresh(focus);
                notifyRefreshFavCount(focus);
            }
        }, new OnErrorListener() {
            @Override
            public void onError(int errcode, String errmsg) {
                // A failed details request shows the error tip instead of loading anything.
                notifyRefresh(null);
            }
        });
    }

    @Override
    public void onRetry() {
        // Without an H5 url the tip may come from a failed details request, which left nothing to
        // reload: the details are asked for again, and their url is loaded.
        if (mFocus == null || TextUtils.isEmpty(mFocus.getH5Url())) {
            doGetDetails();
        } else {
            mWebViewFragment.reload();
        }
    }

    private void notifyRefresh(Focus focus) {
        if (focus != null) {
            mWebViewFragment.loadUrl(focus.getH5Url());
        } else {
            showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh), R.drawable.error_common);
        }
    }

    private void notifyRefreshFavCount(Focus focus) {
        // Only the FocusDetailsActivity host has count views to update. Any other host is skipped.
        if (focus != null && getActivity() != null && getActivity() instanceof FocusDetailsActivity) {
            FocusDetailsActivity focusDetailsActivity = (FocusDetailsActivity) getActivity();
            focusDetailsActivity.notifyRefreshFavCount(focus.getFavorites());
        }
    }
}
