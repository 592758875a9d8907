/*
 * Shows the signed-in user's thumbs-up messages as a paged list. A refresh (onFetchNew) and a
 * load-more (onLoadMore) both go through doGetThumbupList, which sends the inherited mLastId
 * cursor and a batch size of 20. A reply clears the adapter on a refresh, appends the batch, moves
 * the cursor to the last message's id and posts a NewMsgCount event. notifyRefreshList then picks
 * the error, empty, no-more or normal view from the row count and the batch.
 */
package com.soltetor.unit.user.message;

import android.widget.BaseAdapter;

import com.soltetor.R;
import com.soltetor.app.base.BaseFragment;
import com.soltetor.app.base.BaseListFragment;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;

import java.util.HashMap;
import java.util.List;

import lib.utils.Finder;
import lib.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 点赞消息列表
 */

public class ThumbupListFragment extends BaseListFragment {

    /**
     * Set in getAdapter; the response callbacks use it, so that method must run before any fetch.
     */
    private ThumbupListAdapter mAdapter;

    @Override
    public BaseAdapter getAdapter() {
        mAdapter = new ThumbupListAdapter(getActivity());
        return mAdapter;
    }

    public static BaseFragment newInstance() {
        return new ThumbupListFragment();
    }

    @Override
    public void onFetchNew(boolean showProgress) {
        doGetThumbupList();
    }

    @Override
    public void onLoadMore() {
        // The base class's load-more handling runs before the request is sent.
        super.onLoadMore();
        doGetThumbupList();
    }

    private void doGetThumbupList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserConfig.getUID());
        params.put("token", UserConfig.getToken());
        // The cursor is the id of the last message loaded, so the server returns the messages
        // after it.
        params.put("last_id", mLastId);
        params.put("batch", String.valueOf(20));
        // When not signed in, no request is sent and neither callback runs, so notifyRefreshList
        // is not called for this fetch.
        if (UserConfig.isSigninSuccess()) {
            VolleyClient.getInstance().doGetArray(Message.class, getActivity(), false, "/message/thumbup/list", params,
                    new OnResponseListener<List<Message>>() {
                        @Override
                        public void onResponse(List<Message> messages) {
                            // A refresh replaces the current list
                            if (mListAction == LIST_ACTION_NEW)
                                mAdapter.clear();
                            mAdapter.addLast(messages);
                            notifyRefreshList(messages);
                            // An empty or null batch leaves the cursor unchanged. For example, if
                            // a batch ends with a message whose id is "57", the next load-more
                            // sends last_id "57".
                            if (messages != null && !messages.isEmpty()) {
                                Message message = messages.get(messages.size() - 1);
                                if (message != null)
                                    mLastId = message.getId();
                            }
                            notifyRefreshViewPagerIndicator();
                        }
                    }, new OnErrorListener() {
                        @Override
                        public void onError(int code, String msg) {
                            // null tells notifyRefreshList the request failed, which is not the
                            // same as an empty batch. A failed refresh keeps the rows, so more
                            // follows the last of them.
                            if (!mAdapter.isEmpty()) {
                                // Every row is a Message, so the cast holds. With no rows, the
                                // cursor is left as it was.
                                mLastId = ((Message) mAdapter.getItem(mAdapter.getCount() - 1)).getId();
                            }
                            notifyRefreshList(null);
                        }
                    });
        }
    }

    /**
     * For example: 0 rows and a null batch shows the error tip; 0 rows and an empty batch shows
     * the empty tip; 5 rows and an empty batch shows the no-more toast. 5 rows and a null batch (a
     * failed load-more) falls through to the normal view.
     */
    private void notifyRefreshList(List batchList) {
        mListView.onRefreshComplete();
        if (mAdapter.getCount() <= 0 && batchList == null) {
            //Error View
            showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh), R.drawable.error_common);
        } else if (mAdapter.getCount() <= 0 && batchList != null && batchList.size() <= 0) {
            //Empty View
            showEmptyTip(Finder.findString(R.string.empty_view_no_thumbup), R.drawable.empty_common);
        } else if (mAdapter.getCount() > 0 && batchList != null && batchList.size() <= 0) {
            //No More
            ToastUtils.showToast(R.string.loading_no_more);
        } else {
            //Normal View
            dismissEmptyView();
        }
        // Runs on every branch, so rows added or cleared in the callbacks are always redrawn.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新ViewPagerIndicator的红点消息数量
     */
    private void notifyRefreshViewPagerIndicator() {
        // The event carries no data and only signals listeners to update the badge count.
        EventBus.getDefault().post(new NewMsgCount());
    }


}
