/*
 * Paged grid of tweets backed by TweetsListAdapter. Each request sends the id of the last tweet
 * held and a batch size of 20; a refresh clears the cursor, empties the grid and saves the new
 * first page to a cache, while load-more appends. On a request error the cached list fills the
 * grid only if it is empty, and the cursor is moved to the last tweet shown. notifyRefreshList
 * then picks an error tip, a no-data tip, a no-more toast or hides the empty view, and redraws the
 * grid. Pull-down, the empty view's retry and a matching RefreshEvent all start a refresh.
 */
package com.soltetor.unit.moments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.soltetor.MainApplication;
import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.cache.CacheClient;
import com.soltetor.app.event.RefreshEvent;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.app.widget.EmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.utils.Finder;
import lib.utils.ToastUtils;
import lib.widget.pulltorefresh.PullToRefreshBase;
import lib.widget.pulltorefresh.PullToRefreshGridView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TweetsListFragment extends BaseFragment implements EmptyView.OnRetryListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {

    /**
     * An empty value asks for the first page. It is then set to the id of the last tweet in each
     * non-empty batch, or in the grid after a failed request.
     */
    protected String mLastId = "";
    /**
     * Starts at 0, so the first load from initView neither clears the grid nor writes the cache.
     */
    protected int mListAction;          // 刷新的动作   1下拉刷新，   2 加载更多


    private PullToRefreshGridView mPullToRefreshGridView;

    private TweetsListAdapter mAdapter;

    public TweetsListFragment() {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // This fragment is passed as the retry listener, which makes onRetry below run from the
        // empty view.
        return onCreateView(R.layout.tweets_list_fragment, container, false, this);
    }

    @Override
    public void initView() {
        mPullToRefreshGridView = Finder.findView(mRootView, R.id.tweets_list_fragment_pulltorefreshgridview);
        mPullToRefreshGridView.setOnRefreshListener(this);
        mPullToRefreshGridView.setOnLastItemVisibleListener(this);
        mAdapter = new TweetsListAdapter(getActivity());
        mPullToRefreshGridView.setAdapter(mAdapter);
        // Runs after the adapter is attached so the reply has a grid to fill.
        doGetTweetList();
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    protected void doGetTweetList() {
        HashMap<String, String> params = new HashMap<>();
        // An empty last_id asks for the first page, as set by the field's starting value and by
        // fetchNew.
        params.put("last_id", mLastId);
        params.put("batch", String.valueOf(20));

        VolleyClient.getInstance().doGetArray(Tweet.class, getActivity(), false, "/tweet/list", params
                , new OnResponseListener<List<Tweet>>() {
                    @Override
                    public void onResponse(final List<Tweet> tweets) {
                        // Only a refresh clears the grid and overwrites the cache, so the cache
                        // always holds a first page.
                        if (mListAction == 1) {
                            mAdapter.clear();
                            CacheClient.getInstance().saveCache(MainApplication.getInstance(), (ArrayList<Tweet>) tweets, getCacheKey());
                        }
                        // Appended before notifyRefreshList so its empty checks see the new items.
                        mAdapter.addLast(tweets);
                        notifyRefreshList(tweets);

                        // An empty batch leaves the cursor unchanged, so the next load-more asks
                        // again from the same tweet.
                        if (tweets != null && !tweets.isEmpty()) {
                            mLastId = tweets.get(tweets.size() - 1).getId();
                        }
                    }
                }, new OnErrorListener() {
                    @Override
                    public void onError(int code, String msg) {
                        // Every request error falls back to the cache whatever the action was.
                        readCache();
                    }
                });
    }

    /**
     * Cases in order: empty grid and no batch gives the retry tip; empty grid and empty batch
     * gives the no-data tip; a filled grid with an empty batch only toasts that nothing more came;
     * every other case hides the empty view.
     */
    private void notifyRefreshList(List batchList) {
        mPullToRefreshGridView.onRefreshComplete();
        if (mAdapter.isEmpty() && batchList == null) {
            showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh), R.drawable.error_common);
        } else if (mAdapter.isEmpty() && batchList.isEmpty()) {
            showEmptyTip(Finder.findString(R.string.error_view_no_data), R.drawable.empty_common);
        } else if (!mAdapter.isEmpty() && batchList != null && batchList.isEmpty()) {
            ToastUtils.showToast(R.string.loading_no_more);
        } else {
            dismissEmptyView();
        }

        // Runs in every case, since addLast and clear never notify the grid themselves.
        mAdapter.notifyDataSetChanged();
    }

    public void readCache() {
        CacheClient.getInstance().readCache(MainApplication.getInstance(), getCacheKey(), new CacheClient.OnReadCacheListener() {
            @Override
            public void onReadFinish(final Serializable serializable) {
                // Cached tweets are added only when the grid is empty, so a failed load-more never
                // duplicates items already shown.
                if (serializable != null
                        && serializable instanceof ArrayList
                        && mAdapter != null
                        && mAdapter.isEmpty()) {
                    ArrayList<Tweet> tweetList = (ArrayList<Tweet>) serializable;
                    mAdapter.addLast(tweetList);
                    notifyRefreshList(tweetList);
                } else {
                    // With items already shown this only ends the refresh; with none it shows the
                    // retry tip.
                    notifyRefreshList(null);
                }
                // The cursor follows the last tweet shown, cached or kept by a failed refresh, so
                // load-more asks for the page after it instead of the first page again.
                if (mAdapter != null && !mAdapter.isEmpty()) {
                    mLastId = ((Tweet) mAdapter.getItem(mAdapter.getCount() - 1)).getId();
                }
            }
        });
    }

    private String getCacheKey() {
        // One fixed key, so every instance of this fragment shares the same cached page.
        return "TweetsListFragment";
    }

    @Override
    public void onRefresh(final PullToRefreshBase<GridView> refreshView) {
        fetchNew();
    }

    @Override
    public void onLastItemVisible() {
        // Marked as load-more so the reply is appended and the cache is left alone.
        mListAction = 2;
        doGetTweetList();
    }

    private void fetchNew() {
        mListAction = 1;
        // Cleared before the request so the server returns the first page.
        mLastId = "";
        doGetTweetList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RefreshEvent event) {
        // Only the refresh event id defined by MomentsFragment triggers a reload; other
        // RefreshEvents are ignored.
        if (event != null && event.eventId == MomentsFragment.refreshListEventId) {
            fetchNew();
        }
    }

    @Override
    public void onRetry() {
        // Retrying from the empty view behaves like a pull-down refresh.
        fetchNew();
    }
}
