/*
 * Base list screen built on a pull-to-refresh ListView: subclasses supply the adapter and an
 * optional layout, and implement onFetchNew and onLoadMore. Pulling down, pressing retry and the
 * first display all go through fetchNew, which marks the action as new and clears mLastId.
 * Reaching the last item goes through loadMore. When the host is a BaseTabsActivity, finger
 * scrolling hides or shows that activity's floating back button according to scroll direction.
 */
package com.soltetor.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soltetor.R;
import com.soltetor.app.cache.CacheClient;
import com.soltetor.app.widget.EmptyView;

import lib.utils.LogUtils;
import lib.widget.pulltorefresh.PullToRefreshBase;
import lib.widget.pulltorefresh.PullToRefreshListView;

public abstract class BaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener, EmptyView.OnRetryListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    protected static final int LIST_ACTION_NEW = 1;
    private static final int LIST_ACTION_MORE = 2;

    protected PullToRefreshListView mListView;
    protected BaseAdapter mAdapter;
    /**
     * Set by fetchNew and loadMore before their hooks run, so subclasses can tell a fresh load
     * from a load-more; it is 0 before either has run.
     */
    protected int mListAction;
    /**
     * Paging cursor kept by subclasses; it is reset to empty on each fresh load.
     */
    protected String mLastId = "";
    private boolean scrollFlag = false;// 标记是否滑动
    private int lastVisibleItem;
    private BaseTabsActivity mTabsActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof BaseTabsActivity){
            mTabsActivity = (BaseTabsActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mRootView) {
            // Inflated once and reused because the fragment keeps mRootView; getContentView
            // returning 0 selects the default list layout.
            mRootView = LayoutInflater.from(getActivity()).inflate(getContentView() == 0 ? R.layout.listview_fragment : getContentView(), container, false);
            initListView();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so a subclass's onFetchNew can use mListView and mAdapter.
        if (isFirstShowToLoad()) {
            fetchNew(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Acts on the shared CacheClient singleton each time any list fragment is destroyed.
        CacheClient.getInstance().onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        /**
         * 展示获取不到数据则应先去除
         * */
        dismissEmptyView();
        fetchNew(false);
    }

    @Override
    public void onLastItemVisible() {
        loadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void initListView() {
        mListView = mRootView.findViewById(R.id.listview);
        EmptyView emptyView = getEmptyView();
        // The null check lets a subclass override getEmptyView and return null, leaving the list
        // without an empty view.
        if (null != emptyView) {
            emptyView.setOnRetryListener(this);
            mListView.setEmptyView(emptyView);
        }
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnItemClickListener(this);

        mAdapter = getAdapter();
        if (null != mAdapter) {
            mListView.setAdapter(mAdapter);
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // True only in the finger-drag state, so once the list is flung scrollFlag becomes
                // false and the button stays as it is.
                scrollFlag = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;//不仅要滚动，而且是手指去滚动
            }
            @Override//滚动时一直调用
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                LogUtils.d(BaseListFragment.class.getSimpleName(), "lastVisibleItem : " + lastVisibleItem + ", firstVisibleItem : " + firstVisibleItem + ", visibleItemCount : " + visibleItemCount + ", totalItemCount : " + totalItemCount);
                if (scrollFlag && null != mTabsActivity) {
                    // Compares this callback's first visible position with the previous one: 3
                    // then 5 hides the button, 5 then 2 shows it, and equal positions change
                    // nothing.
                    if (lastVisibleItem < firstVisibleItem) {// 上拉
                        LogUtils.d(BaseListFragment.class.getSimpleName(), "上滑");
                        mTabsActivity.hideBackButton(true);
                    } else if (lastVisibleItem > firstVisibleItem) {// 下拉
                        LogUtils.d(BaseListFragment.class.getSimpleName(), "下滑");
                        mTabsActivity.showBackButton(true);
                    }
                }
                // Updated on every callback, dragging or not, so the next comparison is always
                // against the latest position.
                lastVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * 获取界面ID
     *
     * @return
     */
    protected int getContentView() {
        return 0;
    }

    /**
     * 获取Adapter
     *
     * @return
     */
    protected BaseAdapter getAdapter() {
        return null;
    }

    /**
     * 是否在显示界面的时候加载数据
     *
     * @return
     */
    protected boolean isFirstShowToLoad() {
        return true;
    }

    public void fetchNew(boolean requireForce) {
        mListAction = LIST_ACTION_NEW;
        mLastId = "";
        onFetchNew(requireForce);
    }

    public void loadMore() {
        mListAction = LIST_ACTION_MORE;
        onLoadMore();
    }

    public void onFetchNew(boolean requireForce) {

    }

    public void onLoadMore() {

    }

    @Override
    public void onRetry() {
        fetchNew(false);
    }
}
