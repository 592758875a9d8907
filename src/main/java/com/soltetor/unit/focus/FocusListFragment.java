package com.soltetor.unit.focus;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.soltetor.MainApplication;
import com.soltetor.R;
import com.soltetor.app.base.BaseListFragment;
import com.soltetor.app.cache.CacheClient;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;

public class FocusListFragment extends BaseListFragment {

    protected FocusListAdapter mAdapter;
    private String mColumnId = "";

    @Override
    protected void onFetchBundle(Bundle bundle) {
        mColumnId = bundle.getString("column_id");
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new FocusListAdapter(getActivity());
        return mAdapter;
    }

    @SuppressWarnings("unchecked")
    public void readCache() {
        CacheClient.getInstance().readCache(MainApplication.getInstance(), getCacheKey(),
                new CacheClient.OnReadCacheListener() {
                    @Override
                    public void onReadFinish(Serializable data) {
                        if (data != null && data instanceof List && mAdapter != null && mAdapter.isEmpty()) {
                            mAdapter.addItemLast((ArrayList<Focus>) data);
                            notifyRefreshList((ArrayList<Focus>) data);
                        } else {
                            notifyRefreshList(null);
                        }
                        // The cursor follows the last item shown, cached or kept by a failed
                        // refresh, so load-more asks for the page after it, not the first again.
                        if (mAdapter != null && !mAdapter.isEmpty()) {
                            mLastId = ((Focus) mAdapter.getItem(mAdapter.getCount() - 1)).getId();
                        }
                    }
                });
    }

    @Override
    public void onFetchNew(boolean isShowTip) {
        doGetFocusList();
    }

    @Override
    public void onLoadMore() {
        doGetFocusList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position, 1 based
        if (position - 1 < mAdapter.getCount()) {
            Focus focus = (Focus) mAdapter.getItem(position - 1);
            Bundle bundle = new Bundle();
            bundle.putSerializable(Focus.class.getSimpleName(), focus);
            ActivityUtils.launchActivity(getActivity(), FocusDetailsActivity.class, bundle);
        }
    }

    private String getCacheKey() {
        return FocusListFragment.class.getName() + "_" + mColumnId;
    }

    protected void doGetFocusList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("column_id", mColumnId);
        params.put("last_id", mLastId);
        params.put("batch", String.valueOf(20));
        VolleyClient.getInstance().doGetArray(Focus.class, getActivity(), false, "/focus/list",
                params, new OnResponseListener<List<Focus>>() {
                    @Override
                    public void onResponse(List<Focus> result) {
                        if (result != null) {
                            if (mListAction == LIST_ACTION_NEW) {
                                mAdapter.clear();
                                CacheClient.getInstance().saveCache(MainApplication.getInstance(),
                                        (ArrayList<Focus>) result, getCacheKey());
                            }
                            mAdapter.addItemLast(result);
                            if (!result.isEmpty()) {
                                mLastId = result.get(result.size() - 1).getId();
                            }
                            notifyRefreshList(result);
                        }
                    }
                }, new OnErrorListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        readCache();
                    }
                });
    }

    private void notifyRefreshList(List batchList) {

        mListView.onRefreshComplete();

        if (mAdapter.isEmpty() && batchList == null) {
            showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh), R.drawable.error_common);
        } else if (mAdapter.isEmpty() && batchList.isEmpty()) {
            showEmptyTip(Finder.findString(R.string.error_view_no_data), R.drawable.empty_common);
        } else if (!mAdapter.isEmpty() && batchList != null && batchList.isEmpty()) {
            ToastUtils.showToast(R.string.loading_no_more);
        } else {
            dismissEmptyView();
        }

        mAdapter.notifyDataSetChanged();
    }
}
