/*
 * Loads the signed-in user's favorites in pages of 20 into FavoriteFocusListAdapter. The base list
 * fragment calls onFetchNew for a refresh and onLoadMore for the next page, and both send the same
 * request with mLastId as the paging cursor. On success, a refresh clears the adapter before the
 * batch is appended, and mLastId moves to the id of the batch's last item. On error, mLastId is
 * taken from the last row still shown. Both paths end in notifyRefreshList, which stops the
 * refresh spinner and picks the empty, no-data, no-more or normal state.
 */
package com.soltetor.unit.user.favorites;

import android.widget.BaseAdapter;

import com.soltetor.R;
import com.soltetor.app.base.BaseListFragment;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;

import java.util.HashMap;
import java.util.List;

import lib.utils.Finder;
import lib.utils.ToastUtils;

public class FavoriteFocusListFragment extends BaseListFragment {
    private FavoriteFocusListAdapter mAdapter;

    @Override
    public BaseAdapter getAdapter() {
        mAdapter = new FavoriteFocusListAdapter(getActivity());
        return mAdapter;
    }

    @Override
    public void onFetchNew(boolean isUserAction) {
        // isUserAction is ignored, so refreshes started by the user and by the code send the same
        // request.
        doGetFavoriteFocusList();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();

        doGetFavoriteFocusList();
    }

    private void doGetFavoriteFocusList() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserConfig.getUID());
        params.put("token", UserConfig.getToken());
        // last_id is whatever mLastId holds when the request is built.
        params.put("last_id", mLastId);
        params.put("batch", String.valueOf(20));

        // The params are built before this check. When the user is not signed in, no request is
        // sent and notifyRefreshList is not called from here.
        if (UserConfig.isSigninSuccess()) {
            VolleyClient.getInstance().doGetArray(FavoriteFocus.class, getActivity(), false,
                    "/favorite/focus/list", params, new OnResponseListener<List<FavoriteFocus>>() {
                        @Override
                        public void onResponse(List<FavoriteFocus> response) {
                            // 1: pull-down refresh replaces the list
                            if (mListAction == LIST_ACTION_NEW) {
                                mAdapter.clear();
                            }

                            mAdapter.addLast(response);

                            notifyRefreshList(response);

                            // The cursor moves only on a non-empty batch, so an empty page leaves
                            // mLastId where it was.
                            if (null != response && !response.isEmpty()) {
                                FavoriteFocus lastKnow = response.get(response.size() - 1);
                                if (null != lastKnow) {
                                    mLastId = lastKnow.getId();
                                }
                            }
                        }
                    }, new OnErrorListener() {
                        @Override
                        public void onError(int statusCode, String responseString) {
                            // A failed refresh keeps the rows, so more follows the last of them.
                            if (!mAdapter.isEmpty()) {
                                mLastId = ((FavoriteFocus) mAdapter.getItem(mAdapter.getCount() - 1)).getId();
                            }
                            notifyRefreshList(null);
                        }
                    });
        }
    }

    private void notifyRefreshList(List batchList) {
        mListView.onRefreshComplete();

        // Worked cases: no rows and a null batch (the error path) give the click-to-refresh tip.
        // No rows and an empty batch give the no-data tip. Twenty rows and an empty batch give the
        // "no more" toast. A batch of any size that leaves rows shown dismisses the empty view.
        if (mAdapter.getCount() <= 0 && null == batchList) {
            showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh), R.drawable.error_common);
        } else if (mAdapter.getCount() <= 0 && null != batchList && batchList.size() <= 0) {
            showEmptyTip(Finder.findString(R.string.error_view_no_data), R.drawable.empty_common);
        } else if (mAdapter.getCount() > 0 && null != batchList && batchList.size() <= 0) {
            ToastUtils.showToast(R.string.loading_no_more);
        } else {
            dismissEmptyView();
        }
        // This runs after every branch, so the clear and append done in onResponse reach the list
        // view.
        mAdapter.notifyDataSetChanged();
    }
}
