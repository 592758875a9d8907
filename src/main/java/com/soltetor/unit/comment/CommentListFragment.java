/*
 * Shows the comments of one target, chosen by the id and type read from the arguments, in a list
 * backed by CommentListAdapter. A first load and every later page both go through
 * doGetCommentList, which asks the server for 20 comments after the cursor mLastId. The reply is
 * turned into rows by CommentListBuilder.convert, replaces or extends the adapter's rows, moves
 * the cursor, and ends in notifyRefreshList, which picks the empty, error or no-more state.
 * Tapping a comment or reply opens the reply screen, and a RefreshCommentListEvent reloads the
 * list from the top.
 */
package com.soltetor.unit.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.soltetor.R;
import com.soltetor.app.base.BaseListFragment;
import com.soltetor.app.config.UserConfig;
import com.soltetor.app.net.VolleyClient;
import com.soltetor.app.net.listener.OnErrorListener;
import com.soltetor.app.net.listener.OnResponseListener;
import com.soltetor.unit.focus.FocusDetailsActivity;
import com.soltetor.unit.moments.TweetDetailsActivity;
import com.soltetor.unit.welcome.SignInActivity;

import java.util.HashMap;
import java.util.List;

import lib.utils.ActivityUtils;
import lib.utils.Finder;
import lib.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListFragment extends BaseListFragment {

    private String id;
    private int type;
    private CommentListAdapter mAdapter;

    @Override
    public boolean registerEventBus() {
        // Returning true lets the base class register this fragment, so the refresh event below is
        // delivered.
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.comment_list_fragment;
    }

    @Override
    public void onFetchBundle(Bundle params) {
        this.id = params.getString("id");
        this.type = params.getInt("type");
    }

    @Override
    protected BaseAdapter getAdapter() {
        this.mAdapter = new CommentListAdapter(getActivity());
        return mAdapter;
    }

    @Override
    public void onFetchNew(boolean showProgress) {
        doGetCommentList(showProgress);
    }

    @Override
    public void onLoadMore() {
        doGetCommentList(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position runs one ahead of the adapter index, so position 3 reads adapter row
        // 2.
        CommentListBuilder.ItemWrap itemWrap = (CommentListBuilder.ItemWrap) mAdapter.getItem(position - 1);
        // Sign-in is checked first, so a signed-out tap on any row, header included, opens the
        // sign-in screen.
        if (!UserConfig.isSigninSuccess()) {
            ActivityUtils.launchActivity(getActivity(), SignInActivity.class);
        } else if (itemWrap != null && itemWrap.itemType == 1) {   //comment
            Comment comment = (Comment) itemWrap.itemData;
            if (comment != null) {
                // Replying to a comment passes its id and author name, with no target uid.
                CommentPublishActivity.launchActivity(getActivity(), comment.getId(), comment.getNickname(), null);
            }
        } else if (itemWrap != null && itemWrap.itemType == 2) {  //subcomment
            Subcomment subcomment = (Subcomment) itemWrap.itemData;
            if (subcomment != null) {
                // A reply to a reply still goes under the parent comment, addressed to that
                // reply's author by name and uid.
                CommentPublishActivity.launchActivity(getActivity(), subcomment.getParent_id(), subcomment.getA_nickname(), subcomment.getA_uid());
            }
        }

    }

    /**
     * Only these two host activities receive the total; under any other host the count is dropped.
     */
    private void setCommentsCount(CommentList commentList) {
        if (commentList != null && getActivity() != null) {
            if (getActivity() instanceof FocusDetailsActivity) {
                FocusDetailsActivity focusDetailsActivity = (FocusDetailsActivity)getActivity();
                focusDetailsActivity.notifyRefreshCommentCount(commentList.getCount());
            } else if(getActivity() instanceof TweetDetailsActivity) {
                TweetDetailsActivity tweetDetailsActivity = (TweetDetailsActivity)getActivity();
                tweetDetailsActivity.notifyRefreshCommentCount(commentList.getCount());
            }
        }
    }

    private void doGetCommentList(boolean showProgress) {
        HashMap params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("type_id", id);
        // When there is no cursor yet, an empty string is sent.
        params.put("last_id", mLastId == null ? "" : mLastId);
        params.put("batch", String.valueOf(20));

        VolleyClient.getInstance().doGet(CommentList.class, getActivity(), showProgress,
                "/comment/list",
                params,
                new OnResponseListener<CommentList>() {
                    @Override
                    public void onResponse(CommentList response) {
                        List<CommentListBuilder.ItemWrap> datalist = CommentListBuilder.convert(response);

                        // When mListAction is LIST_ACTION_NEW, the old rows are dropped before the
                        // new page is appended; otherwise the page goes after them.
                        if (mListAction == LIST_ACTION_NEW) {
                            mAdapter.clear();
                        }

                        setCommentsCount(response);
                        mAdapter.addItemLast(datalist);

                        // The cursor only moves when the page had comments in its all list, so an
                        // empty page leaves it where it was.
                        if (!TextUtils.isEmpty(CommentListBuilder.lastId)) {
                            mLastId = CommentListBuilder.lastId;
                        }

                        notifyRefreshList(datalist);
                    }
                },
                new OnErrorListener() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        notifyRefreshList(null);
                    }
                });
    }

    private void notifyRefreshList(List batchList) {
        mListView.onRefreshComplete();

        // A null batch means the request failed; an empty one means it succeeded with nothing in
        // it. Since convert returns an empty list for a null response, that case counts as no
        // comments, not as an error. For example, with 40 rows shown, an empty page gives the
        // no-more toast, while a failure just hides the empty view.
        if (mAdapter.getCount() <= 0 && batchList == null) {
            showEmptyTip(Finder.findString(R.string.error_view_click_to_refresh), R.drawable.error_common);
        } else if (mAdapter.getCount() <= 0 && batchList != null && batchList.size() <= 0) {
            showEmptyTip(Finder.findString(R.string.error_view_no_comment), R.drawable.empty_comment);
        } else if (mAdapter.getCount() > 0 && batchList != null && batchList.size() <= 0) {
            ToastUtils.showToast(R.string.loading_no_more_comments);
        } else {
            dismissEmptyView();
        }

        mAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshCommentListEvent event) {
        if (event != null) {
            fetchNew(true);
        }
    }
}
